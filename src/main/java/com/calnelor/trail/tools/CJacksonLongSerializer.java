/*
 * Jackson serializer that writes Long values as JSON strings instead of numbers.
 */
package com.calnelor.trail.tools;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class CJacksonLongSerializer extends JsonSerializer<Long> {
    @Override
    public void serialize(Long value, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        // Null is written as the string "0", not as JSON null, so a missing value and zero look
        // the same once serialized.
        if (null == value) {
            jsonGenerator.writeString("0");
        } else {
            jsonGenerator.writeString(String.valueOf(value));
        }
    }
}
