/*
 * Checks that the project's object mapper writes boxed and primitive longs as JSON strings and
 * reads them back from either strings or numbers.
 */
package com.calnelor.trail.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CMappingJacksonObjectMapperTest {

    public static class Numbers {
        public Long boxed;
        public long primitive;
    }

    @Test
    void writesLongsAsStringsAndReadsThemFromStringsOrNumbers() throws Exception {
        CMappingJacksonObjectMapper mapper = new CMappingJacksonObjectMapper();
        Numbers numbers = new Numbers();
        // This is 2 to the 53rd plus one, the first long a double cannot hold exactly; as a string
        // it keeps every digit.
        numbers.boxed = 9007199254740993L;
        numbers.primitive = 6L;
        assertEquals("{\"boxed\":\"9007199254740993\",\"primitive\":\"6\"}", mapper.writeValueAsString(numbers));

        // The unknown property shows that the mapper ignores fields the class lacks instead of
        // failing.
        Numbers fromStrings = mapper.readValue("{\"boxed\":\"7\",\"primitive\":\"8\",\"unknown\":1}", Numbers.class);
        assertEquals(7L, fromStrings.boxed);
        assertEquals(8L, fromStrings.primitive);
        Numbers fromNumbers = mapper.readValue("{\"boxed\":9,\"primitive\":10}", Numbers.class);
        assertEquals(9L, fromNumbers.boxed);
        assertEquals(10L, fromNumbers.primitive);
    }
}
