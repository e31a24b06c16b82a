/*
 * Accepts a batch of metric events, prepares each one and hands it to the Kafka sender one at a
 * time, then answers with a success Response carrying the batch size. Before it is sent, each
 * event gets a fresh snowflake id, and also the current time when its event time is missing or
 * rejected by EventCtrl.isErrorDateFormat.
 */
package com.calnelor.trail.es.service.impl;

import com.calnelor.trail.controller.EventCtrl;
import com.calnelor.trail.es.index.EsMetricEvent;
import com.calnelor.trail.es.service.BatchSaveService;
import com.calnelor.trail.es.service.IElasticService;
import com.calnelor.trail.producer.KafkaSender;
import com.calnelor.trail.tools.SnowFlakeIdGenerator;
import com.calnelor.trail.vo.Response;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BatchSaveServiceImpl implements BatchSaveService {

    private static final Logger log = LoggerFactory.getLogger(BatchSaveServiceImpl.class);

    @Autowired
    KafkaSender kafkaSender;

    @Autowired
    IElasticService iElasticService;

    @Autowired
    SnowFlakeIdGenerator snowFlakeIdGenerator;


    @Override
    public Response batchSaveActions(List<EsMetricEvent> metricEvents) {
        Response res = new Response<>();
        // Events are changed in place, so the caller's objects keep the new time and id
        // afterwards; a null list throws, and an empty one still reports success with a count of
        // 0.
        for (EsMetricEvent metricEvent : metricEvents) {
            if (null == metricEvent.getEventTime() || EventCtrl.isErrorDateFormat(metricEvent.getEventTime())) {
                metricEvent.setEventTime(new Date());
            }
            metricEvent.setId(Long.toString(snowFlakeIdGenerator.nextId()));
            kafkaSender.send(null, metricEvent);
        }
        log.info("end saveActions 结束批量发送: {},{}", metricEvents.size(), LocalDateTime.now());
        // Code 1 is set after the loop without checking what kafkaSender.send did for any event.
        res.setCode(1);
        res.setMessage("批量发送成功." + metricEvents.size());
        return res;
    }
}
