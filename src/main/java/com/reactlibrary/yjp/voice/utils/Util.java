/*
 * Reports whether the shared Chinese engine accepts the China locale, creating that engine on
 * first use.
 */
package com.reactlibrary.yjp.voice.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class Util {

    /**
     * 获取手机是否支持中文TTS
     *
     * @param content
     * @return true 支持 ，false 不支持
     */
    public static boolean isSpeakChinese(Context content) {
        int result = ChineseToSpeech.getInstance(content).getTextToSpeech().setLanguage(Locale.CHINA);
        // Every other setLanguage result, including the success codes, counts as supported.
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            return false;
        }
        return true;
    }

}
