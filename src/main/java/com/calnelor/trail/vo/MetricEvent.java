/*
 * Metric event that is sent to Kafka with a partition key picked at random on each call.
 */
package com.calnelor.trail.vo;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.calnelor.trail.es.index.EsMetricEvent;

import lombok.Data;

import java.io.Serializable;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MetricEvent extends EsMetricEvent implements KafkaKeyGenerator, Serializable {
    @Override
    public int getPartitionKey() {
        // Math.random() is in [0, 1), so the truncated product is 0 to 11.
        return (int) (Math.random() * 12);
    }
}
