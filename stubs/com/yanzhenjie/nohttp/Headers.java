// Replaces NoHttp (not served): request or response headers, names case-insensitive; a response's
// status code rides along.
package com.yanzhenjie.nohttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Headers extends TreeMap<String, List<String>> {
    private int responseCode;

    public Headers() {
        super(String.CASE_INSENSITIVE_ORDER);
    }

    public void add(String key, String value) {
        if (key != null && value != null) {
            computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    public void set(String key, String value) {
        remove(key);
        add(key, value);
    }

    public void addAll(Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            for (String value : entry.getValue()) {
                add(entry.getKey(), value);
            }
        }
    }

    /** One line per name, several values joined by ",". */
    public Map<String, String> toRequestHeaders() {
        Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> entry : entrySet()) {
            map.put(entry.getKey(), String.join(",", entry.getValue()));
        }
        return map;
    }

    public String getValue(String key) {
        List<String> values = get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int code) {
        responseCode = code;
    }
}
