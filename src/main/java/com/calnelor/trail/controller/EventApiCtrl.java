/*
 * Searches stored metric events for the tenant given in the path. Every query parameter is
 * optional and is passed to IElasticService.queryByCondition, and each absent parameter arrives
 * there as null. The resulting SearchPageResult is repackaged into a PageResult that holds the
 * page's items, the total hit count and the total page count. That PageResult is wrapped in a
 * Response with code 1. Any exception from the search propagates out of the handler.
 */
package com.calnelor.trail.controller;

import com.calnelor.trail.Dto.SearchPageResult;
import com.calnelor.trail.es.index.EsMetricEvent;
import com.calnelor.trail.es.service.IElasticService;
import com.calnelor.trail.vo.MetricEvent;
import com.calnelor.trail.vo.PageResult;
import com.calnelor.trail.vo.Response;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponses;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 查询es接口
 *
 */
@RestController
@RequestMapping("/{tenantId}/trail/v1")
public class EventApiCtrl {

    @Autowired
    IElasticService iElasticService;

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * 查询
     */
    @ApiOperation(value = "查询Doc", notes = "", response = Response.class, tags = {"trail",})
    @ApiResponses(value = {
            @io.swagger.annotations.ApiResponse(code = 200, message = "查询", response = Response.class),
    })
    @RequestMapping(value = "message", produces={"application/json"}, method = RequestMethod.GET)
    public Response findDoc(@PathVariable Long tenantId,
                            @RequestParam(required = false) String eventId ,
                            @RequestParam(required = false) String  serviceName,
                            @RequestParam(required = false) String  startTime,
                            @RequestParam(required = false) String  endTime,
                            @RequestParam(required = false) String userName,
                            @RequestParam(required = false) String  tenantName,
                            @RequestParam(required = false) String  order,
                            @RequestParam(required = false) Integer pageSize,
                            @RequestParam(required = false) Integer  pageNo) {

        // The service takes eventId before tenantId, which differs from this method's parameter
        // order. Keep the argument order in sync with the service signature.
        SearchPageResult<EsMetricEvent>  metricEventPage = iElasticService.queryByCondition(eventId, tenantId,
                serviceName,startTime, endTime, userName, tenantName, order,
                pageSize, pageNo);

        // Both counts come from the search page object, so paging arithmetic is done in the
        // service layer.
        long totals = metricEventPage.getTotalElements();
        long totalPageNo = metricEventPage.getTotalPages();

        PageResult<EsMetricEvent> pageResult = new PageResult<>();

        List<EsMetricEvent> esMetricEvents = metricEventPage.getContent();

        esMetricEvents.stream().map(source -> {
            MetricEvent query = new MetricEvent();
            BeanUtils.copyProperties(source, query);
            return query;
        }).collect(Collectors.toList());

        Response res = new Response();
        // The items are the EsMetricEvent objects from the search page, so the response carries
        // the index fields exactly as the search returned them.
        pageResult.setItems(esMetricEvents);
        pageResult.setTotalPageNo(totalPageNo);
        pageResult.setTotals(totals);
        // Code 1 means success and code 0 means failure across these controllers.
        res.setCode(1);
        res.setResult(pageResult);
        res.setMessage("Search Success") ;
        return res;
    }

}
