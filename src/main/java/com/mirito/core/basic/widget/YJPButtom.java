/*
 * Button whose background and text color come from two parallel sets of XML color attributes, one
 * for the selected state and one for the unselected state. The attribute constructor reads both
 * sets, then calls selectedState, which builds the background from the active set. If any pressed,
 * normal or enabled color is set, the background is a StateListDrawable; otherwise it is a single
 * rounded rectangle of the solid color. Everywhere a color of 0 means "not set", so fully
 * transparent black can never be requested explicitly. The corner radius is shared by both sets,
 * while stroke width and color are per set.
 */
package com.mirito.core.basic.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.mirito.core.basic.R;

/**
 * 公共按钮控件 注：如需要设置pressed、normal
 * 的颜色,请设置yjp_btn_pressed_color和yjp_btn_normal_color enabled的颜色和stroke的颜色如不设置则为全透明
 */
public class YJPButtom extends AppCompatButton {
    /**
     * 按钮状态是否为选择状态
     */
    private boolean yjp_btn_selected;
    /**
     * 选择状态字体颜色值
     */
    private int yjp_btn_text_color;
    /**
     * 选择状态背景颜色正常状态值
     */
    private int yjp_btn_normal_color;
    /**
     * 选择状态背景颜色enable状态值
     */
    private int yjp_btn_enabled_color;
    /**
     * 选择状态背景颜色border状态值
     */
    private int yjp_btn_stroke_color;
    /**
     * 选择状态背景颜色纯色状态值
     */
    private int yjp_btn_solid_color;
    /**
     * 选择状态背景颜色pressed状态值
     */
    private int yjp_btn_pressed_color;
    /**
     * 设置圆角尺寸大小
     */
    private int yjp_btn_radius_size;
    /**
     * 框线宽度大小
     */
    private int yjp_btn_stroke_width;
    /**
     * 非选择状态文字颜色值
     */
    private int yjp_btn_text_color_unselected;
    /**
     * 非选择状态背景颜色pressed状态值
     */
    private int yjp_btn_pressed_color_unselected;
    /**
     * 非选择状态背景颜色正常状态值
     */
    private int yjp_btn_normal_color_unselected;
    /**
     * 非选择状态背景颜色enabled状态值
     */
    private int yjp_btn_enabled_color_unselected;
    /**
     * 非选择状态背景颜色border状态值
     */
    private int yjp_btn_stroke_color_unselected;
    /**
     * 非选择状态背景颜色纯色状态值
     */
    private int yjp_btn_solid_color_unselected;

    /**
     * 非选择状态框线宽度大小
     */
    private int yjp_btn_stroke_width_unselected;

    /**
     * Reads no attributes and never calls selectedState, so the default button background stays,
     * all colors are 0 and the selected flag is false until selectedState is called.
     */
    public YJPButtom(Context context) {
        super(context);
    }

    public YJPButtom(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.YJPButtom);
            // Defaults to true, so a button without yjp_btn_selected starts with the selected set.
            yjp_btn_selected = typedArray.getBoolean(R.styleable.YJPButtom_yjp_btn_selected, true);
            yjp_btn_text_color = typedArray.getColor(R.styleable.YJPButtom_yjp_btn_text_color, 0);
            yjp_btn_normal_color = typedArray.getColor(R.styleable.YJPButtom_yjp_btn_normal_color, 0);
            yjp_btn_enabled_color = typedArray.getColor(R.styleable.YJPButtom_yjp_btn_enabled_color, 0);
            yjp_btn_stroke_color = typedArray.getColor(R.styleable.YJPButtom_yjp_btn_stroke_color, 0);
            yjp_btn_solid_color = typedArray.getColor(R.styleable.YJPButtom_yjp_btn_solid_color, 0);
            yjp_btn_pressed_color = typedArray.getColor(R.styleable.YJPButtom_yjp_btn_pressed_color, 0);
            // getDimension returns pixels as a float and the cast truncates, e.g. 4.5px becomes 4.
            yjp_btn_radius_size = (int) typedArray.getDimension(R.styleable.YJPButtom_yjp_btn_radius_size, 0);
            yjp_btn_stroke_width = (int) (typedArray.getDimension(R.styleable.YJPButtom_yjp_btn_stroke_width, 0));

            yjp_btn_text_color_unselected = typedArray.getColor(R.styleable.YJPButtom_yjp_btn_text_color_unselected, 0);
            yjp_btn_pressed_color_unselected = typedArray.getColor(R.styleable.YJPButtom_yjp_btn_pressed_color_unselected, 0);
            yjp_btn_normal_color_unselected = typedArray.getColor(R.styleable.YJPButtom_yjp_btn_normal_color_unselected, 0);
            yjp_btn_enabled_color_unselected = typedArray.getColor(R.styleable.YJPButtom_yjp_btn_enabled_color_unselected, 0);
            yjp_btn_stroke_color_unselected = typedArray.getColor(R.styleable.YJPButtom_yjp_btn_stroke_color_unselected, 0);
            yjp_btn_solid_color_unselected = typedArray.getColor(R.styleable.YJPButtom_yjp_btn_solid_color_unselected, 0);
            yjp_btn_stroke_width_unselected = (int) (typedArray.getDimension(R.styleable.YJPButtom_yjp_btn_stroke_width_unselected, 0));

