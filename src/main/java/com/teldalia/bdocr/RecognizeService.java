/*
 * Runs OCR on an image file through the OCR SDK singleton and hands the outcome to a
 * ServiceListener on the main thread. Each public rec method only picks the recognition kind
 * string (and, for ID cards, an options map) and delegates to recognize. recognize checks the
 * file, calls the SDK and reposts both success and failure through a main-looper Handler. So
 * callers may start from any thread, and listener code can touch views.
 */
package com.teldalia.bdocr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 百度OCR识别服务，结果在主线程回调
 */
public class RecognizeService {

    public interface ServiceListener {
        void onResult(String result);

        void onError(OCRError error);
    }

    public static void recGeneralBasic(Context ctx, String filePath, ServiceListener listener) {
        recognize(ctx, "general_basic", filePath, null, listener);
    }

    public static void recAccurateBasic(Context ctx, String filePath, ServiceListener listener) {
        recognize(ctx, "accurate_basic", filePath, null, listener);
    }

    public static void recBankCard(Context ctx, String filePath, ServiceListener listener) {
        recognize(ctx, "bankcard", filePath, null, listener);
    }

    public static void recDrivingLicense(Context ctx, String filePath, ServiceListener listener) {
        recognize(ctx, "driving_license", filePath, null, listener);
    }

    public static void recVehicleLicense(Context ctx, String filePath, ServiceListener listener) {
        recognize(ctx, "vehicle_license", filePath, null, listener);
    }

    public static void recLicensePlate(Context ctx, String filePath, ServiceListener listener) {
        recognize(ctx, "license_plate", filePath, null, listener);
    }

    public static void recBusinessLicense(Context ctx, String filePath, ServiceListener listener) {
        recognize(ctx, "business_license", filePath, null, listener);
    }

    /**
     * @param idCardSide front 或 back
     * @param quality    图片质量
     */
    public static void recognizeIDCard(Context ctx, String filePath, String idCardSide, int quality, ServiceListener listener) {
        // For example recognizeIDCard(ctx, path, "front", 80, l) sends id_card_side=front and
        // image_quality="80"; quality becomes a string because the map is string to string.
        Map<String, String> options = new HashMap<>();
        options.put("id_card_side", idCardSide);
        options.put("image_quality", String.valueOf(quality));
        recognize(ctx, "idcard", filePath, options, listener);
    }

    private static void recognize(Context ctx, String kind, String filePath, Map<String, String> options, final ServiceListener listener) {
        // Created per call on the main looper, so this works even when the calling thread has no
        // looper of its own.
        final Handler handler = new Handler(Looper.getMainLooper());
        // A null path or a path that is not a regular file, such as a directory, fails with code
        // -1 without reaching the SDK. The error is still posted rather than delivered at once, so
        // the callback always arrives later on the main thread.
        if (filePath == null || !new File(filePath).isFile()) {
            final OCRError error = new OCRError(-1, "图片文件不存在：" + filePath);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            });
            return;
        }
        // The SDK may call back on its own thread; each branch reposts to the handler before
        // touching the listener.
        OCR.getInstance(ctx).recognize(kind, new File(filePath), options, new OnResultListener<String>() {
            @Override
            public void onResult(final String result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result);
                    }
                });
            }

            @Override
            public void onError(final OCRError error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(error);
                    }
                });
            }
        });
    }
}
