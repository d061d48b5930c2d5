// Stands in for the React Native runtime, whose JavaScript engine can't run here: a library's set of
// native modules, which the ReactInstanceManager creates once.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
