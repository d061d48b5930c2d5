/*
 * Keeps one shared Android TextToSpeech engine set to Chinese and offers simple speak and stop
 * calls on it. getInstance(Context) builds the engine lazily and later callers reuse it, including
 * getInstance() with no argument. destroy() shuts the engine down and clears the shared reference.
 * Engine setup finishes asynchronously in the init listener, where the China locale is applied.
 */
package com.reactlibrary.yjp.voice.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class ChineseToSpeech {
    /**
     * volatile so the double-checked creation in getInstance hands a fully built object to other
     * threads.
     */
    private static volatile ChineseToSpeech instance;
    private TextToSpeech textToSpeech;


    public ChineseToSpeech(Context context) {
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    try {
                        int result = textToSpeech.setLanguage(Locale.CHINA);
                        // A missing or unsupported language is only logged; the engine stays in
                        // place and speech() still calls speak on it.
                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Log.d("@@", "不支持朗读功能");
                        }
                    } catch (Exception e) {
                        Log.e("ChineseToSpeech", "onInit: " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 获取 ChineseToSpeech
     *
     * @param context 上下文
     */
    public static ChineseToSpeech getInstance(Context context) {
        if (instance == null) {
            synchronized (ChineseToSpeech.class) {
                if (instance == null) {
                    // The application context is passed instead of the caller's, so the long-lived
                    // singleton does not keep an Activity reachable.
                    instance = new ChineseToSpeech(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 获取 ChineseToSpeech
     */
    public static ChineseToSpeech getInstance() {
        // Returns null until getInstance(Context) has run, and again after destroy().
        return instance;
    }


    /**
     * 获取 TextToSpeech 实例对象
     */
    public TextToSpeech getTextToSpeech() {
        return textToSpeech;
    }

    /**
     * 朗读文字
     *
     * @param content
     */
    public void speech(String content) {
        // Uses normal pitch 1.0 with a faster rate of 1.4.
        speech(content, 1.0f, 1.4f);
    }

    /**
     * 朗读文字
     *
     * @param content
     * @param pitch     音调: 默认是 1.0F ，值越大，音调越高
     * @param speedRate 语速：默认是 1.0F ，值越大，语速越快
     */
    public void speech(String content, float pitch, float speedRate) {
        if (textToSpeech != null) {
            textToSpeech.setPitch(pitch);
            textToSpeech.setSpeechRate(speedRate);
            // QUEUE_FLUSH drops anything still queued or playing, so each call interrupts the
            // previous prompt.
            textToSpeech.speak(content, TextToSpeech.QUEUE_FLUSH, null);
        } else {
            Log.d("@@", "textToSpeech is null");
        }
    }


    /**
     * 朗读文字
     *
     * @param content
     * @param speedRate 语速：默认是 1.0F ，值越大，语速越快
     */
    public void speech(String content, float speedRate) {
        speech(content, 1.0F, speedRate);
    }

    /**
     * 停止朗读
     */
    public void stop() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    /**
     * 释放内存
     */
    public void destroy() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            // Resetting the shared reference makes the next getInstance(Context) build a new
            // engine instead of returning this shut-down one.
            instance = null;
        }
    }


}
