/*
 * Holds the QR-code and close image views of the OAuth code dialog, looking both up by id in the
 * given window after the base holder is constructed, and reports the dialog's layout id.
 */
package com.mirito.OAuth2.dialog.vh;

import android.view.Window;
import android.widget.ImageView;

import com.mirito.OAuth2.R;
import com.mirito.core.basic.base.BasicViewHolder;

public class OAuthCodeVH extends BasicViewHolder {
    public ImageView iv_qrcode;//二维码
    public ImageView iv_close;//关闭

    public OAuthCodeVH(Window window) {
        super(window);

        iv_qrcode = (ImageView) window.findViewById(R.id.iv_qrcode);
        iv_close = (ImageView) window.findViewById(R.id.iv_close);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.oauth2_dialog_oauth_code;
    }
}
