// Stands in for the React Native runtime, whose JavaScript engine can't run here: one JavaScript call
// of a native method and how it settled, as JSON text (see getResult).
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NativeCall {
    private final String name;
    private String result;

    NativeCall(String name) {
        this.name = name;
    }

    /**
     * How the call settled, or null while it hasn't: {"resolve":value}, {"reject":{"code":..,"message":..}},
     * {"callback":index,"args":[..]} (index counts the method's Callback parameters from 0), or null (the
     * JSON literal) once a method taking neither a Promise nor a Callback has returned. Only the first
     * settlement counts, as a JavaScript promise settles once.
     */
    public synchronized String getResult() {
        return result;
    }

    public synchronized boolean isSettled() {
        return result != null;
    }

    synchronized void settle(String json) {
        if (result == null) {
            result = json;
        }
    }

    Promise promise() {
        return new Promise() {
            @Override
            public void resolve(Object value) {
                settle(json("resolve", Arguments.toJSON(value)));
            }

            @Override
            public void reject(String code, String message) {
                try {
                    JSONObject error = new JSONObject()
                            .put("code", code == null ? JSONObject.NULL : code)
                            .put("message", message == null ? JSONObject.NULL : message);
                    settle(json("reject", error));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void reject(String message) {
                reject(null, message);
            }
        };
    }

    Callback callback(final int index) {
        return new Callback() {
            @Override
            public void invoke(Object... args) {
                JSONArray values = new JSONArray();
                for (Object arg : args == null ? new Object[] {null} : args) {
                    values.put(Arguments.toJSON(arg));
                }
                try {
                    settle(new JSONObject().put("callback", index).put("args", values).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    private static String json(String key, Object value) {
        try {
            return new JSONObject().put(key, value).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        String settled = getResult();
        return name + " -> " + (settled == null ? "pending" : settled);
    }
}
