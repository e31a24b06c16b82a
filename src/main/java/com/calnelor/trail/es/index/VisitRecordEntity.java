package com.calnelor.trail.es.index;

import lombok.Data;

/**
 * The fields that stored visit request and response records share.
 */
@Data
public class VisitRecordEntity extends BaseIndex {
    private String requestId;
    private String createTime;
}
