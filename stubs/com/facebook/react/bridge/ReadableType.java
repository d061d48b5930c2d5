// Stands in for the React Native runtime, whose JavaScript engine can't run here: the type of a
// JavaScript value held in a ReadableMap or ReadableArray.
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Boolean, Number, String, Map, Array
}
