/*
 * Accepts metric events for the tenant in the path. The single-event POST fills in a missing event
 * time, sets the event's tenant to the path tenant, and queues the event through KafkaSender
 * before replying. The batch POST checks every element's tenant against the path and, if all
 * match, passes the list to BatchSaveService. Any mismatch rejects the whole batch without saving
 * anything.
 */
package com.calnelor.trail.controller;

import com.calnelor.trail.api.SaveEventCtrlApi;
import com.calnelor.trail.es.index.EsMetricEvent;
import com.calnelor.trail.es.service.BatchSaveService;
import com.calnelor.trail.producer.KafkaSender;
import com.calnelor.trail.vo.MetricEvent;
import com.calnelor.trail.vo.Response;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponses;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 负责保存请求内容的接口
 *
 */
@RestController
@RequestMapping("/{tenantId}/trail/v1")
public class EventCtrl implements SaveEventCtrlApi {

    @Autowired
    KafkaSender kafkaSender;

    private Logger logger = LoggerFactory.getLogger(EventCtrl.class);

    @Autowired
    BatchSaveService batchSaveService;

    /**
     * 校验日期格式是否错误，格式错误时返回 true
     */
    public static boolean isErrorDateFormat(Date eventTime) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        boolean ok = false;
        try {
            simpleDateFormat.format(eventTime);
            ok = true;
        } catch (Exception e) {
            ok = false;
        }

        return !ok;
    }

    /**
     * 单个消息接收，补全事件时间。
     */
    @ApiOperation(value = "保存actionTrail", notes = "", response = Response.class,tags={"trail",  })
    @ApiResponses(value = {
            @io.swagger.annotations.ApiResponse(code = 200, message = "保存成功",response = Response.class),
    })
    @RequestMapping(value ="message",produces={ "application/json" }, method = RequestMethod.POST)
    public Response saveAction(@RequestBody  MetricEvent metricEvent, @PathVariable("tenantId") Long tenantId) {
        // The success response is built before the send and does not depend on what send returns.
        // If send throws, the exception propagates instead of this response being returned.
        Response res = new Response();
        res.setCode(1);
        res.setMessage("发送成功");
        // The null check comes first so that the || short-circuit keeps a null date away from
        // isErrorDateFormat. Either case replaces the event time with the current server time.
        if(null == metricEvent.getEventTime() || isErrorDateFormat(metricEvent.getEventTime())){
            metricEvent.setEventTime(new Date());
        }
        // 事件属于路径中的租户
        metricEvent.setTenantId(tenantId);
        // The event is sent only after its time and tenant are set, so the queued message carries
        // both.
        kafkaSender.send(null, metricEvent);

        return res;
    }

    /**
     * 批量保存数据，所有数据的租户须与路径中的租户一致
     */
    @ApiOperation(value = "批量保存审计", notes = "", response = Response.class,tags={"trail",  })
    @ApiResponses(value = {
            @io.swagger.annotations.ApiResponse(code = 200, message = "保存成功",response = Response.class),
    })
    @RequestMapping(value ="save-messages",produces={ "application/json" }, method = RequestMethod.POST)
    public Response saveMessages(@RequestBody  List<EsMetricEvent> metricEvents, @PathVariable("tenantId") Long tenantId) {

        logger.info("start savemessagesinner 开始批量发送: {},{}", metricEvents.size(), LocalDateTime.now());

        // Objects.equals makes an element with a null tenantId count as a mismatch against the
        // non-null path tenant. For example, if a list of 3 events has the second one belonging to
        // another tenant, the method returns code 0 with a message ending in 3, and none of the
        // three events is saved. An empty list passes this loop and goes to the service.
        for(EsMetricEvent metricEvent : metricEvents) {
            if(!Objects.equals(metricEvent.getTenantId(), tenantId)) {
                Response response = new Response();
                response.setCode(0);
                response.setMessage("批量发送失败, tenantId not match." + metricEvents.size());
                return response;
            }
        }

        Response res = batchSaveService.batchSaveActions(metricEvents) ;
        return res;
    }

    @RequestMapping(value = "test", produces = {
            "application/json"}, method = RequestMethod.GET)
    public Response queryTest() {
        Response res = new Response();
        res.setCode(1);
        res.setMessage("Test Success.");
        return res;
    }

}
