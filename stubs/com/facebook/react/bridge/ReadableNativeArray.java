// Stands in for the React Native runtime, whose JavaScript engine can't run here: a JavaScript array
// held in Java, both read by native code and written for JavaScript.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class ReadableNativeArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    ReadableNativeArray() {
    }

    List<Object> values() {
        return values;
    }

    void add(Object value) {
        values.add(value);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public String getString(int index) {
        return (String) Arguments.expect(values.get(index), ReadableType.String, "index " + index);
    }

    @Override
    public ReadableNativeMap getMap(int index) {
        return (ReadableNativeMap) Arguments.expect(values.get(index), ReadableType.Map, "index " + index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : values) {
            list.add(Arguments.toJava(value));
        }
        return list;
    }

    @Override
    public void pushMap(ReadableMap map) {
        values.add(map);
    }

    @Override
    public String toString() {
        return Arguments.toJSON(this).toString();
    }
}
