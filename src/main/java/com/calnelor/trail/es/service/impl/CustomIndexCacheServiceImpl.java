/*
 * Builds an index name from a prefix and a date key, replacing a missing key or one that
 * ToolHelper.isNotCurrentMonth rejects with ToolHelper.generateCurrentDateKey(), and creates the
 * index in Elasticsearch when it does not exist yet.
 */
package com.calnelor.trail.es.service.impl;

import com.calnelor.trail.EsRestService.ElasticsearchRestTemplate;
import com.calnelor.trail.repository.ToolHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 定制索引缓存服务
 */
@Service
public class CustomIndexCacheServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(CustomIndexCacheServiceImpl.class);

    @Autowired
    ElasticsearchRestTemplate elasticsearchTemplate;

    /**
     * The cache key uses the arguments as passed, so a replaced date key is still cached under its
     * own value; the existence check and creation run only on a cache miss, so an index removed
     * later is not created again while its entry stays cached.
     */
    @Cacheable(value = "indexPrefix",key = "#indexPrefix + #currentDateKey")
    public String queryIndexName(String indexPrefix , String currentDateKey){
        if (currentDateKey == null || StringUtils.isEmpty(currentDateKey) || ToolHelper.isNotCurrentMonth(currentDateKey)) {
            currentDateKey = ToolHelper.generateCurrentDateKey();
        }
        String indexName = indexPrefix + currentDateKey;
        if (elasticsearchTemplate.indexExists(indexName)) {
            return indexName;
        } else {
            log.info("索引不存在创建索引");
            elasticsearchTemplate.createIndex(indexName, null, null);
            return indexName;
        }
    }

}
