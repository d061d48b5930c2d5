// Stands in for the React Native runtime, whose JavaScript engine can't run here: the screen's own
// Back handling, which the host calls when JavaScript doesn't take a Back press.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
