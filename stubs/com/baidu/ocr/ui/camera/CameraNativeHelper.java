// Stands in for the OCR SDK's on-device camera quality check, a native library that can't run here: it
// only reports a missing licence.
package com.baidu.ocr.ui.camera;

import android.content.Context;
import android.text.TextUtils;

public class CameraNativeHelper {

    public interface CameraNativeInitCallback {
        void onError(int errorCode, Throwable e);
    }

    public static void init(Context context, String license, CameraNativeInitCallback callback) {
        if (TextUtils.isEmpty(license) && callback != null) {
            callback.onError(11, new IllegalStateException("no licence"));
        }
    }
}
