/*
 * Base custom view whose constructor reads attributes, inflates its layout as its own children,
 * builds the holder from itself and runs the hooks, in that order.
 */
package com.mirito.core.basic.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A LinearLayout that inflates its layout into itself and finds its views through its holder.
 */
public abstract class BaseLinearLayout<VH extends BasicViewHolder> extends LinearLayout {
    protected VH mVH;
    protected Context mContext;

    public BaseLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Runs before inflation, so attribute values are ready for initDatas; like the other hooks
        // it runs before subclass field initializers.
        initAttributeSet(attrs);
        LayoutInflater.from(context).inflate(initLayoutId(), this, true);
        mVH = BasicViewHolder.create(this, BaseLinearLayout.class, ViewGroup.class, this);
        initDatas();
        initEvents();
    }

    protected void initAttributeSet(AttributeSet attrs) {
    }

    protected abstract int initLayoutId();

    protected void initDatas() {
    }

    protected void initEvents() {
    }
}
