package com.alsalio.callback;

/**
 * Generic async result: success carries T, failure carries a ALSALIOException.
 */
public interface IAlsaLioCallBack<T> {
    void success(T t);

    void failed(ALSALIOException exception);

}
