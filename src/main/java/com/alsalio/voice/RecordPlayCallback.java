package com.alsalio.voice;

import com.alsalio.muchat.bean.ChatMessage;

/**
 * The states of a voice message being played.
 */
public interface RecordPlayCallback {
    void onPlayStart(ChatMessage message);

    void onPlayEnd(ChatMessage message);

    void onPlayPause(ChatMessage message);

    void onPlayComplete(ChatMessage message);

    /**
     * Stops the animation of any other message still marked as playing.
     */
    void endAnimation();
}
