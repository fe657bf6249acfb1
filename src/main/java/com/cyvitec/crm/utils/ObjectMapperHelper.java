/*
 * Holds one shared Jackson ObjectMapper, configured once in a static block, so turning JSON into
 * beans skips properties the bean does not declare.
 */
package com.cyvitec.crm.utils;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 全局共用的json解析器, 忽略bean中没有的字段
 */
public class ObjectMapperHelper {
    private static final ObjectMapper mapper = new ObjectMapper();

    static {
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static ObjectMapper getMapper() {
        return mapper;
    }
}
