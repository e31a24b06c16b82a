package com.calnelor.trail.es.index;

import com.alibaba.fastjson.annotation.JSONField;
import com.calnelor.trail.vo.KafkaKeyGenerator;
import com.fasterxml.jackson.annotation.JsonFormat;

import lombok.Data;

import java.util.Date;

import org.springframework.data.elasticsearch.annotations.Document;

/**
 * An audit event. It is written to the monthly index premetric-yyyyMM01 and read through the
 * premetric alias.
 */
@Data
@Document(indexName = "premetric")
public class EsMetricEvent extends BaseIndex implements KafkaKeyGenerator {
    private String eventId;
    private Long tenantId;
    private String serviceName;
    private String userName;
    private String tenantName;
    /**
     * HTTP carries the time as yyyy-MM-dd HH:mm:ss; Kafka and Elasticsearch, through fastjson, as
     * yyyy-MM-dd'T'HH:mm:ss, which Elasticsearch maps as a date.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JSONField(format = "yyyy-MM-dd'T'HH:mm:ss")
    private Date eventTime;
    private String httpMethod;
    private Boolean isRead;
}
