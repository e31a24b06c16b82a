/*
 * Each test takes fresh tenants, posts events over HTTP, and polls the tenant's query endpoint
 * until the expected total appears. The event helper builds a body map and leaves out a null
 * eventTime, so the service fills in the time. awaitTotals polls until the count matches and
 * returns the result. eventIds reads once and lists the ids in the order the query returns them.
 */
package com.calnelor.trail.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.trail.TrailHttpTest;
import com.calnelor.trail.es.service.IElasticService;
import com.fasterxml.jackson.databind.JsonNode;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/**
 * Audit events go in over HTTP and through Kafka, and come back from the query endpoint.
 */
class AuditEventTest extends TrailHttpTest {

    @Autowired
    IElasticService iElasticService;

    static Map<String, Object> event(String eventId, long tenantId, String httpMethod, String eventTime) {
        Map<String, Object> event = new HashMap<>();
        event.put("eventId", eventId);
        event.put("tenantId", tenantId);
        event.put("httpMethod", httpMethod);
        if (eventTime != null) {
            event.put("eventTime", eventTime);
        }
        return event;
    }

    /**
     * A missing result or totals reads as zero through path, so awaiting zero would pass at once.
     */
    JsonNode awaitTotals(long tenant, String query, int totals) throws InterruptedException {
        return await("/" + tenant + "/trail/v1/message?" + query,
                reply -> reply.path("result").path("totals").asInt() == totals).get("result");
    }

    /**
     * Reads once without waiting, so it is called only after awaitTotals has seen the events
     * arrive.
     */
    List<String> eventIds(long tenant, String query) {
        return texts(get("/" + tenant + "/trail/v1/message?" + query).get("result").get("items"), "eventId");
    }

