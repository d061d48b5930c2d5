/*
 * Inflates the printer-connection layout of the print library in an AppCompat activity built by
 * Robolectric. It checks that the key views exist with the expected widget types and that the
 * receipt and label test buttons carry their labels.
 */
package com.zenderix.ejpscancode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.reactlibrary.print.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void printerSettingsLayoutInflatesUnderTheAppCompatTheme() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // With a null parent the root keeps no layout params, which is enough because only the
        // view tree is checked.
        View root = LayoutInflater.from(activity).inflate(R.layout.activity_gpprinter_conn, null);

        assertTrue(root.findViewById(R.id.layout_back) instanceof ImageView);
        assertTrue(root.findViewById(R.id.lv_devices) instanceof ListView);
        assertTrue(root.findViewById(R.id.tv_default_printer) instanceof TextView);
        assertEquals("小票测试", ((TextView) root.findViewById(R.id.tv_esc)).getText().toString());
        assertEquals("标签测试", ((TextView) root.findViewById(R.id.tv_tsc)).getText().toString());
        assertTrue(root.findViewById(R.id.rl_top_view) != null && root.findViewById(R.id.tv_right) != null);
    }
}
