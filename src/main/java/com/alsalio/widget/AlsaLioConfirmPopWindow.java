/*
 * Shows a full-screen, focusable popup over a dimmed background, with a title and two text
 * buttons. The views are looked up once in the constructor. show sets their texts and listeners on
 * every call, so a reused window reports to the most recent OnPopConfirmClick.
 */
package com.alsalio.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsalio.R;

/**
 * A prompt with a title and two buttons; a button closes it, then reports the choice.
 */
public class AlsaLioConfirmPopWindow extends PopupWindow {
    private final TextView mTitle;
    private final TextView mPositive;
    private final TextView mNegative;

    public AlsaLioConfirmPopWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.alsalio_confirm_pop, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 0x80000000 is ARGB black at half alpha, which dims the screen behind the prompt.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        mTitle = getContentView().findViewById(R.id.alsalio_confirm_title);
        mPositive = getContentView().findViewById(R.id.alsalio_confirm_positive);
        mNegative = getContentView().findViewById(R.id.alsalio_confirm_negative);
    }

    public void show(Activity activity, View anchor, String positive, String negative, String title,
                     final OnPopConfirmClick click) {
        mTitle.setText(title);
        mPositive.setText(positive);
        mNegative.setText(negative);
        mPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the popup is dismissed first, it is already gone when the callback runs.
                dismiss();
                click.onPositiveClick();
            }
        });
        mNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                click.onNegativeClick();
            }
        });
        // On a finishing activity nothing is shown, so neither callback will fire.
        if (!activity.isFinishing()) {
            showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    public interface OnPopConfirmClick {
        void onPositiveClick();

        void onNegativeClick();
    }
}
