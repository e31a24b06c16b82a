/*
 * Supplies the Kafka record key; implementations that don't override it all use key 0.
 */
package com.calnelor.trail.vo;

public interface KafkaKeyGenerator {
    public default int getPartitionKey() {
        return 0;
    }
}
