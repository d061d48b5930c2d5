/*
 * Dialog contract that is set up through init with an Android Context, then shown, dismissed,
 * queried and configured.
 */
package com.mirito.network;

import android.content.Context;

public interface INetDialog {

    void init(Context context);

    void show();

    void dismiss();

    void setMessage(String... message);

    boolean isShowing();

    void setCancelable(boolean isCancelable);

}
