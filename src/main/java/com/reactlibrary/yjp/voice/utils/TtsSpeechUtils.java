/*
 * Speaks text through the iFlytek SpeechSynthesizer. By default it uses the offline engine with
 * voice data read from the app's assets, unless the engine type is switched to cloud. The
 * synthesizer is created once in the constructor. Every onSpeech call rewrites all synthesis
 * parameters through setParam before it starts, so changes to the engine type or voice fields take
 * effect on the next call. Init, playback and error events are only written to the log through
 * showTip, and failures never reach the caller.
 */
package com.reactlibrary.yjp.voice.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.util.ResourceUtil;

public class TtsSpeechUtils {
    private static String TAG = TtsSpeechUtils.class.getSimpleName();

    /**
     * Voice name used only when the engine type is cloud.
     */
    private String voicer = "xiaoyan";     // 默认发音人

    private SpeechSynthesizer mTts;         // 语音合成对象

    /**
     * Local by default. setmEngineType can change it, and setParam treats any value other than
     * SpeechConstant.TYPE_CLOUD as local.
     */
    private String mEngineType = SpeechConstant.TYPE_LOCAL;   // 引擎类型
    private Context context;

    /**
     * Names both the local voice and its asset file, tts/<voicerLocal>.jet, so changing it needs a
     * matching file in assets.
     */
    public String voicerLocal = "xiaoyan";    // 默认本地发音人

    public TtsSpeechUtils(Context context) {
        this.context = context;


        // 初始化合成对象
        mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);


    }

    public void onSpeech(String text) {

        // Every speak request is refused, with only a log line, while the synthesizer is absent.
        if (mTts == null) {
            showTip("创建对象失败，请确认 libmsc.so 放置正确，且有调用 createUtility 进行初始化");
            return;
        }
        // Parameters are reapplied on each call because setParam begins by clearing all earlier
        // ones.
        setParam();
        int code = mTts.startSpeaking(text, mTtsListener);
        // A failure code from startSpeaking is only logged; onSpeech returns normally either way.
        if (code != ErrorCode.SUCCESS) {
            showTip("语音合成失败,错误码: " + code);
        }
    }

    /**
     * 初始化监听器。
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "InitListener init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败,错误码：" + code);
            }
        }
    };

    /**
     * 合成回调监听。
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

        }

        @Override
        public void onSpeakBegin() {
            showTip("开始播放");
        }

        @Override
        public void onSpeakPaused() {
            showTip("暂停播放");
        }

        @Override
        public void onSpeakProgress(int percent, int startPos, int endPos) {
            // 合成进度
        }

        @Override
        public void onSpeakResumed() {
            showTip("继续播放");
        }


        @Override
        public void onCompleted(SpeechError error) {
            // A null error means playback ran to the end; otherwise the error's description is
            // logged.
            if (error == null) {
                showTip("播放完成");
            } else if (error != null) {
                showTip(error.getPlainDescription(true));
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

        }
    };

    private void showTip(final String tip) {
        Log.d(TAG, tip);
    }

    /**
     * 参数设置
     */
    private void setParam() {
        // 清空参数
        mTts.setParameter(SpeechConstant.PARAMS, null);
        // 根据合成引擎设置相应参数
        if (mEngineType.equals(SpeechConstant.TYPE_CLOUD)) {
            mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
            // 设置在线合成发音人
            mTts.setParameter(SpeechConstant.VOICE_NAME, voicer);
        } else {
            // The local engine needs the resource path for the common data plus the voice data,
            // which getResourcePath builds.
            mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_LOCAL);
            // 设置本地合成发音人
            mTts.setParameter(ResourceUtil.TTS_RES_PATH, getResourcePath());
            mTts.setParameter(SpeechConstant.VOICE_NAME, voicerLocal);
        }
        //设置合成语速
        mTts.setParameter(SpeechConstant.SPEED, "50");
        //设置合成音调
        mTts.setParameter(SpeechConstant.PITCH, "50");
        //设置合成音量
        mTts.setParameter(SpeechConstant.VOLUME, "50");

        //设置播放器音频流类型
        mTts.setParameter(SpeechConstant.STREAM_TYPE, "3");
        // 设置播放合成音频打断音乐播放
        mTts.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "true");

        // 设置音频保存路径
        mTts.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // Each synthesis is written as WAV to the same file path under external storage.
        mTts.setParameter(SpeechConstant.TTS_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/tts.wav");
    }


    //获取发音人资源路径
    private String getResourcePath() {
        // Builds two asset paths joined by a semicolon; with voicerLocal set to xiaoyan, the
        // second points at tts/xiaoyan.jet.
        StringBuffer tempBuffer = new StringBuffer();
        //合成通用资源
        tempBuffer.append(ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.assets, "tts/common.jet"));
        tempBuffer.append(";");
        //发音人资源
        tempBuffer.append(ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.assets, "tts/" + voicerLocal + ".jet"));
        return tempBuffer.toString();
    }


    public void setmEngineType(String mEngineType) {
        this.mEngineType = mEngineType;
    }

    public void onStopSpeaking() {
        if (mTts != null) {
            // Stops playback but keeps the synthesizer, so onSpeech can be called again.
            mTts.stopSpeaking();
        }
    }

    public void onDestroy() {
        if (null != mTts) {
            mTts.stopSpeaking();
            // 退出时释放连接
            mTts.destroy();
        }
    }


}
