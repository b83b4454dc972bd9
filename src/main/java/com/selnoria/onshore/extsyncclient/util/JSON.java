/*
 * Converts objects to and from JSON text through one shared Jackson ObjectMapper, wrapping
 * Jackson's checked JsonProcessingException in the unchecked EncodingRuntimeException so callers
 * need no try block. The tests also deep-copy objects by writing them out and reading them back.
 */
package com.selnoria.onshore.extsyncclient.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.selnoria.onshore.extsyncclient.exception.EncodingRuntimeException;

/**
 * JSON工具类, 基于jackson; 未知字段被忽略
 */
public final class JSON {

    /**
     * Configured once, then shared across threads as Jackson allows; unknown input fields are
     * skipped and beans without properties write as {}.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    private JSON() {

    }

    public static String toJSONString(Object value) {
        try {
            return OBJECT_MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException ex) {
            throw new EncodingRuntimeException(ex);
        }
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            return OBJECT_MAPPER.readValue(json, clazz);
        } catch (JsonProcessingException ex) {
            throw new EncodingRuntimeException(ex);
        }
    }
}
