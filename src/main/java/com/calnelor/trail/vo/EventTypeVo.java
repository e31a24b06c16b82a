package com.calnelor.trail.vo;

import lombok.Data;

/**
 * The fields a client gives to create an event type.
 */
@Data
public class EventTypeVo {
    private String eventType;
    private String path;
    private String httpMethod;
}
