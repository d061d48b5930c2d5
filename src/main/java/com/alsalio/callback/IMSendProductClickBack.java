/*
 * Handler for the send-product action, given the Context and the ChatActivityPresenter of the
 * current chat.
 */
package com.alsalio.callback;

import android.content.Context;

import com.alsalio.presenter.ChatActivityPresenter;

public interface IMSendProductClickBack {
    /**
     * @param context           activity
     * @param presenter         im会话回调
     */
    void onClickSendProduct(Context context, ChatActivityPresenter presenter);
}
