/*
 * Static helpers that set a view's text color or background from resource ids.
 */
package com.alsalio.config;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Applies the host's theme resources; 0 or a missing view changes nothing.
 */
public class AlsaLioConfigUtil {

    public static void setUITextColor(int colorRes, TextView view) {
        if (colorRes != 0 && view != null) {
            // The color id is resolved through the view's own context.
            view.setTextColor(ContextCompat.getColor(view.getContext(), colorRes));
        }
    }

    public static void setUIbgDrawable(int drawableRes, View view) {
        if (drawableRes != 0 && view != null) {
            view.setBackgroundResource(drawableRes);
        }
    }
}
