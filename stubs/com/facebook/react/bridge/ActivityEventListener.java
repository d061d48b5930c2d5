// Stands in for the React Native runtime, whose JavaScript engine can't run here: a native module's
// listener for activity results and new intents, forwarded by the ReactInstanceManager.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public interface ActivityEventListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}
