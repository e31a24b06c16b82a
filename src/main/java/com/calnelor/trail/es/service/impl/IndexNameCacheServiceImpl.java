/*
 * Resolves the metric index name for a date key, creating that index in the store when it is
 * missing. Results are cached by the key as passed, so repeat calls with the current key skip the
 * existence check.
 */
package com.calnelor.trail.es.service.impl;

import com.calnelor.trail.EsRestService.ElasticsearchRestTemplate;
import com.calnelor.trail.es.service.IndexNameCacheService;
import com.calnelor.trail.repository.ToolHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class IndexNameCacheServiceImpl implements IndexNameCacheService {


    private static final String INDEX_NAME_PREFIX = "premetric-";

    @Autowired
    ElasticsearchRestTemplate elasticsearchTemplate;

    private Logger logger = LoggerFactory.getLogger(IndexNameCacheServiceImpl.class);


    /**
     * The condition is tested on the argument before any replacement, so only calls passing
     * exactly the current key are cached; null, stale or other keys repeat the existence check on
     * every call.
     */
    @Override
    @Cacheable(value = "INDEX_NAME", key = "#currentDateKey",
            condition = "#currentDateKey == T(com.calnelor.trail.repository.ToolHelper).generateCurrentDateKey()")
    public String queryIndexName(String currentDateKey) {
        // Null, empty or rejected keys are replaced by the generated current key, and the index
        // name is premetric- followed by that key.
        if (currentDateKey == null || StringUtils.isEmpty(currentDateKey) || ToolHelper.isNotCurrentMonth(currentDateKey)) {
            currentDateKey = ToolHelper.generateCurrentDateKey();
        }
        String indexName = INDEX_NAME_PREFIX + currentDateKey;
        if (elasticsearchTemplate.indexExists(indexName)) {
            return indexName;
        } else {
            logger.info("索引不存在创建索引");
            // Creation returns the same name as the existing-index branch, so callers cannot tell
            // whether the index was new.
            elasticsearchTemplate.createIndex(indexName, null, null);
            return indexName;
        }
    }
}
