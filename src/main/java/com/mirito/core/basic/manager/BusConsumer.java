package com.mirito.core.basic.manager;

import io.reactivex.functions.Consumer;

/**
 * @Desc: RXBus消息总线接收消息消费函数
 */
public abstract class BusConsumer<T> implements Consumer<T> {
}
