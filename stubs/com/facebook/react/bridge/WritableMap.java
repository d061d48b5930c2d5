// Stands in for the React Native runtime, whose JavaScript engine can't run here: a JavaScript object
// native code builds for JavaScript (ReadableNativeMap holds one).
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putString(String key, String value);

    void putInt(String key, int value);

    void putDouble(String key, double value);

    void putBoolean(String key, boolean value);

    void putNull(String key);
}
