/*
 * One shared receiver is registered on the application context for screen off, screen on and user
 * present. The registered flag, guarded by the instance lock, turns a repeated register or
 * unregister into a no-op. onReceive maps each action to its state string and sends a map with
 * that state through YUtil.sendEventToRn.
 */
package com.selrara.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.selrara.yutil.YUtil;

/**
 * 屏幕熄灭、点亮、解锁时向 JS 发送 onScreenStateChange 事件，state 为 off、on 或 unlock
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {
    /**
     * JS listeners subscribe under this name.
     */
    public static final String EVENT_NAME = "onScreenStateChange";
    private static ScreenBroadcastReceiver instance;
    private boolean registered;

    /**
     * synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized ScreenBroadcastReceiver getInstance() {
        if (instance == null) {
            instance = new ScreenBroadcastReceiver();
        }
        return instance;
    }

    public synchronized void registerScreenReceive(Context context) {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on and off broadcasts reach only receivers registered in code, not ones declared
        // in the manifest, so registration happens here at runtime.
        context.getApplicationContext().registerReceiver(this, filter);
        registered = true;
    }

    /**
     * Skipped when not registered, since unregisterReceiver throws IllegalArgumentException for an
     * unknown receiver.
     */
    public synchronized void unregisterScreenReceive(Context context) {
        if (registered) {
            context.getApplicationContext().unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state;
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            state = "off";
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            state = "on";
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            state = "unlock";
        } else {
            // Any other action sends nothing.
            return;
        }
        WritableMap data = Arguments.createMap();
        data.putString("state", state);
        // Example: unlocking sends onScreenStateChange with state unlock.
        YUtil.sendEventToRn(EVENT_NAME, data);
    }
}
