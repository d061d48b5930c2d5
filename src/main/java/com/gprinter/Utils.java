package com.gprinter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.widget.Toast;

import com.reactlibrary.print.SharedPreferencesTools;
import com.selrara.yrouter.TopBarProps;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

/**
 * Toasts, the saved printer, colour text and the bitmaps printed on labels.
 */
public class Utils {

    private static final String KEY_BLUETOOTH_ID = "BluetoothId";
    private static final String KEY_BLUETOOTH_NAME = "BluetoothName";
    private static final int TEXT_SIZE = 24;

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String getBluetoothId(Context context) {
        return get(context, KEY_BLUETOOTH_ID);
    }

    public static void setBluetoothId(Context context, String id) {
        SharedPreferencesTools.getSPInstance(context).setSharedPreferences(Collections.singletonMap(KEY_BLUETOOTH_ID, id));
    }

    public static String getBluetoothName(Context context) {
        return get(context, KEY_BLUETOOTH_NAME);
    }

    public static void setBluetoothName(Context context, String name) {
        SharedPreferencesTools.getSPInstance(context).setSharedPreferences(Collections.singletonMap(KEY_BLUETOOTH_NAME, name));
    }

    private static String get(Context context, String key) {
        String value = SharedPreferencesTools.getSPInstance(context).getSharedPreferences().get(key);
        return value == null ? "" : value;
    }

    public static String getColorText(String color) {
        return TopBarProps.getColorText(color);
    }

    /**
     * Bold black text on white, wrapped to w and clipped to w by h pixels.
     */
    public static Bitmap createBitmap(Activity activity, String text, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TEXT_SIZE);
        paint.setFakeBoldText(true);
        new StaticLayout(text == null ? "" : text, paint, w, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false).draw(canvas);
        return bitmap;
    }

    /**
     * Downloads an image off the main thread; the handler gets a message whose obj is the bitmap,
     * or null when it could not be had.
     */
    public static void returnBitMap(final String url, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    conn.disconnect();
                } catch (Exception e) {
                    Log.d("Utils", "returnBitMap: " + e.getMessage());
                }
                Message msg = handler.obtainMessage();
                msg.obj = bitmap;
                handler.sendMessage(msg);
            }
        }).start();
    }
}
