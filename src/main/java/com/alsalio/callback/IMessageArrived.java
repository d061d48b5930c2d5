/*
 * Listener handed each ReceiveMessage that the conversation passes on.
 */
package com.alsalio.callback;

import com.alsalio.muchat.bean.ReceiveMessage;

public interface IMessageArrived {
    /** 1. 会话满足条件的消息回调 */
    void onNewMessage(ReceiveMessage message);

}
