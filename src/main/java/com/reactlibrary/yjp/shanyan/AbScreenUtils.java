package com.reactlibrary.yjp.shanyan;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.Toast;

public class AbScreenUtils {

    /**
     * The display width in pixels, or in dp when inDp is true.
     */
    public static int getScreenWidth(Context context, boolean inDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return inDp ? (int) (metrics.widthPixels / metrics.density) : metrics.widthPixels;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
