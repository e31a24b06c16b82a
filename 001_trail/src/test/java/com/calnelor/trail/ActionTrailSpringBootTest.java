package com.calnelor.trail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * Runs against the servers of stubs/run.sh.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ActionTrailSpringBootTest {

    @Autowired
    TestRestTemplate http;

    @Test
    void startsAndAnswersTheTestEndpoint() {
        Map<?, ?> reply = http.getForObject("/1/trail/v1/test", Map.class);
        assertEquals(1, reply.get("code"));
        assertEquals("Test Success.", reply.get("message"));
    }
}
