// Stands in for the React Native runtime, whose JavaScript engine can't run here: a JavaScript object
// held in Java, both read by native code and written for JavaScript.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * React Native keeps ReadableNativeMap read-only and puts the put methods on WritableNativeMap;
 * this stub class is both, so any map read from it can also be written.
 */
public class ReadableNativeMap implements WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    ReadableNativeMap() {
    }

    Map<String, Object> values() {
        return values;
    }

    void put(String key, Object value) {
        values.put(key, value);
    }

    private Object get(String name, ReadableType type) {
        if (!values.containsKey(name)) {
            throw new NoSuchKeyException(name);
        }
        return Arguments.expect(values.get(name), type, "key " + name);
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public ReadableType getType(String name) {
        if (!values.containsKey(name)) {
            throw new NoSuchKeyException(name);
        }
        return Arguments.typeOf(values.get(name));
    }

    @Override
    public String getString(String name) {
        return (String) get(name, ReadableType.String);
    }

    @Override
    public int getInt(String name) {
        return ((Double) get(name, ReadableType.Number)).intValue();
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) get(name, ReadableType.Boolean);
    }

    @Override
    public ReadableNativeMap getMap(String name) {
        return (ReadableNativeMap) get(name, ReadableType.Map);
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = new ArrayList<>(values.keySet()).iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            map.put(entry.getKey(), Arguments.toJava(entry.getValue()));
        }
        return map;
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, (double) value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putNull(String key) {
        values.put(key, null);
    }

    @Override
    public String toString() {
        return Arguments.toJSON(this).toString();
    }
}
