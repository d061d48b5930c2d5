package com.alsalio.voice;

import com.alsalio.muchat.bean.ChatMessage;

/**
 * Plays voice messages, one at a time.
 */
public interface RecordFilePlay {
    /**
     * Plays the message, or pauses it when it is the one playing.
     */
    void click(ChatMessage message, RecordPlayCallback callback);

    ChatMessage getPlayAduioMessage();

    /**
     * The msgData of the message playing.
     */
    String getMediaPath();

    void recycleCallback();

    void recycleRes();
}
