/*
 * Turns a string into a QR code bitmap. ZXing encodes it as a bit matrix of the requested size,
 * and the matrix is copied row by row into an ARGB pixel array, with dark modules in the chosen
 * color and the rest white. Empty input or an encoding error yields null instead of a bitmap.
 */
package com.mirito.OAuth2.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * ZXing二维码工具类
 */
public class ZXingUtils {

    /**
     * 生成二维码图片
     *
     * @param data 转为二维码的字符串
     * @param width 二维码需要的宽度
     * @param height 二维码需要的高度
     * @param border 是否去掉二维码边框
     * @return 二维码bitmap
     */
    public static Bitmap createQRImage(String data, int width, int height, boolean border) {

        // Delegates with black as the module color.
        return createQRImage(data, width, height, border, Color.BLACK);

    }

    /**
     * 生成二维码图片
     *
     * @param data 转为二维码的字符串
     * @param width 二维码需要的宽度
     * @param height 二维码需要的高度
     * @param border 是否去掉二维码边框
     * @param qrColor 二维码颜色
     * @return 二维码bitmap
     */
    public static Bitmap createQRImage(String data, int width, int height, boolean border, int qrColor) {

        try {
            // Null or empty data returns null without encoding anything.
            if ((data == null) || "".equals(data) || data.length() < 1) {
                return null;
            }

            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();

            if (border) {
                // Passing true sets the quiet-zone margin to zero, removing the white border.
                // Passing false leaves the encoder's default margin around the code.
                hints.put(EncodeHintType.MARGIN, 0);// 设置边框
            }
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix;
            bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE, width, height, hints);
            // 二维矩阵转为一维像素矩阵
            int[] pixels = new int[width * height];

            for (int h = 0; h < height; h++) {
                for (int w = 0; w < width; w++) {
                    if (bitMatrix.get(w, h)) {
                        // Pixels are stored row-major. For width 200, the module at w=5, h=2 lands
                        // at index 2*200+5 = 405.
                        pixels[(h * width) + w] = qrColor;
                    } else {
                        pixels[(h * width) + w] = Color.WHITE;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // The stride equals width because the array holds exactly one row per width pixels
            // with no padding.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            return bitmap;

        } catch (WriterException e) {
            // An encoding failure is only logged and falls through to return null.
            e.printStackTrace();
        }

        return null;
    }

}
