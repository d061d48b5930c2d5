/*
 * Exposes device-ID lookups to JavaScript as the native module YjpComDeviceid. getDeviceId reads
 * the ID from DeviceIdUtil on the spot, and refreshDeviceId asks it to regenerate one and answers
 * later from a callback. Both resolve their promise with a map whose "result" key holds the ID.
 * Neither ever rejects: every failure path resolves with the string "2" instead, so callers must
 * test for that value.
 */
package com.reactlibrary.yjp.deviceid;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.mirito.deviceid2.lib.DeviceIdUtil;
import com.mirito.deviceid2.lib.IDeviceIdGenerater;
import com.mirito.deviceid2.lib.bean.DeviceId;
import com.selrara.ystorage.YStorage;

public class YjpComDeviceidModule extends ReactContextBaseJavaModule {

  private final ReactApplicationContext reactContext;

  public YjpComDeviceidModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    // JavaScript reaches the methods below through this name, so renaming it breaks every caller.
    return "YjpComDeviceid";
  }

  @ReactMethod
  public void getDeviceId(Promise promise){
    ReactApplicationContext context = getReactApplicationContext();
    String deviceId = "2";//2代表失败了
    if(context!=null){
      try {
        // Any Throwable from the lookup is caught and printed, so the "2" set above becomes the
        // result.
        deviceId = DeviceIdUtil.getDeviceId(context);
      }catch (Throwable throwable){
        throwable.printStackTrace();
      }
    }
    WritableMap writableMap = Arguments.createMap();
    writableMap.putString("result",deviceId);
    promise.resolve(writableMap);
  }

  @ReactMethod
  public void refreshDeviceId(ReadableMap map, final Promise promise){
    try {
      // The UA service is the stored auth base, without its trailing "/".
      String authUrl = YStorage.getString(getReactApplicationContext(), "AuthUrl");
      if (authUrl != null) {
        DeviceIdUtil.setUaUrl(getReactApplicationContext(), authUrl.endsWith("/") ? authUrl.substring(0, authUrl.length() - 1) : authUrl);
      }
      // The promise is resolved from this callback rather than here. A null DeviceId in the
      // callback also yields "2".
      DeviceIdUtil.refreshDeviceId(getCurrentActivity(), new IDeviceIdGenerater.IDeviceIDResult() {
        @Override
        public void onResult(DeviceId deviceId) {
          String did = "2";//2代表失败了
          if(deviceId!=null){
            did = deviceId.getDeviceId();
          }
          WritableMap writableMap = Arguments.createMap();
          writableMap.putString("result",did);
          promise.resolve(writableMap);
        }
      });
    }catch (Throwable throwable){
      // An exception while reading storage or starting the refresh resolves with "2" directly,
      // keeping the contract that this method never rejects.
      throwable.printStackTrace();
      WritableMap writableMap = Arguments.createMap();
      writableMap.putString("result","2");
      promise.resolve(writableMap);
    }
  }
}
