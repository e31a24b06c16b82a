/*
 * Stores and queries event type records in the index named event, sending writes to
 * ElasticsearchRestTemplate and reads to CommonRestTemplate. Delete and update first read the
 * stored record by id and compare its tenantId with the caller's before writing.
 */
package com.calnelor.trail.EsRestService;

import com.calnelor.trail.Dto.SearchPageResult;
import com.calnelor.trail.es.index.EventType;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.elasticsearch.action.search.SearchRequest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class ELasticEventRestTemplate {

  @Autowired
  ElasticsearchRestTemplate elasticsearchTemplate;

  @Autowired
  CommonRestTemplate commonRestTemplate;

  /**
   * Fixed first page of 10, used by findEventType.
   */
  private Pageable pageable = PageRequest.of(0, 10);

  public void save(EventType eventType) {
    if (null == eventType) {
      return;
    }
    // The event's own id is used as the document id, and unlike delete no immediate refresh is
    // requested here.
    elasticsearchTemplate.save(eventType, "event");
  }

  /**
   * Deletes the record of this id. A record of another tenant is refused as not found.
   */
  public void delete(Long id, Long tenantId) throws Exception {
    EventType reEventType = commonRestTemplate.findById(EventType.class, String.valueOf(id));
    // Only a found record of another tenant is refused; when findById returns null the delete
    // still goes ahead.
    if (null != reEventType && !Objects.equals(reEventType.getTenantId(), tenantId)) {
      throw new Exception("未查询到对应记录");
    }
    elasticsearchTemplate.delete(String.valueOf(id), "event");
  }

  public EventType findEventType(EventType eventType) {
    Map<String, Object> params = new HashMap<>();
    // Only non-empty path, httpMethod and eventType become filters. With none set, every record
    // matches and the first hit of a 10-item page is returned.
    if (!StringUtils.isEmpty(eventType.getPath())) {
      params.put("path", eventType.getPath());
    }
    if (!StringUtils.isEmpty(eventType.getHttpMethod())) {
      params.put("httpMethod",eventType.getHttpMethod());
    }
    if (!StringUtils.isEmpty(eventType.getEventType())) {
      params.put("eventType",eventType.getEventType());
    }
    // All filters are exact term matches, so path must equal the stored value.
    SearchRequest request = commonRestTemplate.queryByCondition(EventType.class, params, pageable);
    SearchPageResult<EventType> searchResult = commonRestTemplate.getSearchPageResult(EventType.class, pageable, request);
    if (!CollectionUtils.isEmpty(searchResult.getContent())) {
      return searchResult.getContent().get(0);
    }
    return null;
  }

  /**
   * pageNo is 1-based: pageNo 3 with pageSize 10 becomes page index 2 and starts at hit 20. Null
   * paging values default to the first page of 10. A null httpMethod, eventType or tenantId is
   * skipped by queryByCondition and so does not filter.
   */
  public SearchPageResult<EventType> listEventType(String httpMethod, String eventType, Long tenantId, Integer pageSize, Integer pageNo) {
    Map<String, Object> params = new HashMap<>();
    params.put("httpMethod", httpMethod);
    params.put("eventType", eventType);
    params.put("tenantId", tenantId);

    Pageable pageable = PageRequest.of(null != pageNo ? pageNo - 1 : 0, null != pageSize ? pageSize : 10);
    SearchRequest request = commonRestTemplate.queryByCondition(EventType.class, params, pageable);
    SearchPageResult<EventType> searchResult = commonRestTemplate.getSearchPageResult(EventType.class, pageable, request);
    return searchResult;
  }

  public void updateEventType(EventType eventType) throws Exception {
    // Throws when no record with this id exists for the event type's tenant. Otherwise the
    // non-empty fields are written as a partial update.
    EventType reEventType = commonRestTemplate.findById(EventType.class, eventType.getId());
    if (null == reEventType || !Objects.equals(reEventType.getTenantId(), eventType.getTenantId())) {
      throw new Exception("未查询到对应记录");
    }
    commonRestTemplate.update(eventType);
  }
}
