/*
 * Text widget that adds no behaviour to AppCompatTextView; the two-argument constructor is the one
 * XML inflation uses.
 */
package com.mirito.core.basic.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 公共文字控件
 */
public class YJPTextView extends AppCompatTextView {

    public YJPTextView(Context context) {
        super(context);
    }

    public YJPTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
