// Stands in for the React Native runtime, whose JavaScript engine can't run here: a module JavaScript
// reaches by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
