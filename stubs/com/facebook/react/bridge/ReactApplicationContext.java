// Stands in for the React Native runtime, whose JavaScript engine can't run here: the ReactContext over
// the application context that the ReactInstanceManager hands to every native module.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
