/*
 * Plays a short bundled beep at low volume and vibrates for 200 ms on request, on behalf of one
 * Activity. The constructor calls updatePrefs, which turns the beep off when the ringer is not in
 * normal mode and otherwise builds and prepares one MediaPlayer that later calls reuse. A media
 * error either finishes the Activity or rebuilds the player through close and updatePrefs, and
 * every method touching the player is synchronized on the instance.
 */
package com.selrara.yutil;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import com.selrara.reactlibrary.R;

import java.io.Closeable;
import java.io.IOException;

/**
 * 描述：提示音
 */
public class BeepManager implements MediaPlayer.OnErrorListener, Closeable {
    private static final String TAG = BeepManager.class.getSimpleName();

    /**
     * Applied to both channels as a fraction of the stream's full level, on the 0.0 to 1.0 scale.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;

    public BeepManager(Activity activity) {
        this.playBeep = true;
        this.vibrate = true;
        this.activity = activity;
        this.mediaPlayer = null;
        updatePrefs();
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    /**
     * Only the flag changes; turning the beep on here builds no player until updatePrefs runs
     * again.
     */
    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public synchronized void updatePrefs() {
        // Can clear playBeep for good: once silent or vibrate ringer mode sets it false, only
        // setPlayBeep turns it back on.
        shouldBeep(activity);
        if (this.playBeep && this.mediaPlayer == null) {
            // play on the music stream
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            this.mediaPlayer = buildMediaPlayer(activity);
        }
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // Runs whenever vibrate is true, regardless of ringer mode or whether a player exists.
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    // turns the beep off when the ringer is not in normal mode
    private boolean shouldBeep(Context context) {
        if (playBeep) {
            AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                playBeep = false;
            }
        }
        return playBeep;
    }

    private MediaPlayer buildMediaPlayer(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Try-with-resources closes the descriptor after prepare returns; MediaPlayer allows that
        // once setDataSource has returned.
        try (AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.delivery_beep)) {
            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(false);
            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            mediaPlayer.prepare();
        } catch (IOException ioe) {
            Log.d(TAG, "buildMediaPlayer: " + ioe);
            // The half-built player is released and null returned, so playBeepSoundAndVibrate only
            // vibrates; the next updatePrefs call tries to build it again.
            mediaPlayer.release();
            return null;
        }
        return mediaPlayer;
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            // the media server died, so finish
            activity.finish();
        } else {
            // possibly media player error, so release and recreate
            close();
            updatePrefs();
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call an
        // OnCompletionListener.
        return true;
    }

    @Override
    public synchronized void close() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
