package com.gprinter;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads named after the given name, numbered in order.
 */
public class ThreadFactoryBuilder implements ThreadFactory {

    private final String name;
    private final AtomicInteger counter = new AtomicInteger(1);

    public ThreadFactoryBuilder(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name + "-" + counter.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}
