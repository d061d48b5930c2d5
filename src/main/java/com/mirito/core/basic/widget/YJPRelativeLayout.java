/*
 * Draws this RelativeLayout's background from colors declared in XML, and keeps two sets of colors
 * that are switched by a selected flag. The two-argument constructor reads every attribute and
 * then calls selectedState. That method builds either one rounded rectangle or a StateListDrawable
 * made of rounded rectangles. A color of 0 counts as unset throughout, so entries with that color
 * are left out. Both sets share one corner radius, but each set has its own stroke width and
 * color.
 */
package com.mirito.core.basic.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mirito.core.basic.R;

/**
 * Unselected fields feed only the *Unselected helpers, and the other color fields feed only the
 * selected helpers; yjp_rl_radius_size is shared by both.
 */
public class YJPRelativeLayout extends RelativeLayout {
    private int yjp_rl_pressed_color_unselected;//未选中时按下显示背景色
    private int yjp_rl_normal_color_unselected;//未选中时可用显示背景色
    private int yjp_rl_enabled_color_unselected;//未选中时不可用显示背景色
    private int yjp_rl_stroke_color_unselected;//未选中时边框的颜色
    private int yjp_rl_solid_color_unselected;//未选中时默认背景色
    private int yjp_rl_stroke_width_unselected;//未选中时边框宽度
    private int yjp_rl_pressed_color;//按下时显示背景色
    private int yjp_rl_normal_color;//可用时显示背景色
    private int yjp_rl_enabled_color;//不可用时显示背景色
    private int yjp_rl_stroke_color;//默认时显示边框的颜色
    private int yjp_rl_solid_color;//默认背景色
    private int yjp_rl_stroke_width;//默认边框宽度
    private int yjp_rl_radius_size;//为角的扭曲度
    private boolean yjp_rl_selected; //是否选中

    /**
     * Reads no attributes and applies no background here; selectedState must be called to set one.
     */
    public YJPRelativeLayout(Context context) {
        super(context);

    }

    public YJPRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When attrs is null, every field keeps its Java default of 0/false, and
        // selectedState(false) then sets a null background.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.YJPRelativeLayout);
            // A layout that omits this attribute starts in the selected set of colors.
            yjp_rl_selected = typedArray.getBoolean(R.styleable.YJPRelativeLayout_yjp_rl_selected,
                    true);
            yjp_rl_normal_color = typedArray.getColor(R.styleable.YJPRelativeLayout_yjp_rl_normal_color,
                    0);
            yjp_rl_enabled_color = typedArray.getColor(R.styleable.YJPRelativeLayout_yjp_rl_enabled_color,
                    0);
            yjp_rl_stroke_color = typedArray.getColor(R.styleable.YJPRelativeLayout_yjp_rl_stroke_color,
                    0);
            yjp_rl_solid_color = typedArray.getColor(R.styleable.YJPRelativeLayout_yjp_rl_solid_color,
                    0);
            yjp_rl_pressed_color = typedArray.getColor(R.styleable.YJPRelativeLayout_yjp_rl_pressed_color,
                    0);
            // getDimension returns pixels as a float and the cast truncates, so 10.7px becomes a
            // radius of 10.
            yjp_rl_radius_size = (int) typedArray.getDimension(R.styleable.YJPRelativeLayout_yjp_rl_radius_size,
                    0);
            yjp_rl_stroke_width = (int) typedArray.getDimension(R.styleable.YJPRelativeLayout_yjp_rl_stroke_width,
                    0);
            yjp_rl_pressed_color_unselected = typedArray.getColor(R.styleable.YJPRelativeLayout_yjp_rl_pressed_color_unselected,
                    0);
            yjp_rl_normal_color_unselected = typedArray.getColor(R.styleable.YJPRelativeLayout_yjp_rl_normal_color_unselected,
                    0);
            yjp_rl_enabled_color_unselected = typedArray.getColor(R.styleable.YJPRelativeLayout_yjp_rl_enabled_color_unselected,
                    0);
            yjp_rl_stroke_color_unselected = typedArray.getColor(R.styleable.YJPRelativeLayout_yjp_rl_stroke_color_unselected,
                    0);
            yjp_rl_solid_color_unselected = typedArray.getColor(R.styleable.YJPRelativeLayout_yjp_rl_solid_color_unselected,
                    0);
            yjp_rl_stroke_width_unselected = (int) typedArray.getDimension(R.styleable.YJPRelativeLayout_yjp_rl_stroke_width_unselected,
                    0);

