/*
 * Supplies the content type string as a single pluggable value.
 */
package com.mirito.network;

public interface IContentType {
    String getContentType();
}
