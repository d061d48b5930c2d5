/*
 * Keeps one static map of business API addresses, shared by every PluginManager instance, written
 * by setBusinessApi and read by getBusinessApi.
 */
package com.mirito.core.basic.manager;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {
    private static Map<String, String> API_SOURCE = new HashMap<>();


    public String getBusinessApi(String key) {
        // While the map is empty every key yields an empty string; once any entry exists, an
        // unknown key yields null.
        if (API_SOURCE.size() != 0) {
            return API_SOURCE.get(key);
        } else {
            return "";
        }
    }


    public void setBusinessApi(String key, String url) {
        API_SOURCE.put(key, url);
    }
}
