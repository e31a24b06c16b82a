/*
 * Accepts visit request and visit response records as JSON over HTTP POST and publishes each
 * unchanged to a Kafka topic, then answers with a fixed acknowledgement. Both endpoints share one
 * KafkaSender. Each sends to its own topic name read from configuration; those are the same
 * properties the two visit-record listeners subscribe to. No Elasticsearch write happens here;
 * persistence is left to whatever consumes the topics.
 */
package com.calnelor.trail.controller;

import com.calnelor.trail.producer.KafkaSender;
import com.calnelor.trail.vo.MetricVisitRecordRequest;
import com.calnelor.trail.vo.MetricVisitRecordResponse;
import com.calnelor.trail.vo.Response;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/visit-record")
public class VisitRecordController {

    private final static Logger log = LoggerFactory.getLogger(VisitRecordController.class);

    /**
     * Shared by both endpoints; the topic name passed on each call decides where the payload goes.
     */
    @Autowired
    KafkaSender kafkaSender;

    /**
     * Resolved from the same property that VisitRecordRequestConsumer listens on, so records sent
     * here reach that listener.
     */
    @Value("${kafka.topic.visitRecordRequestTopic}")
    private String requestQueue;

    /**
     * Resolved from the same property that VisitRecordResponseConsumer listens on.
     */
    @Value("${kafka.topic.visitRecordResponseTopic}")
    private String responseQueue;

    @ApiOperation(value = "访问请求记录保存", notes = "", response = Response.class, tags={ "visit-record" })
    @ApiResponses(value = { @ApiResponse(code = 200, message = "保存成功", response = Response.class) })
    @RequestMapping(value = "request",
            produces = { "application/json" },
            method = RequestMethod.POST)
    public Response saveRequestAction(@RequestBody MetricVisitRecordRequest metricVisitRecordRequest ) {
        // The reply is fixed and does not reflect whether the record reached the topic, since
        // send's outcome is not inspected. If send throws, the exception leaves the method and
        // this reply is never returned.
        Response res = new Response();
        res.setCode(1);
        res.setMessage("发送成功");

        kafkaSender.send(requestQueue, metricVisitRecordRequest);

        return res;
    }

    @ApiOperation(value = "访问记录保存", notes = "", response = Response.class, tags={ "visit-record" })
    @ApiResponses(value = { @ApiResponse(code = 200, message = "保存成功", response = Response.class) })
    @RequestMapping(value = "response",
            produces = { "application/json" },
            method = RequestMethod.POST)
    public Response saveResponseAction(@RequestBody MetricVisitRecordResponse metricVisitRecordResponse ) {
        Response res = new Response();
        res.setCode(1);
        res.setMessage("发送成功");

        // The response endpoint sends to responseQueue, so swapping the two fields would route
        // records to the wrong listener.
        kafkaSender.send(responseQueue, metricVisitRecordResponse);

        return res;
    }

}
