/*
 * Supplies an array of disaster URL strings through one getter.
 */
package com.mirito.network;

public interface IDisasterUrl {
    String[] getDisasterUrl();
}
