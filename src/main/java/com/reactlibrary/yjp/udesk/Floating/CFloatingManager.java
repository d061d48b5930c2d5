/*
 * Collects floating-window settings through chained setters; create() hands the builder itself to
 * a FloatingImp, which reads those settings only when the view is first built. The first attach
 * builds one CFloatingView, applies the listener and movability, and runs the init callback once.
 * Every later attach moves that same view into the given Activity's content frame, at the end edge
 * and centred vertically. detach removes it only from the Activity that currently holds it.
 */
package com.reactlibrary.yjp.udesk.Floating;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 悬浮窗构建器：create() 得到的 FloatingImp 在首次 attach 时生成悬浮窗，并在 Activity 之间移动它
 */
public class CFloatingManager {
    private int layout;
    private CFloatingView.IFloatingViews initViews;
    private CFloatingView.MagnetViewListener listener;
    /**
     * Dragging is on by default; hiding half the view at the edge is off by default.
     */
    private boolean isMovable = true;
    private boolean isHideEdge;

    public static CFloatingManager build() {
        return new CFloatingManager();
    }

    public CFloatingManager setLayout(int layout) {
        this.layout = layout;
        return this;
    }

    public CFloatingManager setInitViews(CFloatingView.IFloatingViews initViews) {
        this.initViews = initViews;
        return this;
    }

    public CFloatingManager setListener(CFloatingView.MagnetViewListener listener) {
        this.listener = listener;
        return this;
    }

    public CFloatingManager setIsMovable(boolean isMovable) {
        this.isMovable = isMovable;
        return this;
    }

    public CFloatingManager setIsHideEdge(boolean isHideEdge) {
        this.isHideEdge = isHideEdge;
        return this;
    }

    public FloatingImp create() {
        return new FloatingImp(this);
    }

    public static class FloatingImp {
        /**
         * Kept by reference, not copied, so setter calls made before the first attach still reach
         * the view that attach builds.
         */
        private final CFloatingManager config;
        private CFloatingView floatingView;

        FloatingImp(CFloatingManager config) {
            this.config = config;
        }

        public void attach(Activity activity) {
            if (floatingView == null) {
                // The application context lets the one view be moved between Activities rather
                // than belong to the first one.
                floatingView = new CFloatingView(activity.getApplicationContext(), config.layout);
                floatingView.setListener(config.listener);
                floatingView.setMovable(config.isMovable, config.isHideEdge);
                if (config.initViews != null) {
                    config.initViews.onInitViews(floatingView);
                }
            }
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Already shown in this Activity: nothing happens, and onEndAppear does not fire
            // again.
            if (floatingView.getParent() == content) {
                return;
            }
            // A view can have only one parent, so it is taken out of the previous Activity's frame
            // before being added here.
            if (floatingView.getParent() != null) {
                ((ViewGroup) floatingView.getParent()).removeView(floatingView);
            }
            // Layout params are set anew on each add: wrap-content size, pinned to the end and
            // vertical centre.
            content.addView(floatingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
            // Fires on every move into a different Activity, not only on the first attach.
            if (config.listener != null) {
                config.listener.onEndAppear(floatingView);
            }
        }

        public void detach(Activity activity) {
            // Removes only when the view sits in this Activity's content frame, so detaching an
            // Activity the view has already left does nothing.
            if (floatingView != null && floatingView.getParent() != null
                    && floatingView.getParent() == activity.findViewById(android.R.id.content)) {
                ((ViewGroup) floatingView.getParent()).removeView(floatingView);
                if (config.listener != null) {
                    config.listener.onRemove(floatingView);
                }
            }
        }
    }
}
