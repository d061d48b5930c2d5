/*
 * Declares a single no-argument notification with no result payload.
 */
package com.selrara.call;

public interface Callback {

    void onResult();

}
