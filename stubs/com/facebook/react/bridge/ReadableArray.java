// Stands in for the React Native runtime, whose JavaScript engine can't run here: a JavaScript array as
// native code reads it (ReadableNativeArray holds one).
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    String getString(int index);

    ReadableMap getMap(int index);

    ArrayList<Object> toArrayList();
}