            typedArray.recycle();
        }
        // Also runs when attrs is null; then the flag is false and every color is 0, so the
        // unselected solid branch sets a null background and clears the default one.
        selectedState(yjp_btn_selected);
    }

    /**
     * Returns null for color 0 so callers can leave that state out. The stroke always uses the
     * selected-set width and color, even for the enabled drawable.
     */
    private GradientDrawable getSolidRectDrawable(int radiusSize, int color) {
        if (color == 0) {
            return null;
        }
        GradientDrawable solidDrawable = new GradientDrawable();
        solidDrawable.setCornerRadius(radiusSize);
        solidDrawable.setColor(color);
        solidDrawable.setStroke(yjp_btn_stroke_width, yjp_btn_stroke_color);
        solidDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        return solidDrawable;
    }

    /**
     * Entry order matters because StateListDrawable uses the first matching entry. Pressed
     * (enabled and pressed) must come before enabled-only, and the empty state set matches
     * anything, so it goes last. Example with all three colors: enabled and pressed gives the
     * pressed color, enabled alone gives the normal color, and disabled falls through to the
     * enabled color. If normal is null, that last entry also covers the enabled, unpressed state.
     */
    private StateListDrawable getStateListDrawable(Drawable pressedDrawable,
                                                   Drawable normalDrawable) {
        // selectedState only calls this when one of the three colors is nonzero, so on that path
        // the result is never null.
        if (pressedDrawable == null && normalDrawable == null && yjp_btn_enabled_color == 0) {
            return null;
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (pressedDrawable != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, pressedDrawable);
        }
        if (normalDrawable != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        }
        GradientDrawable enabledDrawable = getSolidRectDrawable(yjp_btn_radius_size, yjp_btn_enabled_color);
        if (enabledDrawable != null) {
            stateListDrawable.addState(new int[]{}, enabledDrawable);
        }
        return stateListDrawable;
    }

    /**
     * Same as getSolidRectDrawable but stroked with the unselected width and color.
     */
    private GradientDrawable getSolidRectDrawableUnselected(int radiusSize, int color) {
        if (color == 0) {
            return null;
        }
        GradientDrawable solidDrawable = new GradientDrawable();
        solidDrawable.setCornerRadius(radiusSize);
        if (color != 0) {
            solidDrawable.setColor(color);
        }
        solidDrawable.setStroke(yjp_btn_stroke_width_unselected, yjp_btn_stroke_color_unselected);
        solidDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        return solidDrawable;
    }

    private StateListDrawable getStateListDrawableUnselected(Drawable pressedDrawable,
                                                             Drawable normalDrawable) {
        // Mirrors getStateListDrawable, keyed on the unselected enabled color.
        if (pressedDrawable == null && normalDrawable == null && yjp_btn_enabled_color_unselected == 0) {
            return null;
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (pressedDrawable != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, pressedDrawable);
        }
        if (normalDrawable != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        }
        // The disabled fallback; with only the enabled color set it is the only entry.
        GradientDrawable enabledDrawable = getSolidRectDrawableUnselected(yjp_btn_radius_size, yjp_btn_enabled_color_unselected);
        if (enabledDrawable != null) {
            stateListDrawable.addState(new int[]{}, enabledDrawable);
        }
        return stateListDrawable;
    }

    /**
     * @param isSelected 布尔值 设置按钮是否为选择状态
     */
    public void selectedState(boolean isSelected) {
        // 选中状态下
        if (isSelected) {
            // With none of the three colors set, the solid color is used; if that is also 0 the
            // background becomes null.
            if (yjp_btn_pressed_color != 0 || yjp_btn_normal_color != 0 || yjp_btn_enabled_color != 0) {
                setBackgroundDrawable(getStateListDrawable(getSolidRectDrawable(yjp_btn_radius_size, yjp_btn_pressed_color),
                        getSolidRectDrawable(yjp_btn_radius_size, yjp_btn_normal_color)));
            } else {
                setBackgroundDrawable(getSolidRectDrawable(yjp_btn_radius_size, yjp_btn_solid_color));
            }
            // A zero text color leaves the current color in place. For example, if only the
            // selected text color is red, switching to unselected keeps red text.
            if (yjp_btn_text_color != 0) {
                setTextColor(yjp_btn_text_color);
            }
        } else {
            // 未选中状态下
            if (yjp_btn_pressed_color_unselected != 0 || yjp_btn_normal_color_unselected != 0 || yjp_btn_enabled_color_unselected != 0) {
                setBackgroundDrawable(getStateListDrawableUnselected(getSolidRectDrawableUnselected(yjp_btn_radius_size, yjp_btn_pressed_color_unselected),
                        getSolidRectDrawableUnselected(yjp_btn_radius_size, yjp_btn_normal_color_unselected)));
            } else {
                setBackgroundDrawable(getSolidRectDrawableUnselected(yjp_btn_radius_size, yjp_btn_solid_color_unselected));
            }
            if (yjp_btn_text_color_unselected != 0) {
                setTextColor(yjp_btn_text_color_unselected);
            }
        }
        // Stored after the background is rebuilt, so the flag always matches the set last drawn.
        // In the constructor this rewrites the value just read.
        yjp_btn_selected = isSelected;
    }

    /**
     * @return 布尔值 按钮是否为选择状态
     */
    public boolean isSelectedState() {
        // Returns the value from the last selectedState call, or false for a button built with the
        // one-argument constructor that was never set.
        return yjp_btn_selected;
    }
}
