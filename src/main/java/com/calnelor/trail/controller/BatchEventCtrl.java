/*
 * Internal batch endpoint that hands a list of EsMetricEvent straight to
 * BatchSaveService.batchSaveActions and returns that service's Response unchanged. Unlike
 * EventCtrl.saveMessages, it has no tenant in the path and does no per-element tenant check, so a
 * single call can write events for several tenants. A GET test endpoint returns a fixed success
 * Response with code 1.
 */
package com.calnelor.trail.controller;

import com.calnelor.trail.es.index.EsMetricEvent;
import com.calnelor.trail.es.service.BatchSaveService;
import com.calnelor.trail.vo.Response;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponses;

import java.time.LocalDateTime;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 *
 * es内部批量操作接口。慎重调用
 *
 */
@RestController
@RequestMapping("/api/trail/v1/batch")
public class BatchEventCtrl {

    private static final Logger log = LoggerFactory.getLogger(BatchEventCtrl.class);

    @Autowired
    BatchSaveService batchSaveService;

    /**
     * 内部批量保存action表。
     */
    @ApiOperation(value = "批量保存actionTrail", notes = "", response = Response.class,tags={"trail",  })
    @ApiResponses(value = {
            @io.swagger.annotations.ApiResponse(code = 200, message = "保存成功",response = Response.class),
    })
    @RequestMapping(value ="save-messages-inner",produces={ "application/json" }, method = RequestMethod.POST)
    public Response saveMessagesInner(@RequestBody  List<EsMetricEvent> metricEvents) {
        // Spring rejects a request with no body before this method runs. An empty JSON array
        // reaches this point and logs a size of 0.
        log.info("start saveActions 开始批量发送: {},{}", metricEvents.size(), LocalDateTime.now());
        // Whatever code and message the service sets is passed to the caller as-is.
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
