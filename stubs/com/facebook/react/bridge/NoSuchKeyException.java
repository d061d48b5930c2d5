// Stands in for the React Native runtime, whose JavaScript engine can't run here: thrown when a
// ReadableMap is read at a key it doesn't have.
package com.facebook.react.bridge;

public class NoSuchKeyException extends RuntimeException {
    public NoSuchKeyException(String key) {
        super(key);
    }
}
