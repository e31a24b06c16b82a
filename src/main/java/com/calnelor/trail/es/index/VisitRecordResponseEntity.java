/*
 * Adds the response's route, routing flag, time and status, all held as strings, to the shared
 * visit record fields.
 */
package com.calnelor.trail.es.index;

import lombok.Data;

import org.springframework.data.elasticsearch.annotations.Document;

/**
 * A stored visit response record.
 */
@Data
@Document(indexName = "visit-record-response")
public class VisitRecordResponseEntity extends VisitRecordEntity {
    private String routeId;
    private String areadyRouted;
    private String responseTime;
    private String responseStatus;
}
