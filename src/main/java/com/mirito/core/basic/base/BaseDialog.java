/*
 * Base dialog whose constructor sets everything up in a fixed order, so subclasses supply the
 * layout, holder type, width and hooks.
 */
package com.mirito.core.basic.base;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import com.mirito.core.basic.call.Callback;

/**
 * A dialog whose content, view holder and data are ready when the constructor returns.
 */
public abstract class BaseDialog<VH extends BasicViewHolder, T> extends Dialog {
    protected VH mVH;
    protected Context mActivity;
    protected Callback<T> callback;

    public BaseDialog(Context context) {
        super(context);
        mActivity = context;
        // Must come before setContentView, since window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(initLayoutId());
        // create picks VH from the subclass's type argument and builds it from the window.
        mVH = BasicViewHolder.create(this, BaseDialog.class, Window.class, getWindow());
        getWindow().setLayout(getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // These hooks and getWidth run inside the super constructor, before the subclass's own
        // field initializers.
        initDatas();
        initEvents();
    }

    /**
     * The window width.
     */
    protected int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected abstract int initLayoutId();

    protected void initDatas() {
    }

    protected void initEvents() {
    }

    public void setCallback(Callback<T> callback) {
        this.callback = callback;
    }
}
