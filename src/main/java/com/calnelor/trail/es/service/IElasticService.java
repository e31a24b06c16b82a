/*
 * Contract for metric event storage in Elasticsearch: creating an index from an entity class,
 * deleting an index, bulk saving, and paged searches by condition, by event id or by key.
 */
package com.calnelor.trail.es.service;

import com.calnelor.trail.Dto.SearchPageResult;
import com.calnelor.trail.es.index.EsMetricEvent;

import java.util.Iterator;
import java.util.List;

public interface IElasticService {

    void createIndex(Class<EsMetricEvent> metricEventClass);

    void deleteIndex(String index);

    void saveAll(List<EsMetricEvent> list);

    Iterator<EsMetricEvent> findAll();

    /**
     * ElasticServiceImpl treats pageNo as 1-based and treats null strings or a non-positive
     * tenantId as no filter.
     */
    SearchPageResult<EsMetricEvent> queryByCondition(String eventId , Long tenantId ,String serviceName , String startTime , String endTime,String userName,String tenantName,String order,Integer pageSize,Integer pageNo);

    SearchPageResult<EsMetricEvent>  findByFirstEventType(String eventId);

    SearchPageResult<EsMetricEvent> query(String key);
}
