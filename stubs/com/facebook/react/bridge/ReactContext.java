// Stands in for the React Native runtime, whose JavaScript engine can't run here: the context native
// modules share; it knows the current activity, passes activity results and new intents to the modules'
// listeners, and records and prints the events sent to JavaScript.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
    private final List<String> emittedEvents = new CopyOnWriteArrayList<>();
    private volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public ReactContext(Context base) {
        super(base);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JavaScript module " + jsInterface.getName() + " here");
        }
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = this::emit;
        return jsInterface.cast(emitter);
    }

    private void emit(String eventName, Object data) {
        String event;
        try {
            event = new JSONObject().put("event", eventName).put("data", Arguments.toJSON(data)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        emittedEvents.add(event);
        System.out.println("event " + event);
    }

    /** Events sent to JavaScript so far, oldest first, each as {"event":name,"data":value}. */
    public List<String> getEmittedEvents() {
        return Collections.unmodifiableList(emittedEvents);
    }

    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public void onHostDestroy() {
        currentActivity = new WeakReference<>(null);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onNewIntent(intent);
        }
    }
}
