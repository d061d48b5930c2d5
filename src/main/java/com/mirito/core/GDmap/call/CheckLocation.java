/*
 * Declares one result hook that receives a single boolean outcome flag.
 */
package com.mirito.core.GDmap.call;

public interface CheckLocation {
    void onResult(boolean resultMineLocationType);
}
