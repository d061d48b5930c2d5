// Stands in for the React Native runtime, whose JavaScript engine can't run here: makes maps and arrays
// for JavaScript, and turns values between JSON and what the bridge holds (null, Boolean, Double, String,
// ReadableNativeMap, ReadableNativeArray).
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        return new ReadableNativeMap();
    }

    public static WritableArray createArray() {
        return new ReadableNativeArray();
    }

    /** A parsed JSON value as the bridge holds it: every number becomes a Double, as in JavaScript. */
    static Object fromJSON(Object json) {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            ReadableNativeMap map = new ReadableNativeMap();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJSON(object.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ReadableNativeArray list = new ReadableNativeArray();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJSON(array.opt(i)));
            }
            return list;
        }
        if (json instanceof Number) {
            return ((Number) json).doubleValue();
        }
        return json;
    }

    /** A value native code hands to JavaScript, as JSON; whole numbers print without a fraction. */
    static Object toJSON(Object value) {
        try {
            if (value == null) {
                return JSONObject.NULL;
            }
            if (value instanceof ReadableNativeMap) {
                JSONObject object = new JSONObject();
                for (Map.Entry<String, Object> entry : ((ReadableNativeMap) value).values().entrySet()) {
                    object.put(entry.getKey(), toJSON(entry.getValue()));
                }
                return object;
            }
            if (value instanceof ReadableNativeArray) {
                JSONArray array = new JSONArray();
                for (Object item : ((ReadableNativeArray) value).values()) {
                    array.put(toJSON(item));
                }
                return array;
            }
            if (value instanceof Number) {
                double number = ((Number) value).doubleValue();
                if (Double.isNaN(number) || Double.isInfinite(number)) {
                    return JSONObject.NULL;
                }
                return number == Math.rint(number) && Math.abs(number) < 1e15 ? (Object) (long) number : number;
            }
            if (value instanceof String || value instanceof Boolean) {
                return value;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("Can't pass a " + value.getClass().getName() + " to JavaScript");
    }

    /** A held value as plain Java: maps become HashMaps, arrays ArrayLists, numbers stay Doubles. */
    static Object toJava(Object value) {
        if (value instanceof ReadableNativeMap) {
            return ((ReadableNativeMap) value).toHashMap();
        }
        if (value instanceof ReadableNativeArray) {
            return ((ReadableNativeArray) value).toArrayList();
        }
        return value;
    }

    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        }
        if (value instanceof Boolean) {
            return ReadableType.Boolean;
        }
        if (value instanceof Double) {
            return ReadableType.Number;
        }
        if (value instanceof String) {
            return ReadableType.String;
        }
        if (value instanceof ReadableNativeMap) {
            return ReadableType.Map;
        }
        if (value instanceof ReadableNativeArray) {
            return ReadableType.Array;
        }
        throw new IllegalArgumentException("Not a JavaScript value: " + value.getClass().getName());
    }

    /** Checks a held value against the type a getter reads; strings, maps and arrays may be null. */
    static Object expect(Object value, ReadableType type, Object where) {
        ReadableType actual = typeOf(value);
        boolean nullable = type == ReadableType.String || type == ReadableType.Map || type == ReadableType.Array;
        if (actual != type && !(actual == ReadableType.Null && nullable)) {
            throw new UnexpectedNativeTypeException("Value at " + where + " is " + actual + ", not " + type);
        }
        return value;
    }
}
