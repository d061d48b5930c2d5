/*
 * View holder for the exam web page layout, exposing the LinearLayout that the activity hands to
 * AgentWeb as the parent of its web view.
 */
package com.mirito.business.examinationmanagement.ui;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mirito.business.examinationmanagement.R;
import com.mirito.core.basic.base.BasicViewHolder;

public class DefaultWebViewVH extends BasicViewHolder {

    public LinearLayout ll_container;
    public DefaultWebViewVH(ViewGroup rootView) {
        super(rootView);
        ll_container = rootView.findViewById(R.id.ll_container);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.examinationmanagement_activity_webview;
    }
}
