// Stands in for the React Native runtime, whose JavaScript engine can't run here: the promise a native
// method settles; the bridge records the first settlement as JSON and ignores later ones (see NativeCall).
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String message);
}
