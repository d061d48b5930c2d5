/*
 * Sets up the OCR SDK through a lazily created singleton. initOCR requests an access token with
 * the given API key and secret key. Only when that request succeeds does it call initLicense,
 * which passes the SDK's license to CameraNativeHelper to start local quality control. Failures at
 * either step are only logged and never reported back to the caller.
 */
package com.teldalia.bdocr;

import android.content.Context;
import android.util.Log;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.camera.CameraNativeHelper;

/**
 * 百度OCR管理器
 */

public class OCRManager {

    /**
     * Volatile so that double-checked locking never publishes a partly constructed instance to
     * another thread.
     */
    private static volatile OCRManager instance;

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static OCRManager getInstance(){
        if (instance == null) {
            synchronized (OCRManager.class) {
                if (instance == null) {
                    instance = new OCRManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化OCR
     * @param context 上下文
     * @param apikey API Key
     * @param scretkey Secret Key
     */
    public void initOCR(final Context context,String apikey,String scretkey){

        OCR.getInstance(context).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                // Local quality control is started only after a successful token request, never on
                // the error path.
                initLicense(context);
                String token = accessToken.toString();
                Log.d("OCRManager", "onResult: "+token);
            }

            @Override
            public void onError(OCRError ocrError) {
                // The error is only logged, so a caller has no way to learn that initialisation
                // failed.
                ocrError.printStackTrace();
                Log.e("OCRManager", "initOCR--onError: "+ocrError.getMessage() );
            }
        },context,apikey,scretkey);
    }

    /**
     * 本地质量控制
     *
     */
    private void initLicense(Context context) {
        CameraNativeHelper.init(context, OCR.getInstance(context).getLicense(),
                new CameraNativeHelper.CameraNativeInitCallback() {
                    @Override
                    public void onError(int errorCode, Throwable e) {
                        String msg;
                        // Known codes get a readable message; any other code is logged as its
                        // plain number.
                        switch (errorCode) {
                            case 10:
                                msg = "加载so失败，请确保apk中存在ui部分的so";
                                break;
                            case 11:
                                msg = "授权本地质量控制token获取失败";
                                break;
                            case 12:
                                msg = "本地质量控制";
                                break;
                            default:
                                msg = String.valueOf(errorCode);
                        }
                        Log.e("OCRManager", "initLicense--onError: "+msg );
                    }
                });
    }
}
