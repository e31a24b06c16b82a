/*
 * Posts a request record and a response record, then searches the matching wildcard indices by
 * requestId until exactly one document turns up. It checks that the document holds every sent
 * field plus a createTime added on the way.
 */
package com.calnelor.trail.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.trail.TrailHttpTest;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpMethod;

/**
 * Visit records go through Kafka into Elasticsearch; no endpoint reads them back, so the test reads
 * Elasticsearch itself.
 */
class VisitRecordControllerTest extends TrailHttpTest {

    /**
     * The qualified client bean from the application context, used here to search Elasticsearch
     * directly.
     */
    @Autowired
    @Qualifier("EsCalnelor")
    RestHighLevelClient elasticsearch;

    /** The one stored document of this requestId, once there is one. */
    Map<String, Object> awaitStored(String indices, String requestId) throws InterruptedException {
        // The wildcard matches any index whose name starts with the base name. newTenant makes
        // each requestId unique to its test.
        SearchRequest search = new SearchRequest(indices)
                .source(new SearchSourceBuilder().query(QueryBuilders.matchQuery("requestId", requestId)));
        return await(() -> {
            try {
                SearchHit[] hits = elasticsearch.search(search, RequestOptions.DEFAULT).getHits().getHits();
                // Zero hits, or more than one, give null and keep the polling going, so a
                // duplicate makes the wait fail instead of passing.
                return hits.length == 1 ? hits[0].getSourceAsMap() : null;
            } catch (IOException e) {
                // Wrapped as unchecked because the Supplier given to await cannot throw a checked
                // exception.
                throw new UncheckedIOException(e);
            }
        }, stored -> stored != null);
    }

    void assertStoredWithCreateTime(Map<String, String> sent, Map<String, Object> stored) {
        // Every sent pair must appear in the stored source with the same string value, so the
        // record's fields must be stored as strings.
        assertTrue(stored.entrySet().containsAll(sent.entrySet()), stored.toString());
        assertTrue(stored.get("createTime").toString().length() > 0, stored.toString());
    }

    @Test
    void storesARequestRecord() throws Exception {
        Map<String, String> record = Map.of("requestId", "request-" + newTenant());
        assertEquals(1, call(HttpMethod.POST, "/visit-record/request", record).get("code").asInt());
        assertStoredWithCreateTime(record, awaitStored("visit-record-request-*", record.get("requestId")));
    }

    @Test
    void storesAResponseRecord() throws Exception {
        Map<String, String> record = Map.of("requestId", "response-" + newTenant(), "routeId", "route-1",
                "areadyRouted", "true", "responseTime", "2026-12-17 10:00:00", "responseStatus", "200");
        assertEquals(1, call(HttpMethod.POST, "/visit-record/response", record).get("code").asInt());
        assertStoredWithCreateTime(record, awaitStored("visit-record-response-*", record.get("requestId")));
    }
}
