/*
 * Serializes an object to JSON with fastjson and publishes it to Kafka through the injected
 * KafkaTemplate, using the object's partition key as the record key. Each call first installs an
 * error-logging listener, then sends to the caller's topic or, failing that, the configured
 * default topic.
 */
package com.calnelor.trail.producer;

import com.alibaba.fastjson.JSON;
import com.calnelor.trail.vo.KafkaKeyGenerator;

import io.micrometer.core.instrument.util.StringUtils;

import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.support.ProducerListener;
import org.springframework.stereotype.Component;

@Component
public class KafkaSender<T extends KafkaKeyGenerator> {
    @Value(value = "${kafka.topic.key}")
    String key;

    private Logger logger = LoggerFactory.getLogger(KafkaSender.class);

    @Autowired
    private KafkaTemplate<String, Object> kafkaTemplate;

    @Value(value = "${kafka.topic.testtopic}")
    private String queue;

    @Value(value = "${kafka.topic.testtopic.partition}")
    private int partition;

    public void send(String myQueue, T obj) {
        String jsonObj = JSON.toJSONString(obj);
        // The listener is set on the shared template, not on this one record, so it replaces any
        // earlier listener and applies to every later send through that template.
        kafkaTemplate.setProducerListener(new ProducerListener<String, Object>() {
            @Override
            public void onSuccess(String topic, Integer partition, String key, Object value,
                                  RecordMetadata recordMetadata) {
            }

            @Override
            public void onError(String topic, Integer partition, String key, Object value, Exception exception) {
                logger.error("------- 异常监控 topic {} {},分区 {}", topic, exception.getMessage(), partition);
            }
        });
        String desQueue = this.queue;
        // A null, empty or whitespace-only topic such as " " keeps the configured default topic.
        if (StringUtils.isNotBlank(myQueue)) {
            desQueue = myQueue;
        }
        // Each record is keyed by the object's partition key, so records spread over the
        // partitions. The returned future is not kept, so failures surface only through the listener.
        kafkaTemplate.send(desQueue, String.valueOf(obj.getPartitionKey()), jsonObj);
    }

}
