/*
 * Reads a whole file into memory and returns it as a single-line Base64 string.
 */
package com.mirito.core.basic.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64Utils {

    /**
     * Holds the full file plus its encoded text in memory, about 4 characters per 3 bytes (a
     * 3000-byte file gives 4000); an empty file gives an empty string, and read errors propagate
     * after the stream is closed.
     */
    public static String fileToBase64(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }
}
