package com.calnelor.trail.vo;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;

import java.io.Serializable;

/**
 * A visit request record as clients post it; MetricVisitRecordResponse adds the response's fields.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
public class MetricVisitRecordRequest implements KafkaKeyGenerator, Serializable {

    private String requestId;

    @Override
    public int getPartitionKey(){
        // Yields 0 to 11 since Math.random() is below 1; each call can differ.
        return (int)(Math.random()*12);
    }
}
