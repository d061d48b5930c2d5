package com.mirito.core.basic.manager;

import io.reactivex.functions.Consumer;

/**
 * @Desc: RXBus消息总线doNext线程函数
 */
public abstract class BusOnNextConsumer<T> implements Consumer<T> {
}