            typedArray.recycle();
        }
        // Runs after the TypedArray is recycled, so it depends only on the fields copied out
        // above.
        selectedState(yjp_rl_selected);
    }


    /**
     * 创建矩形背景
     */
    private GradientDrawable getSolidRectDrawable(int radius, int color) {
        // A 0 color gives no drawable, so callers skip that state instead of drawing a transparent
        // layer. Because of this, a transparent black (0x00000000) cannot be used as a color.
        if (color == 0) {
            return null;
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        //设置四个角的扭曲度
        gradientDrawable.setCornerRadius(radius);
        //设置默认时背景色
        gradientDrawable.setColor(color);
        // Uses the selected stroke fields even when the fill color comes from elsewhere, so every
        // drawable from this helper shares one border.
        gradientDrawable.setStroke(yjp_rl_stroke_width, yjp_rl_stroke_color);
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        return gradientDrawable;
    }

    /**
     * 创建StateListDrawable
     */
    private StateListDrawable getStateListDrawable(Drawable pressedDrawable, Drawable normalDrawable) {
        // Returns null only when no pressed, normal or disabled color is set.
        if (pressedDrawable == null && normalDrawable == null && yjp_rl_enabled_color == 0) {
            return null;
        }
        // StateListDrawable uses the first entry whose state set matches, so the order of addState
        // below is pressed, then enabled, then the catch-all.
        StateListDrawable stateListDrawable = new StateListDrawable();

        if (pressedDrawable != null) {
            // Matches only while the view is both enabled and pressed; a pressed but disabled view
            // falls through to the catch-all.
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled,
                    android.R.attr.state_pressed}, pressedDrawable);
        }
        if (normalDrawable != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        }
        GradientDrawable defaultDrawable = getSolidRectDrawable(yjp_rl_radius_size, yjp_rl_enabled_color);
        if (defaultDrawable != null) {
            // An empty state set matches any state, so this entry covers the disabled case and any
            // state not matched above. If yjp_rl_enabled_color is 0, a disabled view draws
            // nothing.
            stateListDrawable.addState(new int[]{}, defaultDrawable);
        }
        return stateListDrawable;
    }

    /**
     * 创建矩形背景
     */
    private GradientDrawable getSolidRectDrawableUnselected(int radius, int color) {
        if (color == 0) {
            return null;
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        //设置四个角的扭曲度
        gradientDrawable.setCornerRadius(radius);
        //设置默认时背景色
        if (color != 0) {
            gradientDrawable.setColor(color);
        }
        // Applies the unselected border, which keeps these shapes apart from the selected set's
        // stroke.
        gradientDrawable.setStroke(yjp_rl_stroke_width_unselected, yjp_rl_stroke_color_unselected);
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        return gradientDrawable;
    }

    /**
     * 创建StateListDrawable
     */
    private StateListDrawable getStateListDrawableUnselected(Drawable pressedDrawable, Drawable normalDrawable) {
        // Mirrors the selected check, but tests the unselected disabled color.
        if (pressedDrawable == null && normalDrawable == null && yjp_rl_enabled_color_unselected == 0) {
            return null;
        }
        StateListDrawable stateListDrawable = new StateListDrawable();

        if (pressedDrawable != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled,
                    android.R.attr.state_pressed}, pressedDrawable);
        }
        if (normalDrawable != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        }
        GradientDrawable defaultDrawable = getSolidRectDrawableUnselected(yjp_rl_radius_size, yjp_rl_enabled_color_unselected);
        if (defaultDrawable != null) {
            stateListDrawable.addState(new int[]{}, defaultDrawable);
        }
        return stateListDrawable;
    }


    /**
     * Rebuilds the whole background on each call, so it also picks up any field values set before
     * the call.
     */
    public void selectedState(boolean isSelected) {
        if (isSelected) {
            // Example: with pressed, normal and disabled all 0 and a solid color of blue, the
            // background is one blue rounded rectangle. If the solid color is also 0, the
            // background is cleared to null.
            if (yjp_rl_pressed_color == 0 && yjp_rl_normal_color == 0 && yjp_rl_enabled_color == 0) {//默认颜色都为空的话，显示默认颜色
                setBackgroundDrawable(getSolidRectDrawable(yjp_rl_radius_size, yjp_rl_solid_color));
            } else {
                // Example: with a red pressed color and normal 0, the list holds only the pressed
                // entry, so an unpressed enabled view draws nothing. It still draws the
                // disabled-color shape if that color is set.
                setBackgroundDrawable(getStateListDrawable(getSolidRectDrawable(yjp_rl_radius_size,
                        yjp_rl_pressed_color), getSolidRectDrawable(yjp_rl_radius_size, yjp_rl_normal_color)));
            }
        } else {
            if (yjp_rl_pressed_color_unselected == 0 && yjp_rl_normal_color_unselected == 0 && yjp_rl_enabled_color_unselected == 0) {//默认颜色都为空的话，显示默认颜色
                setBackgroundDrawable(getSolidRectDrawableUnselected(yjp_rl_radius_size, yjp_rl_solid_color_unselected));
            } else {
                setBackgroundDrawable(getStateListDrawableUnselected(getSolidRectDrawableUnselected(yjp_rl_radius_size,
                        yjp_rl_pressed_color_unselected), getSolidRectDrawableUnselected(yjp_rl_radius_size, yjp_rl_normal_color_unselected)));
            }
        }
        // Stored after the drawable is applied, so isSelectedState reports the set of colors now
        // shown.
        yjp_rl_selected = isSelected;
    }

    /**
     * Reports this class's own flag, not View.isSelected(); the two are not linked.
     */
    public boolean isSelectedState() {
        return yjp_rl_selected;
    }
}
