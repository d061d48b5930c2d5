package com.reactlibrary.yjp.voice;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.iflytek.cloud.Version;
import com.reactlibrary.yjp.voice.utils.SoundCtrol;
import com.reactlibrary.yjp.voice.utils.Util;

public class YjpComVoiceModule extends ReactContextBaseJavaModule {

  private final ReactApplicationContext reactContext;

  public YjpComVoiceModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @ReactMethod
  public void isSpeakChinese(Promise promise) {
    boolean isSpeakChinese ;
    //讯飞版本号有效且不是 4.6.1131.1199 时直接视为支持，否则再检查系统
    if (!TextUtils.isEmpty(Version.getVersion()) && !"4.6.1131.1199".equals(Version.getVersion())) {
      isSpeakChinese = true;
    } else {
      isSpeakChinese = Util.isSpeakChinese(getReactApplicationContext());
    }
    WritableMap writableMap = Arguments.createMap();
    writableMap.putBoolean("isSpeakChinese", isSpeakChinese);
    promise.resolve(writableMap);
  }

  @ReactMethod
  public void voicePrompt(boolean isChinese, String content) {
    SoundCtrol soundCtrol = new SoundCtrol();
    soundCtrol.playSound(reactContext, isChinese, content);
  }

  @ReactMethod
  public void goTo(String content){
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
    if(getCurrentActivity() != null){
      getCurrentActivity().startActivity(intent);
    }
  }

  @ReactMethod
  public void stopSpeak() {
    SoundCtrol soundCtrol = new SoundCtrol();
    soundCtrol.stopSpeak(reactContext);
  }

  @Override
  public String getName() {
    return "YjpComVoice";
  }
}
