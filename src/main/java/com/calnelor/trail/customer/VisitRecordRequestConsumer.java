/*
 * Listens on the visit-request topic that VisitRecordController publishes to and turns each
 * non-null record into a VisitRecordRequestEntity parsed from JSON. Each entity is stamped with
 * the time it was consumed, and the whole batch is stored with a single saveAll on
 * ElasticsearchRestTemplate. Start and end times are logged with the number of entities saved.
 * Parsing finishes for every record before the save runs, so one malformed message stops the whole
 * batch from being stored.
 */
package com.calnelor.trail.customer;

import com.alibaba.fastjson.JSON;
import com.calnelor.trail.EsRestService.ElasticsearchRestTemplate;
import com.calnelor.trail.es.index.VisitRecordRequestEntity;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.stereotype.Component;

@Component
public class VisitRecordRequestConsumer {

    private final static Logger log = LoggerFactory.getLogger(VisitRecordRequestConsumer.class);

    @Resource
    private ElasticsearchRestTemplate elasticsearchRestTemplate;

    private ThreadPoolExecutor requestPool = new ThreadPoolExecutor(10, 20,
            60, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(100),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r);
                }
            },
            new ThreadPoolExecutor.AbortPolicy());

    @KafkaListener(id = "visitRecordRequestConsumer", topics = "${kafka.topic.visitRecordRequestTopic}", containerFactory = "ackConcurrencyContainerFactory")
    public void receiveRequest(List<ConsumerRecord> consumerRecords) {
        Date beginTime = new Date();
        // This count includes records with a null value that are skipped below.
        log.info("开始消费访问请求日志消息 {} ", consumerRecords.size());

        List<VisitRecordRequestEntity> metrics = consumerRecords.stream()
                .filter(consumerRecord -> {
                    // Null-valued records are filtered out before toString, which would otherwise
                    // throw.
                    Optional<?> kafkaMessage = Optional.ofNullable(consumerRecord.value());
                    return kafkaMessage.isPresent();
                })
                .map(consumerRecord -> consumerRecord.value().toString())
                .map(message -> {
                    VisitRecordRequestEntity item = JSON.parseObject(message, VisitRecordRequestEntity.class);
                    // createTime is the moment of consumption, not when the visit happened. Each
                    // entity calls new Date separately, so entities in one batch can differ by
                    // milliseconds. The pattern gives date, a literal T, time, a space and
                    // three-digit milliseconds.
                    item.setCreateTime(DateFormatUtils.format(new Date(), "yyyy-MM-dd'T'HH:mm:ss SSS"));
                    return item;
                })
                .collect(Collectors.toList());
        // Runs only after every record is parsed; a parse exception above means nothing from this
        // batch reaches Elasticsearch.
        elasticsearchRestTemplate.saveAll(metrics);

        Date endTime = new Date();
        // metrics.size() counts only the non-null records, so it can be lower than the count
        // logged at the start.
        log.info("保存访问请求日志消息完成 {}, beginTime=={}, endTime=={}", metrics.size(),
                DateFormatUtils.format(beginTime, "yyyy-MM-dd'T'HH:mm:ss SSS"),
                DateFormatUtils.format(endTime, "yyyy-MM-dd'T'HH:mm:ss SSS"));
    }
}
