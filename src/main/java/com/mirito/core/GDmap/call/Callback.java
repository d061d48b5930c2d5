/*
 * Declares a single no-argument result hook for implementers to supply.
 */
package com.mirito.core.GDmap.call;

public interface Callback {

    void onResult();
}
