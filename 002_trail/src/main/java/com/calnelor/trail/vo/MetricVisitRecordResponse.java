package com.calnelor.trail.vo;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
public class MetricVisitRecordResponse extends KafkaKeyGenerator implements Serializable {

    private String requestId;

    private String responseTime;

    private String responseStatus;

    @Override
    public int getPartitionKey(){
        // Yields 0 to 11 since Math.random() is below 1; each call can differ.
        return (int)(Math.random()*12);
    }
}
