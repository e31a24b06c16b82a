/*
 * Smoke tests of the running service: both test endpoints give the success reply, and the
 * generated API docs list the event endpoints under their groups.
 */
package com.calnelor.trail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class ActionTrailSpringBootTest extends TrailHttpTest {

    @Test
    void startsAndAnswersBothTestEndpoints() {
        // One endpoint sits under a tenant path and the other under the batch prefix; the url is
        // passed as the assertion message, so a failure names it.
        for (String url : new String[] {"/1/trail/v1/test", "/api/trail/v1/batch/test"}) {
            JsonNode reply = get(url);
            assertEquals(1, reply.get("code").asInt(), url);
            assertEquals("Test Success.", reply.get("message").asText(), url);
        }
    }

    @Test
    void apiDocsListTheEventEndpoints() {
        JsonNode paths = get("/v2/api-docs?group=api-v1").get("paths");
        assertTrue(paths.has("/{tenantId}/trail/v1/message"));
        assertTrue(paths.get("/{tenantId}/trail/v1/message").has("post"));
        assertTrue(paths.has("/{tenantId}/trail/v1/save-messages"));
        assertTrue(paths.has("/api/trail/v1/batch/save-messages-inner"));
        assertTrue(get("/v2/api-docs?group=other").get("paths").has("/{tenantId}/trail/v1/event_type"));
    }
}
