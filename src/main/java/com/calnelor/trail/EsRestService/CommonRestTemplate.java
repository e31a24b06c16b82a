/*
 * Wraps a RestHighLevelClient for the index classes that extend BaseIndex, taking each index name
 * from the class's @Document annotation. Reads take two steps: queryByCondition turns a field map,
 * an optional eventTime range and an optional sort into a SearchRequest, and getSearchPageResult
 * runs any such request and maps the hits back into typed objects with their document ids and a
 * page count. Writes are a partial update or bulk inserts that assign new snowflake ids. saveAll
 * writes to an index name looked up through CustomIndexCacheServiceImpl, while the other methods
 * use the base @Document name as it stands.
 */
package com.calnelor.trail.EsRestService;

import com.alibaba.fastjson.JSON;
import com.calnelor.trail.Dto.SearchPageResult;
import com.calnelor.trail.es.index.BaseIndex;
import com.calnelor.trail.es.service.impl.CustomIndexCacheServiceImpl;
import com.calnelor.trail.repository.ToolHelper;
import com.calnelor.trail.tools.BeanHelper;
import com.calnelor.trail.tools.SnowFlakeIdGenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.search.TotalHits;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.action.update.UpdateResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.FieldSortBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;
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
public class CommonRestTemplate {

  /**
   * Only this exact string selects descending order in queryByCondition; any other non-empty order
   * string sorts ascending.
   */
  private final String DESCEND = "descend";

  @Autowired
  CustomIndexCacheServiceImpl customIndexCacheServiceImpl;

  @Autowired
  @Qualifier("EsCalnelor")
  RestHighLevelClient restHighLevelClient;

  @Autowired
  SnowFlakeIdGenerator idGenerator;

    private Logger logger = LoggerFactory.getLogger(CommonRestTemplate.class);

  <T extends BaseIndex> T findById(Class<T> t, String id) throws IOException {
    // Looks the document up with a match query on the id field of the base index and asks for a
    // single-hit page, returning that hit or null when there is none.
    Document document = t.getAnnotation(Document.class);
    SearchRequest searchRequest = new SearchRequest(
        new String[] {document.indexName()});
    SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
    searchSourceBuilder.query(QueryBuilders.matchQuery("id", id));
    searchRequest.source(searchSourceBuilder);
    Pageable pageable = PageRequest.of(0, 1);
    SearchPageResult<T> searchResult = getSearchPageResult(t, pageable, searchRequest);
    if (CollectionUtils.isEmpty(searchResult.getContent())) {
      return null;
    }
    return searchResult.getContent().get(0);
  }

