/*
 * Shows a short toast; like any Toast call it needs a Looper thread, normally the main thread.
 */
package com.mirito.core.basic.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void shortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
