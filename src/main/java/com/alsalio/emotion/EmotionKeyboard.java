/*
 * Wires a panel view, an EditText and some buttons together in builder style: with creates the
 * object and fetches the InputMethodManager, then the bind and set calls attach views and
 * listeners. The touch and click listeners all read mEmotionLayout, so setEmotionLayout must run
 * before the first touch or click. Showing the panel first hides the keyboard. Hiding it from a
 * button or a tap on the input reopens the keyboard, while interceptBackPress closes the panel
 * without one.
 */
package com.alsalio.emotion;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Switches the chat's bottom panel and the soft keyboard: a panel button shows the panel in place
 * of the keyboard, or the keyboard in place of the panel.
 */
public class EmotionKeyboard {
    private InputMethodManager mInputManager;
    private EditText mEditText;
    private View mContentView;
    private View mEmotionLayout;
    private OnEmotionButtonOnClickListener mListener;

    public static EmotionKeyboard with(Activity activity) {
        EmotionKeyboard keyboard = new EmotionKeyboard();
        // Only the input method service is taken from the activity; the views come later through
        // the bind methods.
        keyboard.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return keyboard;
    }

    public EmotionKeyboard bindToEditText(EditText editText) {
        mEditText = editText;
        mEditText.requestFocus();
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                // Tapping the input while the panel is open swaps the panel for the keyboard;
                // returning false lets the EditText still handle the touch, for instance to place
                // the cursor.
                if (event.getAction() == android.view.MotionEvent.ACTION_UP && mEmotionLayout.isShown()) {
                    hideEmotionLayout(true);
                }
                return false;
            }
        });
        return this;
    }

    public EmotionKeyboard bindToContent(View contentView) {
        mContentView = contentView;
        return this;
    }

    public EmotionKeyboard setEmotionLayout(View emotionLayout) {
        mEmotionLayout = emotionLayout;
        return this;
    }

    public EmotionKeyboard bindToEmotionButton(View... buttons) {
        for (View button : buttons) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the first say, and returning true skips the switch
                    // entirely.
                    if (mListener != null && mListener.onEmotionButtonOnClickListener(v)) {
                        return;
                    }
                    if (mEmotionLayout.isShown()) {
                        hideEmotionLayout(true);
                    } else {
                        showEmotionLayout();
                    }
                }
            });
        }
        return this;
    }

    public void setOnEmotionButtonOnClickListener(OnEmotionButtonOnClickListener listener) {
        mListener = listener;
    }

    private void showEmotionLayout() {
        // The keyboard is hidden before the panel is shown, so the two are not opened together.
        hideSoftInput();
        mEmotionLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmotionLayout(boolean showSoftInput) {
        mEmotionLayout.setVisibility(View.GONE);
        if (showSoftInput) {
            showSoftInput();
        }
    }

    /**
     * Closes an open panel; true when there was one.
     */
    public boolean interceptBackPress() {
        if (mEmotionLayout != null && mEmotionLayout.isShown()) {
            // Passing false leaves the keyboard closed after a back press.
            hideEmotionLayout(false);
            return true;
        }
        return false;
    }

    public void showSoftInput() {
        // Focus comes first because the input method shows the keyboard for the view that has
        // focus.
        mEditText.requestFocus();
        mInputManager.showSoftInput(mEditText, 0);
    }

    public void hideSoftInput() {
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    public void destory() {
        // Drops the button listener only; the touch and click listeners set on the views stay in
        // place.
        hideSoftInput();
        mListener = null;
    }

    public interface OnEmotionButtonOnClickListener {
        /**
         * True when the click is handled; false lets the panel and keyboard switch.
         */
        boolean onEmotionButtonOnClickListener(View view);
    }
}
