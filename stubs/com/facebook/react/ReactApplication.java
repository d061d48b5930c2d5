// Stands in for the React Native runtime, whose JavaScript engine can't run here: an Application that
// owns the React Native host.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