    @Test
    void savesOneEventAndFillsAMissingTime() throws Exception {
        long tenant = newTenant();
        JsonNode reply = call(HttpMethod.POST, "/" + tenant + "/trail/v1/message",
                event("read", tenant, "GET", "2026-03-04 05:06:07"));
        assertEquals(1, reply.get("code").asInt());
        // The event belongs to the path's tenant, whatever tenantId it carries.
        call(HttpMethod.POST, "/" + tenant + "/trail/v1/message", event("write", newTenant(), "POST", null));

        // With order=descend, the test expects the write, stamped at the current time, at index 0,
        // and the read, with its given time, at index 1.
        JsonNode items = awaitTotals(tenant, "order=descend", 2).get("items");
        JsonNode read = items.get(1);
        assertEquals("read", read.get("eventId").asText());
        assertEquals("2026-03-04 05:06:07", read.get("eventTime").asText());
        // The test expects isRead to be true for the GET event and false for the POST one.
        assertTrue(read.get("isRead").asBoolean());
        // Using the same day for both bounds still finds an event timed during that day, so the
        // end date covers the whole day.
        assertEquals(List.of("read"), eventIds(tenant, "startTime=2026-03-04&endTime=2026-03-04"));

        JsonNode write = items.get(0);
        assertFalse(write.get("isRead").asBoolean());
        // The filled-in time comes back in the HTTP format and must lie within five minutes of the
        // test's clock.
        long eventTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(write.get("eventTime").asText()).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - eventTime) < 5 * 60_000, write.toString());
    }

    @Test
    void savesABatchOnlyWhenEveryEventIsOfThePathsTenant() throws Exception {
        long tenant = newTenant();
        JsonNode refused = call(HttpMethod.POST, "/" + tenant + "/trail/v1/save-messages", List.of(
                event("refused-1", tenant, "GET", null), event("refused-2", newTenant(), "GET", null)));
        // A single event of another tenant refuses the whole batch, giving code 0 and a message
        // about the tenant mismatch.
        assertEquals(0, refused.get("code").asInt());
        assertTrue(refused.get("message").asText().contains("tenantId not match"));

        JsonNode saved = call(HttpMethod.POST, "/" + tenant + "/trail/v1/save-messages", List.of(
                event("saved-1", tenant, "GET", null), event("saved-2", tenant, "PUT", null)));
        assertEquals(1, saved.get("code").asInt());
        // Sent after the refused batch on the same topic, so it arrives after anything of that one.
        JsonNode items = awaitTotals(tenant, "", 2).get("items");
        assertTrue(texts(items, "eventId").containsAll(List.of("saved-1", "saved-2")));
    }

    @Test
    void innerBatchSavesEvents() throws Exception {
        long tenant = newTenant();
        // This path carries no tenant, so the events keep the tenantId they carry and are found
        // under it.
        JsonNode reply = call(HttpMethod.POST, "/api/trail/v1/batch/save-messages-inner",
                List.of(event("inner-1", tenant, "GET", null), event("inner-2", tenant, "GET", null)));
        assertEquals(1, reply.get("code").asInt());
        assertEquals(2, awaitTotals(tenant, "", 2).get("items").size());
    }

    @Test
    void queriesByEachFilterRangeOrderAndPage() throws Exception {
        long tenant = newTenant();
        long otherTenant = newTenant();
        Map<String, Object> first = event("q1", tenant, "GET", "2026-11-03 10:00:00");
        first.putAll(Map.of("serviceName", "orders", "userName", "alice", "tenantName", "acme"));
        Map<String, Object> second = event("q2", tenant, "GET", "2026-11-05 10:00:00");
        second.putAll(Map.of("serviceName", "billing", "userName", "bob", "tenantName", "acme"));
        Map<String, Object> third = event("q3", tenant, "GET", "2026-11-07 10:00:00");
        third.putAll(Map.of("serviceName", "orders", "userName", "bob", "tenantName", "other"));
        Map<String, Object> foreign = event("q4", otherTenant, "GET", "2026-11-04 10:00:00");
        foreign.putAll(Map.of("serviceName", "orders", "userName", "bob", "tenantName", "acme"));
        // The events are posted out of time order and include one of another tenant, so the sorted
        // and filtered results below cannot come from insertion order.
        call(HttpMethod.POST, "/api/trail/v1/batch/save-messages-inner", List.of(third, first, foreign, second));
        awaitTotals(tenant, "", 3);
        awaitTotals(otherTenant, "", 1);

        assertEquals(List.of("q2"), eventIds(tenant, "eventId=q2"));
        // Filters without an order return results ascending by eventTime and only for this tenant,
        // even though the foreign event also matches serviceName.
        assertEquals(List.of("q1", "q3"), eventIds(tenant, "serviceName=orders"));
        assertEquals(List.of("q2", "q3"), eventIds(tenant, "userName=bob"));
        assertEquals(List.of("q1", "q2"), eventIds(tenant, "tenantName=acme"));
        // The end day is inclusive: q3, timed on the end day, is found, while q1, before the
        // start, is not.
        assertEquals(List.of("q2", "q3"), eventIds(tenant, "startTime=2026-11-04&endTime=2026-11-07"));
        assertEquals(List.of(), eventIds(tenant, "startTime=2026-11-08&endTime=2026-11-30"));
        assertEquals(List.of("q3", "q2", "q1"), eventIds(tenant, "order=descend"));
        assertEquals(List.of("q1", "q2", "q3"), eventIds(tenant, "order=ascend"));

        // Three hits in pages of two give two pages, and the second holds only q3. The counts are
        // compared as text because the mapper writes longs as JSON strings.
        JsonNode page = get("/" + tenant + "/trail/v1/message?pageSize=2&pageNo=2").get("result");
        assertEquals("3", page.get("totals").asText());
        assertEquals("2", page.get("totalPageNo").asText());
        assertEquals(List.of("q3"), texts(page.get("items"), "eventId"));
        // The lookup by event id pages on its own, from the first hit, whatever the query above asked.
        assertTrue(iElasticService.findByFirstEventType("q2").getContent().stream()
                .anyMatch(event -> event.getTenantId() == tenant));
    }
}