  /**
   * Runs the search and converts its hits. An IOException is printed and null is returned, so
   * callers get either a result or null rather than an exception.
   */
  public <T extends BaseIndex> SearchPageResult<T> getSearchPageResult(Class<T> t, Pageable pageable,
      SearchRequest searchRequest) {
    SearchResponse searchResponse = null;
    try {
      searchResponse = restHighLevelClient.search(searchRequest, RequestOptions.DEFAULT);
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (null == searchResponse) {
      return null;
    }
    SearchHits hits = searchResponse.getHits();
    TotalHits totalHits = hits.getTotalHits();
    SearchHit[] resultHits = hits.getHits();
    // totalHits.value counts all matching documents, not just this page, and drives totalElements
    // and totalPages below.
    long totalRecordNum = totalHits.value;
    List<T> items = new ArrayList<>(resultHits.length);
    for (SearchHit searchHit : resultHits) {
      String sourceAsString = searchHit.getSourceAsString();
      T item = JSON.parseObject(sourceAsString, t);
      // The id comes from the hit's document id, overriding whatever the source JSON held, so it
      // matches the id that update and delete address.
      item.setId(searchHit.getId());
      items.add(item);
    }

    SearchPageResult<T> searchPageResult = new SearchPageResult<>();
    searchPageResult.setContent(items);
    searchPageResult.setTotalElements(totalRecordNum);
    // Ceiling division of total hits by page size: 23 hits with a size of 10 give 23 % 10 = 3, so
    // 2 + 1 = 3 pages, while 20 hits give exactly 2.
    searchPageResult.setTotalPages((totalRecordNum % pageable.getPageSize() == 0) ? totalRecordNum / pageable.getPageSize()
        : (totalRecordNum / pageable.getPageSize()) + 1);

    return searchPageResult;
  }

  <T extends BaseIndex> SearchRequest queryByCondition(Class<T> t, Map<String, Object> params, Pageable pageable) {
    // Plain filter form with no eventTime range and no sort, so hits come back in Elasticsearch's
    // default relevance order.
    return queryByCondition(t, params, null, null, null, null, pageable);
  }

  <T extends BaseIndex> SearchRequest queryByCondition(Class<T> t, Map<String, Object> params, String startTime, String endTime, String fieldSort, String order, Pageable pageable){
    // Every param whose key has text and whose value is non-null becomes an exact term filter, and
    // all of them must match; a null value drops that filter, so passing null means any value.
    Document document = t.getAnnotation(Document.class);
    SearchRequest searchRequest = new SearchRequest(new String[]{document.indexName()});
    SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
    BoolQueryBuilder queryCondition = QueryBuilders.boolQuery();
    params.keySet().stream().forEach(key -> {
      if (StringUtils.hasText(key) && null != params.get(key)) {
        queryCondition.must(QueryBuilders.termQuery(key, params.get(key)));
        }
      }
    );
    // The eventTime range is applied only when both bounds are given, so a single bound is
    // ignored. Both ends are inclusive.
    if (startTime != null && endTime != null) {
      queryCondition.must(QueryBuilders.rangeQuery("eventTime").from(startTime).to(endTime));
    }
    searchSourceBuilder.query(queryCondition);
    searchSourceBuilder.size(pageable.getPageSize());
    // Offset paging: page 2 with size 10 starts at hit 20.
    searchSourceBuilder.from(pageable.getPageNumber() * pageable.getPageSize());
    searchRequest.source(searchSourceBuilder);
    // Without a sort field no sort is added. With one, "descend" sorts descending, and a null,
    // empty or any other order sorts ascending.
    if (StringUtils.hasText(fieldSort)) {
      FieldSortBuilder fsb = SortBuilders.fieldSort(fieldSort);
      if (StringUtils.hasText(order)) {
        fsb.order(order.equals(DESCEND) ? SortOrder.DESC : SortOrder.ASC);
      } else {
        fsb.order(SortOrder.ASC);
      }
      searchSourceBuilder.sort(fsb);
    }
    return searchRequest;
  }

  /**
   * Partial update of the document with t's id, in the index named by t's @Document, where
   * findById and queryByCondition read it.
   */
  public <T extends BaseIndex> UpdateResponse update(T t) throws IOException {
    UpdateRequest updateRequest = new UpdateRequest();
    Document document = t.getClass().getAnnotation(Document.class);
    updateRequest.id(t.getId());
    updateRequest.index(document.indexName());
    // IMMEDIATE refresh makes the change searchable by the time update returns.
    updateRequest.setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);
    XContentBuilder updateMap = XContentFactory.jsonBuilder().startObject();
    // BeanHelper turns the bean into string fields. Only keys and values with text are sent, so
    // this method cannot clear a field to empty, and fields left blank keep their stored values.
    Map<String, String> conditions = BeanHelper.convertToMap(t);
    Set<String> keys = conditions.keySet();
    for (String key : keys) {
      if (StringUtils.hasText(key) && StringUtils.hasText(conditions.get(key))) {
        updateMap.field(key, conditions.get(key));
      }
    }
    updateMap.endObject();
    updateRequest.doc(updateMap);
    return restHighLevelClient.update(updateRequest, RequestOptions.DEFAULT);
  }

  <T extends BaseIndex> BulkResponse saveDataAll(List<T> list) {
    // The index name comes from the first element's class, so all elements go to that one index
    // and an empty list fails here, before the try.
    Document document = list.get(0).getClass().getAnnotation(Document.class);
    try {
      BulkRequest bulkRequest = new BulkRequest();
      bulkRequest.setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);
      for (T bulk : list) {
        IndexRequest request = new IndexRequest();
        // Any id the element already had is replaced by a new snowflake id on the element itself,
        // so callers can read the assigned ids afterwards.
        bulk.setId(String.valueOf(idGenerator.nextId()));
        request.index(document.indexName());
        request.id(bulk.getId());
        // create(true) makes the item fail rather than overwrite when a document with this id
        // already exists; such item failures are reported inside the BulkResponse, not thrown.
        request.create(true);
        request.source(JSON.toJSONString(bulk), XContentType.JSON);
        bulkRequest.add(request);
      }
      BulkResponse response = restHighLevelClient.bulk(bulkRequest, RequestOptions.DEFAULT);
      return response;
    } catch (Exception e) {
      // Client or serialization errors are logged and the method returns null, so a null response
      // means the whole bulk call failed.
      logger.error("批量插入索引失败:{}", e);
    }
    return null;
  }

  <T extends BaseIndex> BulkResponse saveAll(List<T> list) {
    // Same as saveDataAll except for the target: the base index name plus '-' and the current date
    // key are passed to CustomIndexCacheServiceImpl, which returns the index actually written to.
    Document document = list.get(0).getClass().getAnnotation(Document.class);
    String indexName = customIndexCacheServiceImpl.queryIndexName(document.indexName() + '-',
        ToolHelper.generateCurrentDateKey());
    try {
      BulkRequest bulkRequest = new BulkRequest();
      bulkRequest.setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);
      for (T bulk : list) {
        IndexRequest request = new IndexRequest();
        bulk.setId(String.valueOf(idGenerator.nextId()));
        request.index(indexName);
        request.id(bulk.getId());
        request.create(true);
        request.source(JSON.toJSONString(bulk), XContentType.JSON);
        bulkRequest.add(request);
      }
      BulkResponse response = restHighLevelClient.bulk(bulkRequest, RequestOptions.DEFAULT);
      return response;
    } catch (Exception e) {
      logger.error("批量插入索引失败:{}", e);
    }
    return null;
  }
}
