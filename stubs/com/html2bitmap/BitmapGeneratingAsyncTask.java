// Stands in for the html2bitmap library (not served): off the main thread it fetches the page if it is
// a URL and draws its text (Html.fromHtml through a StaticLayout, as WebView doesn't paint under
// Robolectric) on a white 384 px wide bitmap, then hands it (null on failure) to done on the main thread.
package com.html2bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.html2bitmap.content.WebViewContent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public class BitmapGeneratingAsyncTask {
    private static final int WIDTH = 384;

    public interface Callback {
        void done(Bitmap bitmap);
    }

    private final Context context;
    private final WebViewContent content;
    private final Callback callback;

    public BitmapGeneratingAsyncTask(Context context, WebViewContent content, Callback callback) {
        this.context = context;
        this.content = content;
        this.callback = callback;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = render(content.getUrl() != null ? fetch() : content.getHtml());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.done(result);
                    }
                });
            }
        }, "html2bitmap").start();
    }

    private String fetch() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) content.getUrl().openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // A status outside 2xx throws from getInputStream, and a body is always decoded as UTF-8
        // whatever charset the reply declares; either failure ends in done(null).
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    private static Bitmap render(String html) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(24);
        StaticLayout layout = new StaticLayout(Html.fromHtml(html), paint, WIDTH, Layout.Alignment.ALIGN_NORMAL,
                1f, 0f, false);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, Math.max(1, layout.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        layout.draw(canvas);
        return bitmap;
    }
}
