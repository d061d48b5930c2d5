// Stands in for the React Native runtime, whose JavaScript engine can't run here: a JavaScript array
// native code builds for JavaScript (ReadableNativeArray holds one).
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushMap(ReadableMap map);
}
