/*
 * Decodes the image at a path, draws each entry of WaterMaskParam.txt on it as a white line of
 * text with a dark shadow, and overwrites the same file. The text is sized from the image width.
 * Lines are placed bottom-up, so the last entry ends just above the bottom margin. The output
 * format follows the file extension: PNG for .png, JPEG at quality 90 otherwise.
 */
package com.reactlibrary.watermaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws text lines at the bottom-left of an image file and saves it back in place.
 */
public class WaterMasker {

    public static class WaterMaskParam {
        public List<String> txt = new ArrayList<>();
    }

    public static void draw(Context context, String path, WaterMaskParam param) {
        String filePath = path.startsWith("file://") ? path.substring("file://".length()) : path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Asks the decoder for a mutable bitmap so the canvas can draw on it without a copy; the
        // copy below covers a decoder that still returns an immutable one.
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        // Missing or undecodable files are logged and left untouched.
        if (bitmap == null) {
            Log.e("WaterMasker", "not an image: " + filePath);
            return;
        }
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Text size is a twentieth of the width; e.g. a 1080 px wide image gives 54 px text and a
        // 27 px margin.
        paint.setTextSize(bitmap.getWidth() / 20f);
        paint.setShadowLayer(2f, 1f, 1f, Color.DKGRAY);
        float margin = paint.getTextSize() / 2;
        // Font spacing is the baseline-to-baseline distance, used to step y from one line to the
        // next.
        float lineHeight = paint.getFontSpacing();
        // The last line sits just above the bottom margin; the others stack above it in order.
        float y = bitmap.getHeight() - margin - paint.descent() - (param.txt.size() - 1) * lineHeight;
        // Each line starts at the left margin and moves down one line height; an empty list draws
        // nothing but still rewrites the file.
        for (String line : param.txt) {
            canvas.drawText(line, margin, y, paint);
            y += lineHeight;
        }
        // The extension check ignores case, so ".PNG" stays PNG; every other name is written as
        // JPEG.
        Bitmap.CompressFormat format = filePath.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            // Quality 90 matters only for JPEG; PNG compression ignores it.
            bitmap.compress(format, 90, out);
        } catch (IOException e) {
            Log.e("WaterMasker", "save " + filePath, e);
        }
    }
}
