package com.calnelor.trail;

import static org.junit.jupiter.api.Assertions.fail;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/**
 * The service on a random port, against the servers of stubs/run.sh. Each test takes tenants of
 * its own, so that tests do not see each other's records.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class TrailHttpTest {

    private static final AtomicLong TENANTS = new AtomicLong(System.currentTimeMillis());

    @Autowired
    protected TestRestTemplate http;

    protected static long newTenant() {
        return TENANTS.incrementAndGet();
    }

    protected JsonNode call(HttpMethod method, String url, Object body) {
        return http.exchange(url, method, new HttpEntity<>(body), JsonNode.class).getBody();
    }

    protected JsonNode get(String url) {
        return call(HttpMethod.GET, url, null);
    }

    /** Reads again until the value passes the check: what is sent travels through Kafka first. */
    protected <T> T await(Supplier<T> read, Predicate<T> check) throws InterruptedException {
        T value = null;
        for (int i = 0; i < 60; i++) {
            value = read.get();
            if (check.test(value)) {
                return value;
            }
            Thread.sleep(500);
        }
        fail("Never as expected: " + value);
        return value;
    }

    protected JsonNode await(String url, Predicate<JsonNode> check) throws InterruptedException {
        return await(() -> get(url), check);
    }

    protected static List<String> texts(JsonNode items, String field) {
        List<String> values = new ArrayList<>();
        items.forEach(item -> values.add(item.path(field).asText()));
        return values;
    }
}
