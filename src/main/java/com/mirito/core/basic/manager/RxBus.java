/*
 * Event bus built on a serialized PublishRelay. send pushes any object into the relay, and each
 * register variant subscribes to the relay filtered by an event class. Some variants also switch
 * threads, and each returns the Disposable the caller uses to stop receiving. The class comes
 * either from an explicit Class argument or from the type argument of a BusConsumer subclass.
 * Subscribers see only events sent after they register, and the relay never terminates, so an
 * exception thrown by a consumer ends only that one subscription.
 */
package com.mirito.core.basic.manager;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * @Desc: RxBus消息总线
 */
public class RxBus {
    /**
     * Volatile so the double-checked lazy init in getInstance publishes a fully built instance.
     * The constructor stays public, and each extra RxBus gets its own separate relay.
     */
    private volatile static RxBus mDefaultInstance;
    private Relay<Object> mBus;

    public RxBus() {
        // toSerialized lets send be called from several threads at once while subscribers still
        // get events one at a time.
        mBus = PublishRelay.create().toSerialized();
    }

    public static RxBus getInstance() {
        if (mDefaultInstance == null) {
            synchronized (RxBus.class) {
                if (mDefaultInstance == null) {
                    mDefaultInstance = new RxBus();
                }
            }
        }
        return mDefaultInstance;
    }

    /**
     * 发送消息
     */
    public <T> void send(T object) {
        // Delivery happens on the calling thread unless a subscriber used observeOn; an event with
        // no subscriber of a matching type is dropped.
        mBus.accept(object);
    }

    /**
     * 手动指定接收消息的 消费函数 接收消息错误 消费函数 接收消息的线程 接收消息类型
     * 返回Disposable
     */
    public <T> Disposable register(Class<T> eventType, Scheduler scheduler, Consumer<T> onNext, Consumer<? super
            Throwable> onError) {
        // observeOn moves both onNext and onError onto the given scheduler.
        return toObservable(eventType).observeOn(scheduler).
                subscribe(onNext, onError);
    }

    /**
     * 手动指定接收消息的 消费函数 接收消息的线程 接收消息类型
     * 返回Disposable
     */
    public <T> Disposable register(Class<T> eventType, Scheduler scheduler, Consumer<T> onNext) {
        return toObservable(eventType).observeOn(scheduler).
                subscribe(onNext);
    }

    /**
     * 手动指定接收消息的 消费函数 接收消息类型
     * 返回Disposable
     */
    public <T> Disposable register(Class<T> eventType, Consumer<T> onNext) {
        // Without observeOn, the consumer runs on whatever thread called send.
        return toObservable(eventType).
                subscribe(onNext);
    }

    /**
     * 根据接收消息的类 接收消息错误 消费函数
     * 返回Disposable
     */
    public <T> Disposable register(BusConsumer<T> busConsumer, Consumer<? super Throwable> onError) {
        return toObservable(busConsumer).
                subscribe(busConsumer, onError);
    }

    /**
     * 根据接收消息的类 接收消息的线程 接收消息错误 消费函数
     * 返回Disposable
     */
    public <T> Disposable register(Scheduler scheduler, BusConsumer<T> busConsumer, Consumer<? super Throwable>
            onError) {
        return toObservable(busConsumer).observeOn(scheduler).subscribe(busConsumer, onError);
    }

    /**
     * 根据接收消息的类 接收消息的线程 消费函数
     * 返回Disposable
     */
    public <T> Disposable register(Scheduler scheduler, BusConsumer<T> busConsumer) {
        return toObservable(busConsumer).observeOn(scheduler).subscribe(busConsumer);
    }

    /**
     * 根据接收消息的类  消费函数
     * 返回Disposable
     */
    public <T> Disposable register(BusConsumer<T> busConsumer) {
        return toObservable(busConsumer).subscribe(busConsumer);
    }

    /**
     * doNext线程 消费函数
     */
    public <T> Disposable registerAsync(final BusOnNextConsumer<T> busOnNextConsumer, final BusConsumer<T>
            busConsumer) {
        // subscribeOn(io) moves only the subscription step. doOnNext sits after
        // observeOn(mainThread), so for each event busOnNextConsumer and then busConsumer both run
        // on the main thread.
        return toObservable(busConsumer).subscribeOn(Schedulers
                .io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(busOnNextConsumer).subscribe(busConsumer);
    }

    /**
     * 对RxBus上的数据进行根据接收的class对象进行类型过滤
     */
    @SuppressWarnings("unchecked")
    private <T> Observable<T> toObservable(BusConsumer<T> busConsumer) {
        // Reads the type argument of the consumer's direct superclass, so the consumer must be
        // written like new BusConsumer<String>() { ... }, which gives String.class. If the direct
        // superclass is not parameterized, the cast to ParameterizedType throws
        // ClassCastException.
        Type type = busConsumer.getClass().getGenericSuperclass();
        Class<T> clazz = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
        return mBus.ofType(clazz);
    }


    public <T> Observable<T> toObservable(Class<T> eventType) {
        // ofType keeps events that are instances of eventType, subclasses included, and casts them
        // to it.
        return mBus.ofType(eventType);
    }
}
