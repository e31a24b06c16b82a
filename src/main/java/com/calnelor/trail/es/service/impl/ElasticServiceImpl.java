/*
 * Spring service that runs metric event storage and search through the project's
 * ElasticsearchRestTemplate. queryByCondition turns raw request values into a day-precision date
 * range, a zero-based Pageable and a map holding only the filters that were given, then lets the
 * template build and run the query. saveAll and createIndex hand their work straight to the
 * template.
 */
package com.calnelor.trail.es.service.impl;

import com.calnelor.trail.Dto.SearchPageResult;
import com.calnelor.trail.EsRestService.ElasticsearchRestTemplate;
import com.calnelor.trail.es.index.EsMetricEvent;
import com.calnelor.trail.es.service.IElasticService;
import com.calnelor.trail.tools.SnowFlakeIdGenerator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * es 服务
 */

@Service
public class ElasticServiceImpl implements IElasticService {


    ///defines a logical grouping of data and its support
    private static final String INDEX_NAME = "premetric";

    @Autowired
    SnowFlakeIdGenerator idGenerator;

    @Autowired
    EventTypeCacheServiceImpl eventTypeCacheServiceImpl;


    private Logger logger = LoggerFactory.getLogger(ElasticServiceImpl.class);

    @Autowired
    private ElasticsearchRestTemplate elasticsearchTemplate;

    /**
     * Paging of findByFirstEventType: page 0 with size 10. queryByCondition pages on its own.
     */
    private Pageable pageable = PageRequest.of(0, 10);

    @Override
    public void createIndex(Class<EsMetricEvent> metricEventClass) {
        // The entity class must carry Spring Data's @Document annotation, because getAnnotation
        // yields null without it and the next line would then throw.
        Document document = metricEventClass.getAnnotation(Document.class);
        elasticsearchTemplate.createIndex(document.indexName(), "", "");
    }


    @Override
    public void deleteIndex(String index) {

    }


    @Override
    public void saveAll(List<EsMetricEvent> list) {
        // The whole list goes to the template in one call, and no ids or times are filled in here.
        elasticsearchTemplate.saveAll(list);
    }

    @Override
    public Iterator<EsMetricEvent> findAll() {
        return null;
    }


    @Override
    public SearchPageResult<EsMetricEvent> queryByCondition(String eventId, Long tenantId, String serviceName,
                                                                String startTime, String endTime, String userName,
                                                                String tenantName,String order, Integer pageSize, Integer pageNo) {

        // Each bound is parsed and then reformatted as yyyy-MM-dd, which drops any text after the
        // day. A value that cannot be parsed is refused with IllegalArgumentException.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // A null bound stays null and is passed on as null; the formatter above is created on each
        // call because SimpleDateFormat keeps mutable state and is not thread-safe.
        String startQueryStr = null;
        String endQueryStr = null;
        if (null != startTime) {
            try {
                Date startQueryTime = dateFormat.parse(startTime);
                if (null != startQueryTime) {
                    startQueryStr = dateFormat.format(startQueryTime);
                }
            } catch (ParseException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        if (null != endTime) {
            try {
                Date endQueryTime = dateFormat.parse(endTime);
                if (null != endQueryTime) {
                    endQueryStr = dateFormat.format(endQueryTime);
                }
            } catch (ParseException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }

        // pageNo is 1-based: pageNo 3 with pageSize 20 becomes page index 2 of size 20, and null
        // values give page 0 and size 10. A pageNo of 0 or less gives a negative index, which
        // PageRequest.of rejects with IllegalArgumentException. This local shadows the pageable
        // field.
        Pageable pageable = PageRequest.of(null != pageNo ? pageNo - 1 : 0, null != pageSize ? pageSize : 10);
        // Only fields with a value are put in the map, so a null or empty string means no filter
        // on that field.
        Map<String, Object> params = new HashMap<>();
        if (StringUtils.hasLength(eventId)) {
            params.put("eventId", eventId);
        }
        if (StringUtils.hasLength(serviceName)) {
            params.put("serviceName", serviceName);
        }
        if (StringUtils.hasLength(userName)) {
            params.put("userName", userName);
        }
        if (StringUtils.hasLength(tenantName)) {
            params.put("tenantName", tenantName);
        }
        // A null, zero or negative tenantId adds no tenantId entry.
        if(null != tenantId && tenantId > 0){
            params.put("tenantId", tenantId);
        }
        return elasticsearchTemplate.queryByCondition(EsMetricEvent.class, params, startQueryStr, endQueryStr,order, pageable);
    }

    @Override
    public SearchPageResult<EsMetricEvent> findByFirstEventType(String eventId) {
        // Searches the fixed premetric index using the paging of the field.
        return elasticsearchTemplate.findByFirstEventType(INDEX_NAME, eventId, pageable);
    }

    @Override
    public SearchPageResult<EsMetricEvent> query(String key) {


        return null;
    }
}
