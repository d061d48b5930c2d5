// Stands in for the React Native runtime, whose JavaScript engine can't run here: a JavaScript function
// passed to a native method; the bridge records its arguments as JSON (see NativeCall).
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
