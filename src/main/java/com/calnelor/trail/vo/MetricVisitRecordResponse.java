/*
 * Adds routing and response fields to the visit record request; Lombok generates the accessors and
 * Jackson omits null fields.
 */
package com.calnelor.trail.vo;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MetricVisitRecordResponse extends MetricVisitRecordRequest {
    private String routeId;
    private String areadyRouted;
    private String responseTime;
    private String responseStatus;
}
