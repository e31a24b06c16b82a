/*
 * Gives the rest of the program one Elasticsearch entry point: index creation and existence
 * checks, single-document save and delete by explicit index name, and metric event searches.
 * Searches build their SearchRequest here or in CommonRestTemplate and all go through
 * CommonRestTemplate.getSearchPageResult to get typed pages. Bulk saves and partial updates are
 * handed to CommonRestTemplate unchanged. Failures in createIndex, indexExists, save and delete
 * are logged and become a plain return, false or null rather than an exception.
 */
package com.calnelor.trail.EsRestService;

import com.alibaba.fastjson.JSON;
import com.calnelor.trail.Dto.SearchPageResult;
import com.calnelor.trail.es.index.BaseIndex;
import com.calnelor.trail.es.index.EsMetricEvent;
import com.calnelor.trail.es.service.impl.CustomIndexCacheServiceImpl;
import com.calnelor.trail.repository.ToolHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.delete.DeleteResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.action.update.UpdateResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.index.query.MatchQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class ElasticsearchRestTemplate {

  private final static String DATEFORMAT = "yyyy/MM/dd HH:mm:ss";

  @Autowired
  CommonRestTemplate commonRestTemplate;

  @Autowired
  CustomIndexCacheServiceImpl customIndexCacheServiceImpl;

  @Autowired
  @Qualifier("EsCalnelor")
  RestHighLevelClient restHighLevelClient;

  private Logger logger = LoggerFactory.getLogger(ElasticsearchRestTemplate.class);

  /**
   * Serializes index creation across the threads that use this bean.
   */
  private ReentrantLock lock = new ReentrantLock();
  //创建索引
  public void createIndex(String indexName, String settings, String mappings) {
    try {
      // Waits up to 10 seconds for the lock. If it is not obtained, the method returns without
      // creating the index or logging anything.
      if (lock.tryLock(10, TimeUnit.SECONDS)) {
        logger.info("创建索引开始{}", indexName);
        CreateIndexRequest request = new CreateIndexRequest(indexName);
        // Settings and mappings are JSON strings, and an empty one is left out of the request.
        if (!StringUtils.isEmpty(settings)) {
          buildSetting(request, settings);
        }
        if (!StringUtils.isEmpty(mappings)) {
          buildIndexMapping(request, mappings);
        }
        restHighLevelClient.indices().create(request, RequestOptions.DEFAULT);
        logger.info("索引创建成功");
      }
    } catch (Exception e) {
      // Creation failures, such as an index that already exists, are only logged, so callers
      // cannot tell success from failure.
      logger.error("索引创建失败:{}", e);
    } finally {
      // The lock is released only if tryLock actually acquired it, since the timeout path never
      // held it.
      if (lock.isHeldByCurrentThread()) {
        lock.unlock();
      }
    }

  }

  //判断索引是否存在
  public boolean indexExists(String indexName) {
    try {
      GetIndexRequest request = new GetIndexRequest(indexName);
      boolean exists = restHighLevelClient.indices().exists(request, RequestOptions.DEFAULT);
      return exists;
    } catch (Exception e) {
      logger.error("未知错误:{}", e);
    }
    // false also covers a failed check, so it does not prove that the index is absent.
    return false;
  }

  private void buildSetting(CreateIndexRequest request, String settings) {
    request.settings(settings, XContentType.JSON);
  }

  private void buildIndexMapping(CreateIndexRequest request, String mappings) {
    request.mapping(mappings, XContentType.JSON);
  }

  public <T extends BaseIndex> IndexResponse save(T docBean, String indexName) {
    try {
      IndexRequest request = new IndexRequest(indexName);
      // A null id leaves the choice of id to Elasticsearch. No refresh policy is set, so the
      // document may not be searchable at once.
      request.id(docBean.getId());
      request.index(indexName).source(JSON.toJSONString(docBean), XContentType.JSON);
      IndexResponse response = restHighLevelClient.index(request, RequestOptions.DEFAULT);
      logger.info("elastic 索引新增成功");
      return response;
    } catch (Exception e) {
      logger.error("索引数据变更失败:{}", e);
    }
    return null;
  }

  /**
   * Deletes the document with this id from the index. Returns null on failure.
   */
  public DeleteResponse delete(String id, String indexName) {
    try {
      DeleteRequest request = new DeleteRequest(indexName, id).setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);
      DeleteResponse response = restHighLevelClient.delete(request, RequestOptions.DEFAULT);
      logger.info("elastic 索引删除成功");
      return response;
    } catch (Exception e) {
      logger.error("索引数据删除失败:{}", e);
    }
    return null;
  }

  public SearchPageResult<EsMetricEvent> findByFirstEventType(String indexName, String eventId, Pageable pageable) {
    SearchRequest searchRequest = new SearchRequest(new String[]{indexName});
    SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
    // Match query on eventId with offset paging: page 1 with size 20 starts at hit 20.
    searchSourceBuilder.query(QueryBuilders.matchQuery("eventId", eventId));
    searchSourceBuilder.size(pageable.getPageSize());
    searchSourceBuilder.from(pageable.getPageNumber() * pageable.getPageSize());
    searchRequest.source(searchSourceBuilder);
    return commonRestTemplate.getSearchPageResult(EsMetricEvent.class, pageable, searchRequest);
  }

  public SearchPageResult<EsMetricEvent> queryByCondition(Class<EsMetricEvent> metricEvent, Map<String,
      Object> params, String startTime, String endTime, String order, Pageable pageable) {
    // Always sorts by eventTime; order "descend" gives descending eventTime and anything else
    // ascending.
    SearchRequest searchRequest = commonRestTemplate.queryByCondition(
        metricEvent, params, startTime, endTime, "eventTime", order, pageable);
    return commonRestTemplate.getSearchPageResult(metricEvent, pageable, searchRequest);
  }

  public <T extends BaseIndex> BulkResponse saveAll(List<T> list){
    // Delegates to CommonRestTemplate.saveAll, which writes to the index resolved for the current
    // date key and returns null if the bulk call throws.
    return commonRestTemplate.saveAll(list);
  }

  public <T extends BaseIndex> UpdateResponse update(T t) throws IOException {
    return commonRestTemplate.update(t);
  }

  public <T extends BaseIndex> T queryByCondition(Class<T> t, String name, String text) {
    Document document = t.getAnnotation(Document.class);
    // Reads from the same index that saveAll writes to, resolved through
    // CustomIndexCacheServiceImpl from the base name plus '-' and the current date key.
    String indexName = customIndexCacheServiceImpl.queryIndexName(
        document.indexName() + '-', ToolHelper.generateCurrentDateKey());
    SearchRequest searchRequest = new SearchRequest(new String[] {indexName});
    SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
    searchSourceBuilder.query(new MatchQueryBuilder(name, text));
    searchRequest.source(searchSourceBuilder);
    // Only the first match is wanted, so a one-hit page is requested, and null is returned when
    // nothing matches.
    Pageable pageable = PageRequest.of(0, 1);
    SearchPageResult<T> searchResult = commonRestTemplate.getSearchPageResult(t, pageable, searchRequest);
    if (CollectionUtils.isEmpty(searchResult.getContent())) {
      return null;
    }
    return searchResult.getContent().get(0);
  }
}
