/*
 * Process-wide singleton that routeTo fills with the latest route's promise and parsed
 * IntentDataVo; values stay until overwritten.
 */
package com.selrara.yrouter;

import com.facebook.react.bridge.Promise;

public class DataHolder {
    /**
     * Created eagerly, so getInstance returns the same instance without any locking.
     */
    private static final DataHolder holder = new DataHolder();
    public IntentDataVo intentData;
    public Promise promiseTab;
    public Promise promise;

    public static DataHolder getInstance() {
        return holder;
    }

    public IntentDataVo getIntentData() {
        return intentData;
    }

    public void setIntentData(IntentDataVo intentData) {
        this.intentData = intentData;
    }

    public Promise getPromiseTab() {
        return promiseTab;
    }

    public void setPromiseTab(Promise promise) {
        this.promiseTab = promise;
    }

    public Promise getPromise() {
        return promise;
    }

    public void setPromise(Promise promise) {
        this.promise = promise;
    }
}
