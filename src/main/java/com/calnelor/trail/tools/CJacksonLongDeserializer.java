package com.calnelor.trail.tools;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import org.springframework.util.StringUtils;

/**
 * Counterpart of CJacksonLongSerializer: reads a Long from a JSON string, so "123" becomes 123, or
 * from a JSON number. A blank string gives null.
 */
public class CJacksonLongDeserializer extends JsonDeserializer<Long> {
    @Override
    public Long deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        String text = jsonParser.getValueAsString();
        if (!StringUtils.hasText(text)) {
            return null;
        }
        return Long.valueOf(text.trim());
    }
}
