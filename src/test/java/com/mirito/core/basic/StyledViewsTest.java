/*
 * Builds the two styled views from attribute sets. It then reads the solid colour of each current
 * background to see which colour set is showing as the pressed, enabled and selected states
 * change. The button case covers the selected palette, corner radius and text colours, and the
 * switch to the unselected palette. The layout case covers starting unselected, and falling back
 * to a single solid colour when selected without state colours.
 */
package com.mirito.core.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.mirito.core.basic.widget.YJPButtom;
import com.mirito.core.basic.widget.YJPRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StyledViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static int fill(View view) {
        // getCurrent gives the drawable that the view's present state picked; for a plain
        // GradientDrawable it returns the drawable itself.
        GradientDrawable shape = (GradientDrawable) view.getBackground().getCurrent();
        return shape.getColor().getDefaultColor();
    }

    @Test
    public void buttonShowsItsStateColoursAndSwitchesToTheUnselectedSet() {
        YJPButtom button = new YJPButtom(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.yjp_btn_normal_color, "#0000FF")
                .addAttribute(R.attr.yjp_btn_pressed_color, "#FF0000")
                .addAttribute(R.attr.yjp_btn_enabled_color, "#888888")
                .addAttribute(R.attr.yjp_btn_text_color, "#FFFFFF")
                .addAttribute(R.attr.yjp_btn_radius_size, "4px")
                .addAttribute(R.attr.yjp_btn_solid_color_unselected, "#00FF00")
                .addAttribute(R.attr.yjp_btn_text_color_unselected, "#333333")
                .build());
        // Selected by default when no selected attribute is given.
        assertTrue(button.isSelectedState());
        assertEquals(Color.BLUE, fill(button));
        assertEquals(4f, ((GradientDrawable) button.getBackground().getCurrent()).getCornerRadius(), 0);
        assertEquals(Color.WHITE, button.getCurrentTextColor());
        button.setPressed(true);
        assertEquals(Color.RED, fill(button));
        button.setPressed(false);
        button.setEnabled(false);
        // Disabling shows the disabled colour; 0xFF888888 is the opaque form of #888888.
        assertEquals(0xFF888888, fill(button));

        button.selectedState(false);
        assertFalse(button.isSelectedState());
        // Deselecting switches to the unselected solid colour and text colour even though the
        // button is still disabled.
        assertEquals(Color.GREEN, fill(button));
        assertEquals(0xFF333333, button.getCurrentTextColor());
        button.selectedState(true);
        // Reselecting restores the selected set, in which the disabled colour still applies.
        assertEquals(0xFF888888, fill(button));
    }

    @Test
    public void layoutStartsUnselectedWhenAskedAndUsesTheSolidColourWithoutStateColours() {
        YJPRelativeLayout layout = new YJPRelativeLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.yjp_rl_selected, "false")
                .addAttribute(R.attr.yjp_rl_solid_color, "#123456")
                .addAttribute(R.attr.yjp_rl_normal_color_unselected, "#0000FF")
                .addAttribute(R.attr.yjp_rl_pressed_color_unselected, "#FF0000")
                .build());
        assertFalse(layout.isSelectedState());
        assertEquals(Color.BLUE, fill(layout));
        layout.setPressed(true);
        assertEquals(Color.RED, fill(layout));

        layout.selectedState(true);
        assertTrue(layout.isSelectedState());
        // With no selected state colours given, the background is a single GradientDrawable filled
        // with the solid colour.
        assertTrue(layout.getBackground() instanceof GradientDrawable);
        assertEquals(0xFF123456, fill(layout));
    }
}
