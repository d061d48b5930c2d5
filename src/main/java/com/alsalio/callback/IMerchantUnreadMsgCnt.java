/*
 * Callback that receives one int, named as an unread-message flag.
 */
package com.alsalio.callback;

public interface IMerchantUnreadMsgCnt {
    void totalCount(int isHaveUnreadMsg);
}
