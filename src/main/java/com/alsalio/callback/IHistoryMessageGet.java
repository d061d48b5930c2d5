/*
 * Callback that reports only whether fetching history messages succeeded.
 */
package com.alsalio.callback;

public interface IHistoryMessageGet {
    void onHistoryMessageGet(boolean success);
}
