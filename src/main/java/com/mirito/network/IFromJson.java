/*
 * Pluggable JSON converter that parses strings into a reflective Type, serializes objects, and
 * converts objects to maps.
 */
package com.mirito.network;

import java.lang.reflect.Type;
import java.util.Map;

public interface IFromJson {
    /**
     * 转对象
     */
    <T> T onFromJson(String gsonStr, Type tType);

    /**
     * 转字符串
     */
    String onToJson(Object gsonObj);

    Map<String, Object> onJsonToMap(Object obj);
}
