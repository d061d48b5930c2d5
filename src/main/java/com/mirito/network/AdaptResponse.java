/*
 * Empty serializable generic base type that declares no members of its own.
 */
package com.mirito.network;

import java.io.Serializable;

public abstract class AdaptResponse<T> implements Serializable {

}
