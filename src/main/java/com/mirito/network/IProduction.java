/*
 * Reports, through a single boolean, whether production mode applies.
 */
package com.mirito.network;

public interface IProduction {
    boolean isProduction();
}
