// Stands in for the React Native runtime, whose JavaScript engine can't run here: walks the keys of a
// ReadableMap.
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
