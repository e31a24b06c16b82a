/*
 * Manages event type records for the tenant in the path. PUT creates a record, GET lists records a
 * page at a time, POST updates a record, and DELETE removes one by id. Each call delegates to
 * EventTypeCacheServiceImpl. Every handler starts with code 0 and an empty message, and switches
 * to code 1 only after the service call returns normally. A service exception is caught and
 * logged, and becomes a code-0 Response rather than an HTTP error. The tenant used for each
 * operation always comes from the path.
 */
package com.calnelor.trail.controller;

import com.alibaba.fastjson.JSON;
import com.calnelor.trail.Dto.SearchPageResult;
import com.calnelor.trail.es.index.EventType;
import com.calnelor.trail.es.service.impl.EventTypeCacheServiceImpl;
import com.calnelor.trail.tools.SnowFlakeIdGenerator;
import com.calnelor.trail.vo.EventTypeVo;
import com.calnelor.trail.vo.Response;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 事件类型配置接口。
 */
@RestController
@RequestMapping("/{tenantId}/trail/v1")
public class EventTypeCtrl {

    @Autowired
    EventTypeCacheServiceImpl eventTypeCacheService;
    private Logger logger = LoggerFactory.getLogger(EventTypeCtrl.class);


    @Autowired
    private SnowFlakeIdGenerator snowFlakeIdGenerator ;

    /**
     * 保存事件类型
     * @param tenantId 租户id
     */
    @ApiOperation( value = "保存actionTrail", notes = "", response = Response.class, tags = { "trail" })
    @ApiResponses( value = { @ApiResponse( code = 200, message = "保存成功", response = Response.class),})
    @RequestMapping( value = "event_type", produces = { "application/json" },  method = RequestMethod.PUT )
    public Response saveEventType(@ApiParam(value = "eventType", required = true) @RequestBody EventTypeVo eventTypeVo,
                                        @PathVariable Long tenantId) {
        logger.info("sendInfo ---: {},{}", eventTypeVo.toString(), tenantId );

        Response res = new Response();
        res.setCode(0);
        res.setMessage("");
        if(StringUtils.isEmpty(eventTypeVo.getHttpMethod())) {
            res.setMessage("请求方式必须要有");
            return res ;
        }
        if(StringUtils.isEmpty(eventTypeVo.getPath())) {
            res.setMessage("服务路径必须要有");
            return res ;
        }
        if(StringUtils.isEmpty(eventTypeVo.getEventType())) {
            res.setMessage("时间类型必须要有");
            return res ;
        }
        EventType eventType = new EventType();
        // 赋予唯一id标识
        eventType.setId(String.valueOf(snowFlakeIdGenerator.nextId()) );
        eventType.setEventType( eventTypeVo.getEventType());
        eventType.setPath( eventTypeVo.getPath());
        eventType.setHttpMethod( eventTypeVo.getHttpMethod());
        eventType.setTenantId(tenantId);
        try {
            eventTypeCacheService.publishEventType( eventType );
        }catch (Exception e){
            logger.error("{} 保存异常 {}", JSON.toJSONString(eventType), e.getMessage());
            e.getStackTrace();
            // On failure the client gets only a generic message. The exception text goes to the
            // log, unlike the other handlers, which return it.
            res.setMessage("系统保存异常");
            return res ;
        }
        res.setMessage("保存成功");
        res.setCode(1);

        return res;
    }


    /***
     * 查询 事件类型
     * @param tenantId 租户id
     */
    @ApiOperation( value = "查询事件类型", notes = "", response = Response.class, tags = { "trail" })
    @ApiResponses( value = { @ApiResponse( code = 200, message = "查询成功", response = Response.class), })
    @RequestMapping( value = "event_type", produces = { "application/json" }, method = RequestMethod.GET)
    public Response getEventType(@PathVariable Long tenantId,
                                       @RequestParam(required = false) String serverName,
                                       @RequestParam(required = false) String eventType,
                                       @RequestParam(required = false) Integer pageSize,
                                       @RequestParam(required = false) Integer pageNo) {
        logger.info("sendInfo ---: {},{}", serverName, tenantId );

        Response res = new Response();
        res.setCode(0);
        res.setMessage("");
        try {
            // Absent filters and paging values are passed through as null. The SearchPageResult is
            // returned directly as the result, not converted into a PageResult.
            SearchPageResult<EventType> eventTypes = eventTypeCacheService.listEventType(serverName, eventType, tenantId,pageSize, pageNo );
            res.setResult(eventTypes);
        }catch (Exception e){
            logger.error("{} 查询异常 {}", JSON.toJSONString(serverName), e.getMessage());
            e.getStackTrace();
            res.setMessage("保存异常" + e.getMessage());
            return res ;
        }
        res.setMessage("插叙成功");
        res.setCode(1);

        return res;
    }


    @ApiOperation( value = "更新事件类型", notes = "", response = Response.class, tags = { "trail" })
    @ApiResponses( value = { @ApiResponse( code = 200, message = "查询成功", response = Response.class), })
    @RequestMapping( value = "event_type", produces = { "application/json" }, method = RequestMethod.POST)
    public Response updateEventType(@ApiParam( value = "eventType", required = true ) @RequestBody EventType eventType,
                                          @PathVariable Long tenantId) {


        logger.info("sendInfo ---: {},{}", eventType, tenantId );

        Response res = new Response();
        res.setCode(0);
        res.setMessage("");

        // Only a null id is rejected here. An empty string id still reaches the service.
        if(null == eventType.getId()) {
            res.setMessage("id不能为空");
            return res ;
        }
        // 只能更新本租户的事件类型
        eventType.setTenantId(tenantId);
        try {
            // The tenant set just above overrides whatever tenantId the request body contained.
            eventTypeCacheService.updateEventType(eventType);
        }catch (Exception e){
            logger.error("{} 更新异常 {}", JSON.toJSONString(eventType), e.getMessage());
            e.getStackTrace();
            res.setMessage("更新异常" + e.getMessage());
            return res ;
        }
        res.setMessage("更新成功");
        res.setCode(1);

        return res;
    }




    @ApiOperation( value = "删除事件类型", notes = "", response = Response.class, tags = { "trail" })
    @ApiResponses( value = { @ApiResponse( code = 200, message = "查询成功", response = Response.class), })
    @RequestMapping( value = "event_type/{id}", produces = { "application/json" }, method = RequestMethod.DELETE)
    public Response deleteEventType(@ApiParam( value = "id", required = true ) @PathVariable Long id,
                                          @PathVariable Long tenantId) {
        logger.info("sendInfo ---: {},{}", id, tenantId );
        Response res = new Response();
        res.setCode(0);
        res.setMessage("");
        try {
            // Both the id and the path tenant go to the service, which decides how a record
            // belonging to another tenant is handled.
            eventTypeCacheService.delete( id, tenantId );
        }catch (Exception e){
            logger.error("{} 更新异常 {}", JSON.toJSONString(id), e.getMessage());
            e.getStackTrace();
            res.setMessage("删除异常" + e.getMessage());
            return res ;
        }
        res.setMessage("删除成功");
        res.setCode(1);

        return res;
    }

}
