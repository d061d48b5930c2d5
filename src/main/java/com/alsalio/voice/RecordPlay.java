/*
 * Plays one voice message at a time through a MediaPlayer. It prefers an existing local file,
 * falls back to the message data, and downloads an http source to the cache before playing it.
 * click stops whatever is playing and records the new message in mMessage, then play prepares and
 * starts; stop releases the player and clears the playing flag. A download result is ignored
 * unless mMessage is still the same message. The callback reports start, pause, completion and
 * failure.
 */
package com.alsalio.voice;

import android.app.Activity;
import android.media.MediaPlayer;

import com.alsalio.muchat.HttpCallBack;
import com.alsalio.muchat.HttpFacade;
import com.alsalio.muchat.bean.ChatMessage;

import java.io.File;

/**
 * Plays voice messages with MediaPlayer; a remote one is fetched to the cache first.
 */
public class RecordPlay implements RecordFilePlay {
    private final Activity mActivity;
    private MediaPlayer mPlayer;
    private ChatMessage mMessage;
    private RecordPlayCallback mCallback;

    public RecordPlay(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void click(final ChatMessage message, RecordPlayCallback callback) {
        mCallback = callback;
        // Tapping the message that is playing releases its player, so the next tap on it plays
        // again from the beginning.
        if (message == mMessage && message.isPlaying()) {
            stop();
            if (mCallback != null) mCallback.onPlayPause(message);
            return;
        }
        // The listener resets any other message's animation before the old player is released.
        if (mCallback != null) mCallback.endAnimation();
        stop();
        mMessage = message;
        String path = message.getLocalPath() != null && new File(message.getLocalPath()).exists()
                ? message.getLocalPath() : message.getMsgData();
        if (path != null && path.startsWith("http")) {
            // The cache name is the hex hash of the URL, so the same URL always maps to one file;
            // a hash of 255, for example, gives voice_ff.
            File cached = new File(mActivity.getCacheDir(), "voice_" + Integer.toHexString(path.hashCode()));
            if (!cached.exists()) {
                HttpFacade.getInstance().download(path, cached, null, new HttpCallBack() {
                    @Override
                    public void onSuccess(String file) {
                        // Playback is skipped if another message was tapped while this one was
                        // downloading.
                        if (mMessage == message) play(message, file);
                    }

                    @Override
                    public void onSuccessFail(String msg) {
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        if (mMessage == message && mCallback != null) mCallback.onPlayEnd(message);
                    }
                });
                // Playback continues from onSuccess once the download finishes.
                return;
            }
            path = cached.getAbsolutePath();
        }
        play(message, path);
    }

    private void play(final ChatMessage message, String path) {
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(path);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                    if (mCallback != null) mCallback.onPlayComplete(message);
                }
            });
            // prepare blocks the calling thread until the source is ready.
            mPlayer.prepare();
            mPlayer.start();
            message.setPlaying(true);
            if (mCallback != null) mCallback.onPlayStart(message);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during setup releases the player and reports onPlayEnd.
            stop();
            if (mCallback != null) mCallback.onPlayEnd(message);
        }
    }

    private void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mMessage != null) {
            mMessage.setPlaying(false);
        }
    }

    @Override
    public ChatMessage getPlayAduioMessage() {
        return mMessage;
    }

    @Override
    public String getMediaPath() {
        // This is msgData, not the local or cached path that was actually played.
        return mMessage == null ? null : mMessage.getMsgData();
    }

    @Override
    public void recycleCallback() {
        mCallback = null;
    }

    @Override
    public void recycleRes() {
        stop();
    }
}
