package com.calnelor.trail.es.index;

import lombok.Data;

import org.springframework.data.elasticsearch.annotations.Document;

/**
 * The event type configured for an HTTP method and path of a tenant.
 */
@Data
@Document(indexName = "event")
public class EventType extends BaseIndex {
    private String eventType;
    private String path;
    private String httpMethod;
    private Long tenantId;
}
