/*
 * Listens on the visit-response topic that VisitRecordController publishes to and turns each
 * non-null record into a VisitRecordResponseEntity parsed from JSON. Each entity is stamped with
 * its consumption time, and the batch is stored with one saveAll on ElasticsearchRestTemplate. It
 * follows the same steps as the request listener: filter nulls, parse, stamp, save, then log begin
 * and end times. All parsing completes before the save, so a malformed message stops the whole
 * batch from being stored.
 */
package com.calnelor.trail.customer;

import com.alibaba.fastjson.JSON;
import com.calnelor.trail.EsRestService.ElasticsearchRestTemplate;
import com.calnelor.trail.es.index.VisitRecordResponseEntity;
import com.calnelor.trail.es.service.IElasticService;
import com.calnelor.trail.es.service.impl.EventTypeCacheServiceImpl;
import com.calnelor.trail.tools.SnowFlakeIdGenerator;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.stereotype.Component;

@Component
public class VisitRecordResponseConsumer {

    private final static Logger log = LoggerFactory.getLogger(VisitRecordResponseConsumer.class);

    private static final int MAX_TRY = 10;
    private static final int SLEEP_MINUTES = 10;

    @Autowired
    SnowFlakeIdGenerator snowFlakeIdGenerator;

    @Autowired
    EventTypeCacheServiceImpl eventTypeCacheServiceImpl;

    @Autowired
    IElasticService iElasticService;

    /**
     * Performs the one bulk save made for each received batch.
     */
    @Autowired
    private ElasticsearchRestTemplate elasticsearchTemplate;

    private String PLACEHOLDER = "placeholder";
    private String PLACEHOLDER_COPY = "placeholdercopy";

    private ThreadPoolExecutor responsePool = new ThreadPoolExecutor(30, 100,
            60, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(1000),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r);
                }
            },
            new ThreadPoolExecutor.AbortPolicy());

    /**
     * The listener is given the batch as a list. It is tied to the same container factory as the
     * other listeners, so acknowledgement and concurrency follow that factory's settings.
     */
    @KafkaListener(id = "visitRecordResponseConsumer", topics = "${kafka.topic.visitRecordResponseTopic}", containerFactory = "ackConcurrencyContainerFactory")
    public void receiveResponse(List<ConsumerRecord> consumerRecords) throws InterruptedException {
        Date beginTime = new Date();
        log.info("开始消费访问响应日志消息 {} ", consumerRecords.size());
        List<VisitRecordResponseEntity> metrics = consumerRecords.stream()
                .filter(consumerRecord -> {
                    // Skips records whose value is null, such as empty payloads, before toString
                    // is called on the value.
                    Optional<?> kafkaMessage = Optional.ofNullable(consumerRecord.value());
                    return kafkaMessage.isPresent();
                })
                .map(consumerRecord -> consumerRecord.value().toString())
                .map(message -> {
                    VisitRecordResponseEntity item = JSON.parseObject(message, VisitRecordResponseEntity.class);
                    // Uses the consumer's clock, not any time carried in the message. The pattern
                    // renders as date, T, time, a space and milliseconds, matching the request
                    // entities.
                    item.setCreateTime(DateFormatUtils.format(new Date(), "yyyy-MM-dd'T'HH:mm:ss SSS"));
                    return item;
                })
                .collect(Collectors.toList());
        // An empty list reaches this call when every record in the batch had a null value.
        elasticsearchTemplate.saveAll(metrics);

        Date endTime = new Date();
        // Reports consumerRecords.size(), which includes skipped null-valued records, so the
        // number logged can be larger than the number saved.
        log.info("保存访问响应日志消息完成 {}, beginTime=={}, endTime=={}", consumerRecords.size(),
                DateFormatUtils.format(beginTime, "yyyy-MM-dd'T'HH:mm:ss SSS"),
                DateFormatUtils.format(endTime, "yyyy-MM-dd'T'HH:mm:ss SSS"));
    }

}
