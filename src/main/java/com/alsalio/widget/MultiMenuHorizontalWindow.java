/*
 * Builds a horizontal row of menu items inside a wrap-content popup and drops it below the anchor.
 * Each show clears the previous items and inflates one TextView per string, so the window can be
 * reused with a different list.
 */
package com.alsalio.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsalio.R;

/**
 * A row of menu items over a view; a tap closes it and reports the item's index.
 */
public class MultiMenuHorizontalWindow extends PopupWindow {
    private final LinearLayout mRow;

    public MultiMenuHorizontalWindow(Activity activity) {
        super(new LinearLayout(activity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRow = (LinearLayout) getContentView();
        mRow.setBackgroundResource(R.drawable.alsalio_menu_bg);
        // The popup's own background is transparent; the visible background comes from the row.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void show(Activity activity, View anchor, String[] items, final OnPopMultiMenuClick click) {
        mRow.removeAllViews();
        for (int i = 0; i < items.length; i++) {
            // The index is captured in a final copy so each listener reports its own position; the
            // third item, for example, reports 2.
            final int index = i;
            TextView item = (TextView) LayoutInflater.from(activity).inflate(R.layout.alsalio_item_menu, mRow, false);
            item.setText(items[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    click.onMultiClick(index);
                }
            });
            mRow.addView(item);
        }
        showAsDropDown(anchor);
    }

    public interface OnPopMultiMenuClick {
        void onMultiClick(int position);
    }
}
