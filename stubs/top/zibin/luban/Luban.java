// Stands in for the Luban image compressor (top.zibin:Luban, not served): a file over the ignoreBy size is
// decoded, its long side halved and re-encoded as JPEG into the cache directory.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Luban {
    private final Context context;
    private int ignoreBy = 100;
    private File file;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    /** Files of this many KB or less come back unchanged. */
    public Luban ignoreBy(int size) {
        this.ignoreBy = size;
        return this;
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    /** The compressed copy of the loaded file (path names it), or the file itself when small enough. */
    public File get(String path) throws IOException {
        File source = path != null ? new File(path) : file;
        if (source.length() <= ignoreBy * 1024L) {
            return source;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
        if (bitmap == null) {
            throw new IOException("Not an image: " + source);
        }
        Bitmap half = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2),
                Math.max(1, bitmap.getHeight() / 2), true);
        File out = new File(context.getCacheDir(), "luban_" + System.nanoTime() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            half.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        }
        return out;
    }
}
