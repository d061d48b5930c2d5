/*
 * Lets the presenter read and clear the typed input, append history messages and navigation
 * results, and reach the screen's Context and Handler.
 */
package com.alsalio.presenter;

import android.content.Context;
import android.os.Handler;

import com.alsalio.muchat.bean.NavigatesResult;
import com.alsalio.muchat.bean.RSGetHistoryMessage;

/**
 * The chat screen as the presenter sees it.
 */
public interface IChatActivityView {
    CharSequence getInputContent();

    void clearInputContent();

    void addMessage(RSGetHistoryMessage msg);

    void addNavigatesResult(NavigatesResult navigatesResult);

    Context getContext();

    Handler getHandler();
}
