/*
 * Puts a Spring cache named EVENT_TYPE in front of the event type store, keyed by HTTP method and
 * path joined by an underscore, for example GET_/orders. A save writes through and refreshes the
 * entry, a lookup reads the cache before the store, update and delete clear the whole cache, and
 * listing bypasses it. The annotations take effect only on calls made through the Spring proxy.
 */
package com.calnelor.trail.es.service.impl;

import com.calnelor.trail.Dto.SearchPageResult;
import com.calnelor.trail.es.index.EventType;
import com.calnelor.trail.es.service.EventTypeCacheService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 事物类型缓存服务
 */
@Service
public class EventTypeCacheServiceImpl implements EventTypeCacheService {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    IElasticEventTypeServiceImpl iElasticEventTypeServiceImpl;

    /**
     * The save runs on every call, and the same object, now holding the id set by save, replaces
     * the cached entry for its method and path.
     */
    @Override
    @CachePut(value = "EVENT_TYPE", key = "#eventType.httpMethod+'_'+#eventType.path")
    public EventType publishEventType(EventType eventType) {
        iElasticEventTypeServiceImpl.save(eventType);
        return eventType;
    }

    @Override
    @Cacheable(value = "EVENT_TYPE", key = "#eventType.httpMethod+'_'+#eventType.path")
    public EventType queryEventType(EventType eventType) {
        // A null argument, or one without a path or an HTTP method, skips the store and yields
        // null.
        if (null != eventType && !StringUtils.isEmpty(eventType.getPath()) && !StringUtils.isEmpty(eventType.getHttpMethod())) {
            return iElasticEventTypeServiceImpl.findByFirstEventType(eventType);
        } else {
            logger.error("查询条件为null");
        }
        return null;
    }

    /**
     * 更新事物类型
     * The update may carry only some fields, and may change the method or path the old entry is
     * kept under, so every entry is dropped and later lookups read the store again.
     */
    @Override
    @CacheEvict(value = "EVENT_TYPE", allEntries = true)
    public void updateEventType(EventType eventType) throws Exception {
        iElasticEventTypeServiceImpl.updateEventType(eventType);
    }


    /**
     * 事物类型列表
     */
    public SearchPageResult<EventType> listEventType(String serverName, String eventType, Long tenantId, Integer pageSize,Integer pageNo) {
        return iElasticEventTypeServiceImpl.listEventType(serverName, eventType, tenantId, pageSize, pageNo);
    }

    /**
     * Deletion goes by id, which is not part of the cache key, so every entry is dropped instead
     * of one.
     */
    @CacheEvict(value = "EVENT_TYPE", allEntries = true)
    public void delete(Long id, Long tenantId) throws Exception {
        iElasticEventTypeServiceImpl.delete(id, tenantId);
    }

}
