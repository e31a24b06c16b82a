/*
 * Exercises a tenant's event type endpoints: PUT creates, GET lists in pages with an optional
 * eventType filter, POST updates by id and DELETE removes by id. Records of another tenant stay
 * out of reach. Writes show up only after a delay, so tests poll through awaitList before reading.
 * The last test also calls the cache service's lookup directly.
 */
package com.calnelor.trail.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnelor.trail.TrailHttpTest;
import com.calnelor.trail.es.index.EventType;
import com.calnelor.trail.es.service.impl.EventTypeCacheServiceImpl;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

class EventTypeCtrlTest extends TrailHttpTest {

    @Autowired
    EventTypeCacheServiceImpl eventTypeCacheService;

    /**
     * Sends the three fields as given, nulls included, so the tests can probe each missing field.
     */
    JsonNode create(long tenant, String httpMethod, String path, String eventType) {
        Map<String, String> body = new HashMap<>();
        body.put("httpMethod", httpMethod);
        body.put("path", path);
        body.put("eventType", eventType);
        return call(HttpMethod.PUT, "/" + tenant + "/trail/v1/event_type", body);
    }

    /** The page of event types, once it holds this many in all. */
    JsonNode awaitList(long tenant, String query, int totalElements) throws InterruptedException {
        // asInt(-1) makes a missing field differ from a real zero, so awaiting an empty list, as
        // after a delete, waits for a reply that actually reports zero.
        return await("/" + tenant + "/trail/v1/event_type?" + query,
                reply -> reply.path("result").path("totalElements").asInt(-1) == totalElements).get("result");
    }

    @Test
    void createsAnEventTypeWithAllThreeFields() throws Exception {
        long tenant = newTenant();
        JsonNode reply = create(tenant, "GET", "/orders", "查询订单");
        assertEquals(1, reply.get("code").asInt());
        // Every field is read as text, so tenantId matches whether it comes back as a JSON number
        // or as a string.
        JsonNode saved = awaitList(tenant, "", 1).get("content").get(0);
        assertEquals(List.of("GET", "/orders", "查询订单", String.valueOf(tenant)),
                List.of(saved.get("httpMethod").asText(), saved.get("path").asText(),
                        saved.get("eventType").asText(), saved.get("tenantId").asText()));

        // Each request lacks one field: a null method, an empty path or a null type. An empty path
        // is refused just like a missing one.
        JsonNode noMethod = create(tenant, null, "/orders", "read");
        JsonNode noPath = create(tenant, "GET", "", "read");
        JsonNode noType = create(tenant, "GET", "/orders", null);
        assertEquals(List.of(0, 0, 0), List.of(noMethod.get("code").asInt(), noPath.get("code").asInt(),
                noType.get("code").asInt()));
        // Each refusal names its missing field, in the order of the three requests above.
        assertEquals(List.of("请求方式必须要有", "服务路径必须要有", "时间类型必须要有"), List.of(
                noMethod.get("message").asText(), noPath.get("message").asText(), noType.get("message").asText()));
    }

    @Test
    void listsByEventTypeAndTenantInPages() throws Exception {
        long tenant = newTenant();
        create(tenant, "GET", "/a", "read");
        create(tenant, "POST", "/b", "write");
        create(tenant, "PUT", "/c", "write");
        // Same method, path and type under another tenant; this record must not appear in this
        // tenant's lists or counts.
        create(newTenant(), "POST", "/b", "write");
        awaitList(tenant, "", 3);

        JsonNode writes = awaitList(tenant, "eventType=write", 2);
        assertEquals(Set.of("/b", "/c"), new HashSet<>(texts(writes.get("content"), "path")));
        // With three records and pages of two, the second page holds one record and the page count
        // is two.
        JsonNode secondPage = get("/" + tenant + "/trail/v1/event_type?pageSize=2&pageNo=2").get("result");
        assertEquals("3", secondPage.get("totalElements").asText());
        assertEquals("2", secondPage.get("totalPages").asText());
        assertEquals(1, secondPage.get("content").size());
    }

    @Test
    void updatesTheGivenFieldsOfAKnownId() throws Exception {
        long tenant = newTenant();
        String url = "/" + tenant + "/trail/v1/event_type";
        create(tenant, "GET", "/orders", "read");
        String id = awaitList(tenant, "", 1).get("content").get(0).get("id").asText();

        // Only path is sent, and the update keeps httpMethod and eventType as they were, as
        // checked below.
        JsonNode reply = call(HttpMethod.POST, url, Map.of("id", id, "path", "/orders/list"));
        assertEquals(1, reply.get("code").asInt(), reply.toString());
        JsonNode updated = await(url, list -> "/orders/list".equals(
                list.path("result").path("content").path(0).path("path").asText())).get("result").get("content").get(0);
        assertEquals(List.of(id, "GET", "read"), List.of(updated.get("id").asText(),
                updated.get("httpMethod").asText(), updated.get("eventType").asText()));

        String foreignUrl = "/" + newTenant() + "/trail/v1/event_type";
        // The same id under another tenant's path is refused, and the record keeps its eventType.
        assertEquals(0, call(HttpMethod.POST, foreignUrl, Map.of("id", id, "eventType", "foreign")).get("code").asInt());
        assertEquals("read", get(url).get("result").get("content").get(0).get("eventType").asText());

        JsonNode noId = call(HttpMethod.POST, url, Map.of("path", "/x"));
        assertEquals(0, noId.get("code").asInt());
        assertEquals("id不能为空", noId.get("message").asText());
        assertEquals(0, call(HttpMethod.POST, url, Map.of("id", "1", "path", "/x")).get("code").asInt());
    }

    @Test
    void deletesTheRecordOfTheId() throws Exception {
        long tenant = newTenant();
        create(tenant, "GET", "/orders", "read");
        String id = awaitList(tenant, "", 1).get("content").get(0).get("id").asText();

        // Deleting from another tenant's path is refused, and the record stays, so its own
        // tenant's delete then succeeds.
        JsonNode foreign = call(HttpMethod.DELETE, "/" + newTenant() + "/trail/v1/event_type/" + id, null);
        assertEquals(0, foreign.get("code").asInt());
        JsonNode reply = call(HttpMethod.DELETE, "/" + tenant + "/trail/v1/event_type/" + id, null);
        assertEquals(1, reply.get("code").asInt());
        awaitList(tenant, "", 0);
    }

    /**
     * Builds a key of method and path only, with no tenant, and returns the event type found, or
     * null.
     */
    String lookUp(String httpMethod, String path) {
        EventType key = new EventType();
        key.setHttpMethod(httpMethod);
        key.setPath(path);
        EventType found = eventTypeCacheService.queryEventType(key);
        return null == found ? null : found.getEventType();
    }

    @Test
    void cachedLookupFollowsCreateAndUpdate() throws Exception {
        long tenant = newTenant();
        // The path holds the fresh tenant id, so no other test's record shares it, which matters
        // because the lookup carries no tenant.
        String path = "/lookup/" + tenant;
        create(tenant, "GET", path, "read");
        create(tenant, "POST", path, "write");
        assertEquals("read", lookUp("GET", path));

        String id = texts(awaitList(tenant, "eventType=write", 1).get("content"), "id").get(0);
        get("/" + tenant + "/trail/v1/event_type?pageSize=1&pageNo=3");
        call(HttpMethod.POST, "/" + tenant + "/trail/v1/event_type", Map.of("id", id, "eventType", "changed"));
        // The GET record keeps its type; only the updated POST record changes.
        assertEquals("read", lookUp("GET", path));
        assertEquals("changed", lookUp("POST", path));
    }
}
