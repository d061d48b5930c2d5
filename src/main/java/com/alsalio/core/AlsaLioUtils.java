/*
 * Stateless static wrappers around Toast, InputMethodManager and NetworkValidator.
 */
package com.alsalio.core;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.selrara.yhttp.NetworkValidator;

/**
 * Toasts, the soft keyboard and the network state for the chat screen.
 */
public class AlsaLioUtils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void hideSoftKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the EditText's window token, so the view must be attached to a window for the
        // keyboard to close.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static boolean isNetworkConnected(Context context) {
        // Delegates entirely to NetworkValidator.
        return NetworkValidator.isNetworkConnected(context);
    }
}
