/*
 * Consumes batches from the test topic and turns each non-null record into an EsMetricEvent parsed
 * from JSON. Each event is marked as a read or non-read action from its HTTP method, and the whole
 * batch is then written in one call through IElasticService. Parsing and marking happen in a
 * single stream before the save. A bad message therefore stops the call before anything from that
 * batch is stored. Timing is logged only for large batches.
 */
package com.calnelor.trail.customer;

import com.alibaba.fastjson.JSON;
import com.calnelor.trail.es.index.EsMetricEvent;
import com.calnelor.trail.es.service.IElasticService;
import com.calnelor.trail.es.service.impl.EventTypeCacheServiceImpl;
import com.calnelor.trail.tools.SnowFlakeIdGenerator;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

@Component
public class Consumer {

    /**
     * Compared case-insensitively, so "get" and "GET" both count as reads.
     */
    private static final String GET = "GET";

    @Autowired
    SnowFlakeIdGenerator snowFlakeIdGenerator;

    @Autowired
    EventTypeCacheServiceImpl eventTypeCacheServiceImpl;

    @Autowired
    IElasticService iElasticService;

    private Logger logger = LoggerFactory.getLogger(Consumer.class);

    private String PLACEHOLDER = "placeholder";
    private String PLACEHOLDER_COPY = "placeholdercopy";

    @Qualifier("taskExecutor")
    private ThreadPoolTaskExecutor taskExecutor;

    /**
     * The List parameter means the listener is given a whole batch of records per call rather than
     * one at a time.
     */
    @KafkaListener(id = "concurrencyConsumer", topics = "${kafka.topic.testtopic}", containerFactory = "ackConcurrencyContainerFactory")
    public void receive(List<ConsumerRecord> consumerRecords) {
        // Only batches of 100 records or more are logged, both at the start and at the end; a
        // batch of 99 produces no log lines.
        if (consumerRecords.size() >= 100) {
            logger.info("开始消费消息 {} ", consumerRecords.size());
        }

        long startTime = System.currentTimeMillis();
        List<EsMetricEvent> metrics = consumerRecords.stream()
                .filter(consumerRecord -> {
                    // Records with a null value are dropped here, so the later toString call never
                    // sees null.
                    Optional<?> kafkaMessage = Optional.ofNullable(consumerRecord.value());
                    return kafkaMessage.isPresent();
                })
                .map(consumerRecord -> consumerRecord.value().toString())
                .map(message -> JSON.parseObject(message, EsMetricEvent.class))
                .map(metricEvent -> {
                    wrapEventType(metricEvent);

                    return metricEvent;
                }).collect(Collectors.toList());
        // Receives an empty list when every record in the batch had a null value.
        iElasticService.saveAll(metrics);

        if (consumerRecords.size() >= 100) {
            logger.info("结束保存消息，耗时: " + (System.currentTimeMillis() - startTime));
        }

    }

    /**
     * Sets isRead to true only for GET. "post", "PUT" or a null method all give false, because
     * equalsIgnoreCase returns false for null.
     */
    private void wrapEventType(EsMetricEvent esMetricEvent) {
        if (GET.equalsIgnoreCase(esMetricEvent.getHttpMethod())) {
            esMetricEvent.setIsRead(true);
        } else {
            esMetricEvent.setIsRead(false);
        }
    }
}
