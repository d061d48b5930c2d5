/*
 * Exposes OCR recognition to JavaScript through the React Native bridge: each detect method passes
 * the incoming file path through getImgPath, hands it to one RecognizeService call with a
 * listener, and settles the caller's Promise from that listener. Credentials go once through
 * authOcr to OCRManager, and onDestroy releases the OCR instance obtained from the same React
 * context. Every callback, success or error, resolves the promise with a map holding a single
 * "result" string, so JavaScript tells outcomes apart by inspecting that string rather than by
 * rejection. The two ID-card methods share one service call and differ only in the side string.
 */
package com.reactlibrary.bdocr;

import android.text.TextUtils;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.exception.OCRError;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.teldalia.bdocr.OCRManager;
import com.teldalia.bdocr.RecognizeService;

public class YjpComOcrBaiduModule extends ReactContextBaseJavaModule {
    /**
     * Bridge name that JavaScript looks the module up by; getName returns it, so changing it
     * changes the key under which the module appears on the JS side.
     */
    public static final String MODULE_NAME = "YjpComOcrBaiduModule";
    /**
     * Kept for the recognition and release calls, which all take this context rather than an
     * Activity.
     */
    private ReactApplicationContext reactContext;

    public YjpComOcrBaiduModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void authOcr(String apiKey,String secretKey){
        OCRManager.getInstance().initOCR(reactContext,apiKey,secretKey);
    }

    @ReactMethod
    public void detectTextBasicFromImage(String filePath, ReadableMap params,final Promise promise) {
        RecognizeService.recGeneralBasic(reactContext, getImgPath(filePath), new RecognizeService.ServiceListener() {
            @Override
            public void onResult(String result) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("result",result);
                promise.resolve(writableMap);
            }

            @Override
            public void onError(OCRError error) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("result",error.getMessage());
                promise.resolve(writableMap);
            }
        });
    }

    @ReactMethod
    public void detectTextAccurateBasicFromImage(String filePath, ReadableMap params,final Promise promise){
        RecognizeService.recAccurateBasic(reactContext, getImgPath(filePath), new RecognizeService.ServiceListener() {
            @Override
            public void onResult(String result) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("result",result);
                promise.resolve(writableMap);
            }

            @Override
            public void onError(OCRError error) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("result",error.getMessage());
                promise.resolve(writableMap);
            }
        });
    }

    @ReactMethod
    public void detectIdCardFrontFromImage(String filePath, ReadableMap options,final Promise promise){
        // Quality falls back to 0 when options is null or lacks "imageQuality"; for example
        // {imageQuality: 80} passes 80, while {} or null passes 0.
        int imageQuality=0;
        if(options!=null&&options.hasKey("imageQuality")){
            imageQuality=options.getInt("imageQuality");

        }
        // The literal "front" selects the card side; detectIdCardBackFromImage makes the identical
        // call with "back".
        RecognizeService.recognizeIDCard(reactContext, getImgPath(filePath), "front",imageQuality, new RecognizeService.ServiceListener() {
            @Override
            public void onResult(String result) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("result",result);
                promise.resolve(writableMap);
            }

            @Override
            public void onError(OCRError error) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("result",error.getMessage());
                promise.resolve(writableMap);
            }
        });
    }

    @ReactMethod
    public void detectIdCardBackFromImage(String filePath, ReadableMap options,final Promise promise){
        int imageQuality=0;
        if(options!=null&&options.hasKey("imageQuality")){
            imageQuality=options.getInt("imageQuality");

        }
        RecognizeService.recognizeIDCard(reactContext, getImgPath(filePath), "back",imageQuality, new RecognizeService.ServiceListener() {
            @Override
            public void onResult(String result) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("result",result);
                promise.resolve(writableMap);
            }

            @Override
            public void onError(OCRError error) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("result",error.getMessage());
                promise.resolve(writableMap);
            }
        });
    }

    @ReactMethod
    public void detectBankCardFromImage(String filePath, ReadableMap params,final Promise promise){
        RecognizeService.recBankCard(reactContext, getImgPath(filePath), new RecognizeService.ServiceListener() {
            @Override
            public void onResult(String result) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("result",result);
                promise.resolve(writableMap);
            }

            @Override
            public void onError(OCRError error) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("result",error.getMessage());
                promise.resolve(writableMap);
            }
        });
    }

    @ReactMethod
    public void detectDrivingLicenseFromImage(String filePath, ReadableMap params,final Promise promise){
        RecognizeService.recDrivingLicense(reactContext, getImgPath(filePath), new RecognizeService.ServiceListener() {
            @Override
            public void onResult(String result) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("result",result);
                promise.resolve(writableMap);
            }

            @Override
            public void onError(OCRError error) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("result",error.getMessage());
                promise.resolve(writableMap);
            }
        });
    }

    private String getImgPath(String filePath){
        if (!TextUtils.isEmpty(filePath) && filePath.startsWith("file://")) {
            filePath = filePath.replace("file://", "");
        }
        return filePath;
    }

    @ReactMethod
    public void detectVehicleLicenseFromImage(String filePath, ReadableMap params,final Promise promise){
        RecognizeService.recVehicleLicense(reactContext, getImgPath(filePath), new RecognizeService.ServiceListener() {
            @Override
            public void onResult(String result) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("result",result);
                promise.resolve(writableMap);
            }

            @Override
            public void onError(OCRError error) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("result",error.getMessage());
                promise.resolve(writableMap);
            }
        });
    }

    @ReactMethod
    public void detectPlateNumberFromImage(String filePath, ReadableMap params,final Promise promise){
        RecognizeService.recLicensePlate(reactContext, getImgPath(filePath), new RecognizeService.ServiceListener() {
            @Override
            public void onResult(String result) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("result",result);
                promise.resolve(writableMap);
            }

            @Override
            public void onError(OCRError error) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("result",error.getMessage());
                promise.resolve(writableMap);
            }
        });
    }

    @ReactMethod
    public void detectBusinessLicenseFromImage(String filePath, ReadableMap params,final Promise promise){
        RecognizeService.recBusinessLicense(reactContext, getImgPath(filePath), new RecognizeService.ServiceListener() {
            @Override
            public void onResult(String result) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("result",result);
                promise.resolve(writableMap);
            }

            @Override
            public void onError(OCRError error) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("result",error.getMessage());
                promise.resolve(writableMap);
            }
        });
    }

    @ReactMethod
    public void onDestroy(){
        OCR.getInstance(reactContext).release();
    }
}
