/*
 * Exposes YStorage to JavaScript as the native module "YStorageModule". save and get use the
 * default preferences file and branch on the JS value's type. saveConfig and getConfig accept
 * strings only and use the file named by Constants.CONFIG_SPNAME. Each getter resolves its promise
 * with a map whose single key "result" holds the value or null.
 */
package com.selrara.ystorage;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.selrara.yhttp.Constants;

public class YStorageModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "YStorageModule";

    public YStorageModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void save(ReadableMap readableMap) {
        if (getReactApplicationContext() == null) return;
        String key = readableMap.getString("key");
        ReadableType readableType = readableMap.getType("value");
        if (readableType == ReadableType.String) {
            YStorage.saveString(getReactApplicationContext(), key, readableMap.getString("value"));
        } else if (readableType == ReadableType.Number) {
            // Numbers are read with getInt and stored as integer text.
            YStorage.saveInt(getReactApplicationContext(), key, readableMap.getInt("value"));
        } else if (readableType == ReadableType.Boolean) {
            YStorage.saveBoolean(getReactApplicationContext(), key, readableMap.getBoolean("value"));
        } else if (readableType == ReadableType.Map) {
            Gson gson = new Gson();
            // Objects become a HashMap and are saved as one JSON string, so get returns that
            // string, not an object.
            YStorage.saveString(getReactApplicationContext(), key, gson.toJson(readableMap.getMap("value").toHashMap()));
        } else {
            // Any other type, such as Array or Null, throws instead of saving.
            throw new UnsupportedOperationException("暂时不支持存储此种数据类型");
        }
    }

    @ReactMethod
    public void get(String key, Promise promise) {
        WritableMap params = Arguments.createMap();
        if (getReactApplicationContext() == null) {
            params.putNull("result");
        } else if (YStorage.getString(getReactApplicationContext(), key) != null) {
            params.putString("result", YStorage.getString(getReactApplicationContext(), key));
        } else if (YStorage.getInt(getReactApplicationContext(), key) != 0) {
            params.putInt("result", YStorage.getInt(getReactApplicationContext(), key));
        } else if (YStorage.getBoolean(getReactApplicationContext(), key)) {
            params.putBoolean("result", YStorage.getBoolean(getReactApplicationContext(), key));
        } else {
            // A missing or empty key resolves as {result: null}.
            params.putNull("result");
        }
        promise.resolve(params);
    }

    @ReactMethod
    public void saveConfig(ReadableMap readableMap) {
        if (getReactApplicationContext() == null) return;
        String key = readableMap.getString("key");
        ReadableType readableType = readableMap.getType("value");
        if (readableType == ReadableType.String) {
            // saveString drops empty strings, so they never reach the config file.
            YStorage.saveString(getReactApplicationContext(), key, readableMap.getString("value"), Constants.CONFIG_SPNAME);
        } else {
            throw new UnsupportedOperationException("暂时不支持存储此种数据类型");
        }
    }

    @ReactMethod
    public void getConfig(String key, Promise promise) {
        WritableMap params = Arguments.createMap();
        if (getReactApplicationContext() == null) {
            params.putNull("result");
        } else if (YStorage.getString(getReactApplicationContext(), key, Constants.CONFIG_SPNAME) != null) {
            // The value is read twice, once for the test and once for the result.
            params.putString("result", YStorage.getString(getReactApplicationContext(), key, Constants.CONFIG_SPNAME));
        } else {
            params.putNull("result");
        }
        promise.resolve(params);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
