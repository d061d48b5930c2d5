/*
 * Plays a short prompt that follows the phone's ringer mode: nothing when silent, a vibration in
 * vibrate mode, and speech or a chime when ringing is on. Speech goes through the shared
 * ChineseToSpeech engine when Util reports that Chinese is available. Otherwise it goes through a
 * new TtsSpeechUtils, and the last one is kept so stopSpeak can halt it. Checking for Chinese
 * support creates the shared engine if it does not exist yet.
 */
package com.reactlibrary.yjp.voice.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

public class SoundCtrol {
    private ChineseToSpeech chineseToSpeech;
    private TtsSpeechUtils mTtsSpeechUtils;
    private Vibrator mVibrator;
    /**
     * The ringer modes the prompt follows.
     */
    private int MUTE = AudioManager.RINGER_MODE_SILENT;
    private int VIBRATE = AudioManager.RINGER_MODE_VIBRATE;
    private int SOUND = AudioManager.RINGER_MODE_NORMAL;

    /**
     * 播放提示
     *
     * @param context
     */
    public void playSound(Context context, String text) {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        // Ringer modes other than the three compared here fall through and give no prompt.
        if (ringerMode == MUTE) {
            //静音模式不做处理
        } else if (ringerMode == VIBRATE) {
            //振动模式 等待0.2秒后振动0.5秒
            mVibrator.vibrate(new long[]{100, 0, 100, 500}, -1);
        } else if (ringerMode == SOUND) {
            //系统语音播报
            if (Util.isSpeakChinese(context)) {
                chineseToSpeech = ChineseToSpeech.getInstance(context);
                chineseToSpeech.speech(text);
            } else {
                //TTS语音播报
                mTtsSpeechUtils = new TtsSpeechUtils(context);
                // A new synthesizer is made on every call and replaces the one in the field, so
                // stopSpeak can only stop the latest.
                mTtsSpeechUtils.onSpeech(text);
            }


        }
    }

    /**
     * 播放提示
     *
     * @param context
     */
    public void playSound(Context context, boolean isVibrator, String text) {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if (ringerMode == MUTE) {
            //静音模式不做处理
        } else if (ringerMode == VIBRATE) {
            //振动模式 等待0.2秒后振动0.5秒
            mVibrator.vibrate(new long[]{100, 0, 100, 500}, -1);
        } else if (ringerMode == SOUND) {
            // In normal ringing mode the vibration is added to the sound only when the caller asks
            // for it.
            if (isVibrator) {
                // The pattern lists off and on times in milliseconds: 100 off, 0 on, 100 off, 500
                // on. The -1 plays it once without repeating.
                mVibrator.vibrate(new long[]{100, 0, 100, 500}, -1);
            }
            // Null or empty text skips the sound, leaving at most the vibration.
            if (!TextUtils.isEmpty(text)) {
                // These three keywords play the system default notification sound instead of being
                // read aloud.
                if ("warn".equals(text) || "fail".equals(text) || "success".equals(text)) {
                    //播放系统通知提示音
                    Uri systemDefultNotification = RingtoneManager.getDefaultUri
                            (RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone ringtone = RingtoneManager.getRingtone(context, systemDefultNotification);
                    // getRingtone can return null, so play is only called on a real ringtone.
                    if (ringtone != null) ringtone.play();
                } else {
                    //系统语音播报
                    if (Util.isSpeakChinese(context)) {
                        chineseToSpeech = ChineseToSpeech.getInstance(context);
                        chineseToSpeech.speech(text);
                    } else {
                        //TTS语音播报
                        mTtsSpeechUtils = new TtsSpeechUtils(context);
                        mTtsSpeechUtils.onSpeech(text);
                    }

                }
            }

        }
    }

    /**
     * 中断语音播报
     *
     * @param context
     */
    public void stopSpeak(Context context) {
        //系统语音播报
        if (Util.isSpeakChinese(context)) {
            // isSpeakChinese above already called getInstance(context), so the shared engine
            // exists by this point.
            chineseToSpeech = ChineseToSpeech.getInstance();
            if (chineseToSpeech != null) {
                chineseToSpeech.stop();
            }
        } else {
            //TTS语音播报
            if (mTtsSpeechUtils == null) {
                // Only a synthesizer created by this object's playSound can have a prompt to stop;
                // a fresh one made here has not spoken yet.
                mTtsSpeechUtils = new TtsSpeechUtils(context);
            }
            mTtsSpeechUtils.onStopSpeaking();
        }

    }

}
