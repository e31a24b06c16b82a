package com.calnelor.trail.tools;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Unique, increasing long ids: milliseconds since 2020-01-01, then a 10-bit worker id, then a
 * 12-bit sequence within the millisecond.
 */
@Component
public class SnowFlakeIdGenerator {

    private static final long EPOCH = 1577836800000L;
    private static final int WORKER_BITS = 10;
    private static final int SEQUENCE_BITS = 12;
    private static final long MAX_SEQUENCE = (1L << SEQUENCE_BITS) - 1;

    private final long workerId;

    private long lastTimestamp = -1L;
    private long sequence = 0L;

    public SnowFlakeIdGenerator(@Value("${snowflake.worker-id:0}") long workerId) {
        this.workerId = workerId & ((1L << WORKER_BITS) - 1);
    }

    /**
     * Within one millisecond, or when the clock goes back, the last timestamp is kept and the
     * sequence counts on; when the sequence runs out, the id moves on to the next millisecond.
     */
    public synchronized long nextId() {
        long timestamp = System.currentTimeMillis();
        if (timestamp > lastTimestamp) {
            sequence = 0L;
        } else if (sequence < MAX_SEQUENCE) {
            sequence++;
            timestamp = lastTimestamp;
        } else {
            sequence = 0L;
            timestamp = lastTimestamp + 1;
        }
        lastTimestamp = timestamp;
        return ((timestamp - EPOCH) << (WORKER_BITS + SEQUENCE_BITS)) | (workerId << SEQUENCE_BITS) | sequence;
    }
}
