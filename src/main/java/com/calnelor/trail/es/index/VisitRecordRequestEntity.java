package com.calnelor.trail.es.index;

import lombok.Data;

import org.springframework.data.elasticsearch.annotations.Document;

/**
 * A stored visit request record.
 */
@Data
@Document(indexName = "visit-record-request")
public class VisitRecordRequestEntity extends VisitRecordEntity {
}
