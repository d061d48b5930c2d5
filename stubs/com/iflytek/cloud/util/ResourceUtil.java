// Stands in for the iFlytek speech SDK's resource paths (not served): where a voice resource is found.
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {
    public static final String TTS_RES_PATH = "tts_res_path";

    public enum RESOURCE_TYPE { assets, res, path }

    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return type == RESOURCE_TYPE.assets ? "file:///android_asset/" + path : path;
    }
}
