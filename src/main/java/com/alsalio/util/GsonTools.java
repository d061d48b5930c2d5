package com.alsalio.util;

import com.google.gson.Gson;

/**
 * JSON to and from beans.
 */
public class GsonTools {
    private static final Gson GSON = new Gson();

    /**
     * Returns null for empty or malformed JSON.
     */
    public static <T> T jsonToBean(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }
}
