/*
 * Abstract Observer whose onError and onComplete do nothing, so subclasses need to supply only
 * onSubscribe and onNext.
 */
package com.mirito.core.basic.manager;

import io.reactivex.Observer;

/**
 * @Desc: RxBus消息总线处理Observer
 */
public abstract class BusObserver<T> implements Observer<T> {
    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
