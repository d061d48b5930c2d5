/*
 * Subscribes an Observable on the io scheduler and delivers its events to the observer on the
 * Android main thread.
 */
package com.mirito.core.basic.manager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * @Desc: 在io线程执行，主线程回调
 */
public class RxManager {

    /**
     * Returns nothing, so the only handle for disposing is the Disposable the observer receives in
     * onSubscribe.
     */
    public static <T> void add(Observable<T> observable, Observer<T> observer) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
