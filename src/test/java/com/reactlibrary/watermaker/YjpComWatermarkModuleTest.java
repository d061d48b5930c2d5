/*
 * Writes a solid blue 240x160 PNG into the app cache and asks the bridge's watermark module to
 * draw two text lines onto that file in place. It then decodes the file again and checks three
 * things: the size is unchanged, the lower-left area has pixels that are no longer blue, and the
 * top-right quarter is still pure blue. The helper changed scans a half-open pixel rectangle for
 * any pixel that is not blue.
 */
package com.reactlibrary.watermaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.reactlibrary.Bridge;
import com.zenderix.ejpscancode.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YjpComWatermarkModuleTest {

    /**
     * Returns true at the first pixel in columns left..right-1 and rows top..bottom-1 that is not
     * exactly Color.BLUE. An empty rectangle (left >= right or top >= bottom) returns false.
     */
    private static boolean changed(Bitmap bitmap, int left, int top, int right, int bottom) {
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (bitmap.getPixel(x, y) != Color.BLUE) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void linesAreDrawnAtTheBottomLeftAndTheFileKeepsItsSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "shot.png");
        Bitmap plain = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        // A uniform fill is what lets changed read any pixel that is not blue as drawn text.
        plain.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the fill decodes as exact blue and any mismatch later can only
            // come from the watermark.
            plain.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertEquals("{\"resolve\":{}}", ((MainApplication) app).mReactInstanceManager.call("YjpComWatermark", "addWaterMark",
                "[\"file://" + file + "\",[\"2026-12-18 13:00\",\"WAREHOUSE 7\"]]").getResult());

        Bitmap marked = BitmapFactory.decodeFile(file.getPath());
        assertEquals(240, marked.getWidth());
        assertEquals(160, marked.getHeight());
        // Columns 0-119 and rows 110-159 are the bottom 50 rows of the left half, which is where
        // the lines must land.
        assertTrue(changed(marked, 0, 110, 120, 160));
        // The top-right quarter (x 120-239, y 0-79) must stay untouched, so text that reaches it
        // fails the test.
        assertFalse(changed(marked, 120, 0, 240, 80));
    }
}
