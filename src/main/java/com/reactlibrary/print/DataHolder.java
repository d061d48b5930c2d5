/*
 * Eagerly created singleton holding two Promise slots, one for device lists and one general, so
 * one piece of code can park a Promise for a later callback to settle; each setter overwrites the
 * earlier one.
 */
package com.reactlibrary.print;

import com.facebook.react.bridge.Promise;

/**
 * 该类为一个单例，用于保存Promise
 */
public class DataHolder {
    private static final DataHolder holder = new DataHolder();

    /**
     * 获取单例实例
     */
    public static DataHolder getInstance() {
        return holder;
    }

    public Promise promiseDeviceList;
    public Promise promise;

    public Promise getPromiseDeviceList() {
        return promiseDeviceList;
    }

    public void setPromiseDeviceList(Promise promiseDeviceList) {
        this.promiseDeviceList = promiseDeviceList;
    }

    public Promise getPromise() {
        return promise;
    }

    public void setPromise(Promise promise) {
        this.promise = promise;
    }

}
