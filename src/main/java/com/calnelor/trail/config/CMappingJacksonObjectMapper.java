/*
 * Customizes the application's Jackson ObjectMapper. The constructor stops deserialization from
 * failing on unknown JSON properties, reads and writes dates in the JVM default time zone, and
 * registers CJacksonLongDeserializer and CJacksonLongSerializer through two modules: one for boxed
 * Long and one for primitive long. Reads that pass through _readMapAndClose log the failure
 * message before the original exception is rethrown.
 */
package com.calnelor.trail.config;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.calnelor.trail.tools.CJacksonLongDeserializer;
import com.calnelor.trail.tools.CJacksonLongSerializer;

import java.io.IOException;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * jackson objectMapper 扩展，配置默认的序列化及解序列化
 * 解析错误抛出异常。
 * add deserializer and serializer 用以处理 Long/long。
 */
public class CMappingJacksonObjectMapper extends ObjectMapper {
    public static Logger logger = LoggerFactory.getLogger(CMappingJacksonObjectMapper.class);

    public CMappingJacksonObjectMapper() {

        // 转换json时候，如果含有不存在的属性，不报错
        this.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // 日期按本机时区读写，与 fastjson 写入 es 的时区一致
        this.setTimeZone(TimeZone.getDefault());
        // 用以处理 Long
        SimpleModule LongModule = new SimpleModule("CJacksonLongSeserializerLong", Version.unknownVersion());
        // Jackson looks up custom serializers by exact class, so a registration for Long.class
        // does not apply to long fields. The primitive type therefore gets its own registration
        // below.
        LongModule.addDeserializer(Long.class, new CJacksonLongDeserializer());
        LongModule.addSerializer(Long.class, new CJacksonLongSerializer());
        this.registerModule(LongModule);

        // 用以处理 long
        SimpleModule longModule = new SimpleModule("CJacksonlongSeserializer", Version.unknownVersion());
        longModule.addDeserializer(long.class, new CJacksonLongDeserializer());
        longModule.addSerializer(long.class, new CJacksonLongSerializer());
        this.registerModule(longModule);
    }


    @Override
    protected Object _readMapAndClose(JsonParser jp, JavaType valueType) throws IOException, JsonParseException,
            JsonMappingException {
        // Only IOException and its subclasses are caught, which covers JSON parse and mapping
        // errors. Any other exception passes through without being logged here.
        try {
            return super._readMapAndClose(jp, valueType);
        } catch (IOException e) {
            String msg = "反序列化错误:" + e.getMessage();
            // Only the exception message is logged, not the stack trace.
            logger.error(msg);
            // The same exception object is rethrown, so callers still see the original Jackson
            // exception type and message.
            throw e;
        }
    }


}
