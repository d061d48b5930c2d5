/*
 * Reports, through a single boolean, whether the disaster setting is on.
 */
package com.mirito.network;

public interface IDisasterOpen {
    boolean isDisasterOpen();
}
