/*
 * Wraps one shared Gson instance that converts between JSON text and objects, lists and string
 * maps. The typed converters throw on bad input, while the map and serialization helpers catch
 * errors and return a default instead.
 */
package com.mirito.deviceid2.lib.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gson 工具类
 *
 *
 */
public class GsonTools {

    private static final Gson gsonInstance = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * 把Json对象转换为type对象
     *
     * @param json 需要转换的Json文本信息
     * @return 转换后的Type对象
     * @throws Exception 转换失败抛出异常
     */
    public static <T> T jsonToBean(String json, Type type) throws Exception {
        return gsonInstance.fromJson(json, type);
    }

    /**
     * 把Json对象转换为type对象
     *
     * @param json 需要转换的Json文本信息
     * @return 转换后的T对象
     * @throws Exception 转换失败抛出异常
     */
    public static <T> T jsonToBean(String json, Class<T> type) throws Exception {
        return gsonInstance.fromJson(json, type);
    }

    /**
     * 转换为T列表
     *
     * @param json 需要转换的Json文本信息
     * @return 转换后的T列表
     * @throws Exception 转换失败抛出异常
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> jsonToList(String json, Type listType) throws Exception {
        // The cast is unchecked: listType must describe a type Gson builds as an ArrayList, or the
        // cast throws ClassCastException.
        return (ArrayList<T>) gsonInstance.fromJson(json, listType);
    }

    /**
     * 转换为Map
     *
     * @param json 需要转换的Json文本信息
     * @return 转换后Map
     */
    public static Map<String, String> jsonToMap(String json) {
        // Starts as an empty map, which is returned when parsing fails; null or empty json makes
        // Gson return null, which replaces it.
        Map<String, String> map = new HashMap<String, String>();
        try {
            map = gsonInstance.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 转换为Map列表
     *
     * @param json 需要转换的Json文本信息
     * @return 转换后Map列表
     */
    public static List<Map<String, String>> jsonToMapList(String json) {
        // As in jsonToMap, a parse failure returns this empty list, while null or empty json
        // yields null.
        List<Map<String, String>> map = new ArrayList<Map<String, String>>();
        try {
            map = gsonInstance.fromJson(json, new TypeToken<List<Map<String, String>>>() {
            }.getType());
        } catch (Exception e) {
            //nothing
        }
        return map;
    }

    public static String objectToJson(Object bean) {
        // Stays null if serialization throws; a null bean serializes to the text "null".
        String json = null;
        try {
            json = gsonInstance.toJson(bean);
        } catch (Exception e) {
            //nothing
        }
        return json;
    }

}
