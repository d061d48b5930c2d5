// Stands in for the iFlytek speech SDK's synthesizer (not served; no engine here): made only after
// SpeechUtility.createUtility, it keeps its parameters and the text it is asked to speak, begins at once
// and completes on the main looper unless stopped first.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private static SpeechSynthesizer synthesizer;
    private Handler handler;
    private final Map<String, String> params = new HashMap<>();
    private Map<String, String> spokenParams = new HashMap<>();
    private String text;
    private Runnable completion;

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        if (synthesizer == null) {
            synthesizer = new SpeechSynthesizer();
        }
        if (listener != null) {
            listener.onInit(ErrorCode.SUCCESS);
        }
        return synthesizer;
    }

    public static SpeechSynthesizer getSynthesizer() {
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return spokenParams.get(key);
    }

    /**
     * No audio is made: onSpeakBegin runs at once on the caller's thread, and onCompleted(null)
     * follows on the main looper with no buffer or progress callbacks between.
     */
    public int startSpeaking(String text, SynthesizerListener listener) {
        stopSpeaking();
        this.text = text;
        spokenParams = new HashMap<>(params);
        listener.onSpeakBegin();
        handler = new Handler(Looper.getMainLooper());
        completion = () -> {
            completion = null;
            listener.onCompleted(null);
        };
        handler.post(completion);
        return ErrorCode.SUCCESS;
    }

    public String getText() {
        return text;
    }

    public boolean isSpeaking() {
        return completion != null;
    }

    public void stopSpeaking() {
        if (completion != null) {
            handler.removeCallbacks(completion);
            completion = null;
        }
    }

    public boolean destroy() {
        stopSpeaking();
        synchronized (SpeechSynthesizer.class) {
            synthesizer = null;
        }
        return true;
    }
}
