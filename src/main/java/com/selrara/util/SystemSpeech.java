/*
 * Keeps one TextToSpeech engine for the process, created on the first getInstance(Context) call
 * from the application context. Double-checked locking on the volatile instance field ensures only
 * one engine is built. The engine starts asynchronously, and onInit selects Chinese and logs when
 * that language is unavailable. Every speech overload sets pitch and rate, then speaks with
 * QUEUE_FLUSH. destroy shuts the engine down and clears the singleton so the next call builds a
 * new one.
 */
package com.selrara.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

/**
 * 基于系统 TextToSpeech 的语音播报单例
 */
public class SystemSpeech {
    private TextToSpeech textToSpeech;
    private volatile static SystemSpeech instance;

    public SystemSpeech(Context context) {
        super();
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = textToSpeech.setLanguage(Locale.CHINA);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.d("@@", "不支持朗读功能");
                    }
                }
            }
        });
    }

    public static SystemSpeech getInstance(Context context) {

        if (instance == null) {
            synchronized (SystemSpeech.class) {
                if (instance == null) {
                    //通过context.getApplicationContext()获取的是应用全局的上下文
                    instance = new SystemSpeech(context.getApplicationContext());
                }

            }
        }
        return instance;
    }

    public static SystemSpeech getInstance() {
        // Returns null until getInstance(Context) has run, and again after destroy.
        return instance;

    }

    public TextToSpeech getTextToSpeech() {
        return textToSpeech;
    }

    public void speech(String content) {
        // Defaults are normal pitch 1 and a faster rate of 1.4.
        speech(content, 1, 1.4f);
    }

    public void speech(String content, float pitch, float rate) {
        if (textToSpeech != null) {
            textToSpeech.setPitch(pitch);
            textToSpeech.setSpeechRate(rate);
            // QUEUE_FLUSH drops whatever is still queued or playing before speaking content.
            textToSpeech.speak(content, TextToSpeech.QUEUE_FLUSH, null);
        } else {
            Log.d("@@", "textToSpeech is null");
        }
    }

    public void speech(String content, float rate) {
        speech(content, 1, rate);
    }

    public void stop() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    public void destroy() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            // Clearing the singleton makes the next getInstance(context) create a fresh engine.
            instance = null;
        }
    }

}
