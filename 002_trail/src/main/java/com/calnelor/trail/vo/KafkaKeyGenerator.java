package com.calnelor.trail.vo;

public class KafkaKeyGenerator {
    /**
     * Default partition key is always 0 unless a subclass overrides it.
     */
    public int getPartitionKey(){
        return 0;
    }
}
