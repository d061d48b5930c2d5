package com.gprinter;

import android.app.Dialog;
import android.content.Context;

import com.selrara.yrouter.MyProgersssDialog_rn;

/**
 * The loading dialog shown while a printer connects.
 */
public class DialogUtils {

    public static Dialog createLoadingDialog(Context context, String msg) {
        MyProgersssDialog_rn dialog = new MyProgersssDialog_rn(context);
        dialog.setMsg(msg);
        return dialog;
    }
}
