/*
 * Uploads a local file through a UFile upload presenter and settles a JavaScript promise with the
 * resulting URL. Both bridge methods share one private routine and differ only in the shape of the
 * result. That routine reads optional string fields from the input map, turns a file URI into a
 * plain path and builds a configured presenter. The completion listener then resolves or rejects
 * the promise.
 */
package com.reactlibrary.ufile;

import android.text.TextUtils;
import android.util.Log;

import cn.ucloud.ufilesdk.UFileRequest;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.GsonBuilder;
import com.mirito.ufileupload.UFileUploadPresenter;

import java.io.File;

public class YjpComUploadUfileModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;
    public YjpComUploadUfileModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void uploadUfile(ReadableMap inputData, final Promise promise) {
        uploadImg(inputData, promise, false);
    }

    @ReactMethod
    public void uploadUfileNew(ReadableMap inputData, final Promise promise) {
        uploadImg(inputData, promise, true);
    }

    /**
     * The isNew flag picks the result shape: true gives the keys url and urlWithSignature, false
     * gives a single key named result.
     */
    private void uploadImg(final ReadableMap inputData, final Promise promise, final boolean isNew) {

        // Any missing key falls back to an empty string, so every later builder call receives a
        // non-null value.
        String imgUrl = inputData.hasKey("imgUrl") ? inputData.getString("imgUrl") : "";
        String ucloudUrl = inputData.hasKey("ucloudUrl") ? inputData.getString("ucloudUrl") : "";
        String token = inputData.hasKey("token") ? inputData.getString("token") : "";
        String version = inputData.hasKey("version") ? inputData.getString("version") : "";
        String bucketName = inputData.hasKey("bucketName") ? inputData.getString("bucketName") : "";

        String filePath = !TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("file://") ? imgUrl.replace("file://", "") : imgUrl;

        new UFileUploadPresenter.Builder()
            .mContext(reactContext)
            .mGson(new GsonBuilder().disableHtmlEscaping().create())
            .mToken(token)
            .mAppVersion(version)
            .mUFileAuthorizationUrl(ucloudUrl)
            .mFileType(0)
            .mBucketName(bucketName)
            .addHeader("versioncode", version)
            .addHeader("platform", "1")
            .onUFileUploadCompleteListener(new UFileUploadPresenter.OnUFileUploadCompleteListener() {
                @Override
                public void onUFileUploadComplete(boolean isSuccess, UFileRequest uFileRequest, String failMsg) {
                    Log.d("uploadUfile", "uploadSuccess:" + isSuccess + "---failMsg：" + failMsg);
                    // Success also needs a non-null request and a non-empty file URL. Without them
                    // the promise is rejected with failMsg, even when isSuccess is true.
                    if (isSuccess && uFileRequest != null && !TextUtils.isEmpty(uFileRequest.getFileUrl())) {
                        WritableMap map = Arguments.createMap();
                        if (isNew) {
                            String signUrl = uFileRequest.getUrlWithSignature();
                            map.putString("url", uFileRequest.getFileUrl());
                            // When no signed URL comes back, the plain file URL is used instead,
                            // so urlWithSignature is never empty on success.
                            map.putString("urlWithSignature", TextUtils.isEmpty(signUrl) ? uFileRequest.getFileUrl() : signUrl);
                        } else {
                            map.putString("result", uFileRequest.getFileUrl());
                        }
                        promise.resolve(map);
                    } else {
                        promise.reject(failMsg);
                    }
                }
            })
            .build()
            .uploadFile(new File(filePath),false);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this name.
        return "YjpComUploadUfile";
    }
}
