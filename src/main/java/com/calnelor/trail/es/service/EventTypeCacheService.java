/*
 * Contract for publishing, looking up and updating event types, each described by an EventType
 * value.
 */
package com.calnelor.trail.es.service;

import com.calnelor.trail.es.index.EventType;

public interface EventTypeCacheService {

    EventType publishEventType(EventType eventType);

    EventType queryEventType(EventType eventType);

    void updateEventType(EventType eventType) throws Exception;
}
