/*
 * Output target for YLog, which prints only when isLogable returns true.
 */
package com.mirito.base.component.log;

public interface LogAdapter {
    boolean isLogable(int level, String category, String message);

    void println(int priority, String tag, String message);
}
