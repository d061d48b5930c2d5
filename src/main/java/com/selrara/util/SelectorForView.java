package com.selrara.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class SelectorForView {

    /**
     * 获取背景选择器
     *
     * @param drawableNormal 正常状态的背景
     * @param drawableSelect 选择后的背景
     */
    public static StateListDrawable getSelector(Drawable drawableNormal, Drawable drawableSelect) {
        // Order matters: StateListDrawable returns the first matching state, so the selected entry
        // must come before the empty catch-all set, which matches every state.
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_selected}, drawableSelect);
        selector.addState(new int[] {}, drawableNormal);
        return selector;
    }


    /**
     * radius and borderWidth are in pixels; bgColor fills the shape and borderColor colours the
     * stroke.
     */
    public static GradientDrawable getDrawable(int radius, int bgColor, int borderWidth, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(bgColor);
        drawable.setStroke(borderWidth,borderColor);
        return drawable ;
    }

}
