/*
 * Storage contract for event type records: save, single lookup from a sample EventType, paged
 * listing filtered by server, type and tenant, update, and deletion by id within a tenant.
 */
package com.calnelor.trail.es.service;

import com.calnelor.trail.Dto.SearchPageResult;
import com.calnelor.trail.es.index.EventType;

public interface IElasticEventTypeService {

    void save(EventType eventType);

    EventType findByFirstEventType(EventType eventType);

    SearchPageResult<EventType> listEventType(String serverName , String eventType ,Long tenantId,Integer pageSize,Integer pageNo);

    void updateEventType(EventType eventType) throws Exception;

    void delete(Long id, Long tenantId) throws Exception;
}
