// Stands in for the React Native runtime, whose JavaScript engine can't run here: the event emitter
// native code sends JavaScript events through (ReactContext.getJSModule records and prints them).
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {
    }

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
