/*
 * Defines the container factory that the service's Kafka listeners use: it takes the consumer
 * factory Spring supplies and turns batch delivery on.
 */
package com.calnelor.trail.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory;
import org.springframework.kafka.core.ConsumerFactory;

@Configuration
public class KafkaConsumerConfig {

    /**
     * Container factory of the @KafkaListener methods: they take a batch, a List of ConsumerRecord.
     */
    @Bean
    public ConcurrentKafkaListenerContainerFactory<Object, Object> ackConcurrencyContainerFactory(
            ConsumerFactory<Object, Object> consumerFactory) {
        ConcurrentKafkaListenerContainerFactory<Object, Object> factory = new ConcurrentKafkaListenerContainerFactory<>();
        factory.setConsumerFactory(consumerFactory);
        // Without batch mode, listeners would get one record at a time instead of the List they
        // declare.
        factory.setBatchListener(true);
        return factory;
    }
}
