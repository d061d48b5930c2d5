package com.mirito.core.basic.delegate;

/**
 * What a screen hands over to a delegate; the screens here use none.
 */
public class BaseActivityDelegate {
}
