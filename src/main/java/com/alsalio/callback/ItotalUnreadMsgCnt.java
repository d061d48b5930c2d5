/*
 * Callback that receives the total unread message count as one int.
 */
package com.alsalio.callback;

public interface ItotalUnreadMsgCnt {
    void totalcount(int count);
}
