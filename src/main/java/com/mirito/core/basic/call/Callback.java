package com.mirito.core.basic.call;

/**
 * The result of a dialog or page: ok with its value, or cancel.
 */
public interface Callback<T> {

    void ok(T t);

    void cancel(T t);
}
