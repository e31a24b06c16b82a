/*
 * Stores and reads event type records through ELasticEventRestTemplate; saving assigns the id, and
 * every other method hands its arguments straight to the template.
 */
package com.calnelor.trail.es.service.impl;

import com.calnelor.trail.Dto.SearchPageResult;
import com.calnelor.trail.EsRestService.ELasticEventRestTemplate;
import com.calnelor.trail.es.index.EventType;
import com.calnelor.trail.es.service.IElasticEventTypeService;
import com.calnelor.trail.tools.SnowFlakeIdGenerator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 事物类型索引缓存服务
 */
@Service
public class IElasticEventTypeServiceImpl implements IElasticEventTypeService {
    @Autowired
    SnowFlakeIdGenerator snowFlakeIdGenerator;
    @Autowired
    ELasticEventRestTemplate eLasticEventRestTemplate;

    @Override
    public void save(EventType eventType) {
        // Any id already on the object is replaced by a new snowflake id, so the caller's object,
        // which EventTypeCacheServiceImpl.publishEventType then caches, carries the id it was
        // saved under.
        eventType.setId(String.valueOf(snowFlakeIdGenerator.nextId()));
        eLasticEventRestTemplate.save(eventType);
    }


    @Override
    public EventType findByFirstEventType(EventType eventType) {
        return eLasticEventRestTemplate.findEventType(eventType);
    }

    @Override
    public SearchPageResult<EventType> listEventType(String serverName, String eventType, Long tenantId, Integer pageSize,Integer pageNo) {
        return eLasticEventRestTemplate.listEventType(serverName, eventType, tenantId, pageSize,pageNo);
    }

    @Override
    public void updateEventType(EventType eventType) throws Exception {
        eLasticEventRestTemplate.updateEventType(eventType);
    }

    @Override
    public void delete(Long id, Long tenantId) throws Exception {
        // Both id and tenantId are passed on, and the template decides how they scope the
        // deletion.
        eLasticEventRestTemplate.delete(id, tenantId);
    }

}
