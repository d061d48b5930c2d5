/*
 * Holds the views of the OAuth layout so OAuthView can fill them and attach click listeners. Each
 * view is looked up by id in the parent group passed in, and the reported layout id matches the
 * one OAuthView uses.
 */
package com.mirito.OAuth2.view.vh;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirito.OAuth2.R;
import com.mirito.core.basic.base.BasicViewHolder;
import com.mirito.core.basic.widget.YJPTextView;

public class OAuthVH extends BasicViewHolder {

    public ImageView iv_logo;
    public TextView tv_name;
    public YJPTextView tv_has_yjgj;
    public LinearLayout ll_no_yjgj;
    public YJPTextView tv_code;
    public YJPTextView tv_install;

    public OAuthVH(ViewGroup parent) {
        super(parent);

        iv_logo = (ImageView) parent.findViewById(R.id.iv_logo);
        tv_name = (TextView) parent.findViewById(R.id.tv_name);
        // tv_has_yjgj is the direct-authorize button; ll_no_yjgj is the container OAuthView shows
        // when the authorizing app is missing.
        tv_has_yjgj = (YJPTextView) parent.findViewById(R.id.tv_has_yjgj);
        ll_no_yjgj = (LinearLayout) parent.findViewById(R.id.ll_no_yjgj);
        tv_code = (YJPTextView) parent.findViewById(R.id.tv_code);
        tv_install = (YJPTextView) parent.findViewById(R.id.tv_install);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.oauth2_view_oauth;
    }
}
