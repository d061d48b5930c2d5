/*
 * Starts both speech back ends: the shared ChineseToSpeech engine, and the iFlytek SpeechUtility
 * that TtsSpeechUtils needs before its synthesizer can be created.
 */
package com.reactlibrary.yjp.voice.utils;

import android.content.Context;
import android.util.Log;

import com.iflytek.cloud.SpeechUtility;

public class VoiceManager {

    public static final String app_id = "YOUR_APP_ID";
    private static VoiceManager instance;

    public static VoiceManager getInstance() {
        if (instance == null) {
            synchronized (VoiceManager.class) {
                instance = new VoiceManager();
            }
        }
        return instance;
    }


    /**
     * The id is passed as appid=<id>; the overload below does the same with the app_id constant.
     */
    public void initialization(Context context, String appid) {
        //初始化语音
        ChineseToSpeech.getInstance(context);
        //讯飞语音初始化
        SpeechUtility.createUtility(context, "appid=" + appid);
        Log.d("@@@", "initialization:  语音库初始化");

    }

    public void initialization(Context context) {
        //初始化语音
        ChineseToSpeech.getInstance(context);
        //讯飞语音初始化
        SpeechUtility.createUtility(context, "appid=" + app_id);
        Log.d("@@@", "initialization:  语音库初始化");

    }

}
