/*
 * Generic holder that wraps one public value of any type and prints it through its toString.
 */
package com.gprinter.data;

public class StorageData<T> {
    public T data;

    @Override
    public String toString() {
        return "StorageData{" +
                "data=" + data +
                '}';
    }
}
