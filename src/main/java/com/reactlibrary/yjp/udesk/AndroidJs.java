/*
 * JavaScript interface for a web page: any posted message sends the help-center-to-IM event to
 * React Native, hands off to chat and closes the hosting activity.
 */
package com.reactlibrary.yjp.udesk;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.facebook.react.bridge.Arguments;
import com.reactlibrary.yjp.udesk.Floating.FloatingManager;

public class AndroidJs {
    private Activity activity;

    public AndroidJs(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void postMessage(String message) {
        // The message text is only logged; whatever the page sends, the same event is emitted with
        // an empty map.
        Log.d("@@", "openNativeChat: " + message);
        YjpComUdeskModule.sendEventToRn("kEventHelpCenterToIm", Arguments.createMap());
        FloatingManager.getInstance().skipUdesk();
        activity.finish();
    }


}
