package com.selrara.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.text.TextUtils;

/**
 * 按系统铃声模式播放提示音、震动或语音
 */
public class SoundCtrol {
    private int MUTE; // 静音模式
    private int VIBRATE; // 震动模式
    private int SOUND; // 铃声模式

    private Vibrator mVibrator;

    public SoundCtrol() {
        MUTE = 0;
        VIBRATE = 1;
        SOUND = 2;
    }

    /**
     * type is a RingtoneManager TYPE_* value used to look up the default sound. The silent ringer
     * mode does nothing.
     */
    public void playSound(Context context, int type) {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();

        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                // 震动
                mVibrator.vibrate(new long[]{100, 0, 100, 500}, -1);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                // getRingtone returns null when no default sound can be found; then nothing plays.
                Ringtone notification = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(type));
                if (notification != null) notification.play();
                break;
            default:

                break;
        }
    }

    /**
     * In normal ringer mode, "warn", "fail" and "success" play the notification sound; any other
     * non-empty text is spoken through TTS, and empty text plays nothing.
     */
    public void playSound(Context context, boolean isNeedVibrator, String text) {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);

        int ringerMode = audioManager.getRingerMode();

        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                // 震动
                mVibrator.vibrate(new long[]{100, 0, 100, 500}, -1);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                //是否是通知震动
                if (isNeedVibrator) mVibrator.vibrate(new long[]{100, 0, 100, 500}, -1);
                if (!TextUtils.isEmpty(text)) {
                    if ("warn".equals(text)
                            || "fail".equals(text)
                            || "success".equals(text)) {
                        Ringtone notification = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        if (notification != null) notification.play();
                        // Leaves the switch at once, so the listed keywords are never spoken.
                        break;
                    } else {
                        SystemSpeech.getInstance(context).speech(text);
                    }
                }

                break;
            default:

                break;
        }
    }

    //暂停语音播放
    public void stopSpeak(Context context) {
        // getInstance(context) creates the engine if none exists, so this check always passes;
        // destroy() also clears the singleton, so the next prompt makes a new engine.
        if (SystemSpeech.getInstance(context) != null)
            SystemSpeech.getInstance(context).destroy();
    }
}
