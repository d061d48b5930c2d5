/*
 * Hosts one inflated layout in a FrameLayout and handles its own touches. A press that never moves
 * beyond the system touch slop counts as a click; anything more is a drag that follows the finger.
 * On release the view animates to the nearer side. The press point, start position and dragging
 * flag are set on ACTION_DOWN and read by the later events. CFloatingManager sets the listener and
 * movability through package-private setters.
 */
package com.reactlibrary.yjp.udesk.Floating;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 可拖动的悬浮窗：点击回调 onClick，拖动后松手吸附到较近的一侧
 */
public class CFloatingView extends FrameLayout {
    /**
     * The inflated layout, reachable by callers such as the init callback to find its children.
     */
    public View view;
    private MagnetViewListener listener;
    private boolean isMovable;
    private boolean isHideEdge;
    private final int touchSlop;
    private float downX, downY, startX, startY;
    private boolean dragging;

    public CFloatingView(Context context, int layout) {
        super(context);
        // Touch slop is the system's scaled distance in pixels below which movement still counts
        // as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Inflated without attaching and then added, so the layout's own params are resolved
        // against this frame.
        view = LayoutInflater.from(context).inflate(layout, this, false);
        addView(view);
    }

    void setListener(MagnetViewListener listener) {
        this.listener = listener;
    }

    void setMovable(boolean movable, boolean hideEdge) {
        isMovable = movable;
        isHideEdge = hideEdge;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the offsets correct while the view itself moves
                // under the finger.
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                // Returning true on down is what makes the later move and up events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Once the finger passes the slop, the gesture stays a drag even if it comes back;
                // e.g. with slop 8, a move of (6, 8) has distance 10 and starts dragging.
                dragging = dragging || Math.hypot(dx, dy) > touchSlop;
                // When the view is not movable, a drag still suppresses the click, but the view
                // stays put.
                if (dragging && isMovable) {
                    setX(startX + dx);
                    setY(startY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                } else if (isMovable) {
                    moveToEdge();
                }
                return true;
            default:
                // Cancel and any other action fall to FrameLayout's handling; dragging keeps its
                // value until the next down.
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        // The super call sends the accessibility event and runs any OnClickListener before the
        // listener callback.
        super.performClick();
        if (listener != null) {
            listener.onClick(this);
        }
        return true;
    }

    //吸附到较近的一侧，isHideEdge 时隐藏一半
    private void moveToEdge() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        // The view's centre decides the side; e.g. with a parent 1080 wide and a view 100 wide,
        // x=400 has centre 450 and snaps to 0, while x=600 has centre 650 and snaps to 980.
        boolean left = getX() + getWidth() / 2f < parent.getWidth() / 2f;
        float x = left ? 0 : parent.getWidth() - getWidth();
        if (isHideEdge) {
            // In hide-edge mode the target moves half the width past the edge: -50 on the left or
            // 1030 on the right in that example.
            x += (left ? -getWidth() : getWidth()) / 2f;
        }
        // Only x is animated, over 200 ms; y keeps the position where the finger let go.
        animate().x(x).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                // onEndHide is reported only in hide-edge mode, once the slide finishes.
                if (isHideEdge && listener != null) {
                    listener.onEndHide(CFloatingView.this);
                }
            }
        }).start();
    }

    /**
     * Run once by CFloatingManager, right after the view is first built.
     */
    public interface IFloatingViews {
        void onInitViews(CFloatingView floatingView);
    }

    /**
     * onRemove and onEndAppear come from CFloatingManager's attach and detach; onClick and
     * onEndHide come from this view's touch handling.
     */
    public interface MagnetViewListener {
        void onRemove(CFloatingView floatingView);

        void onClick(CFloatingView floatingView);

        void onEndAppear(CFloatingView floatingView);

        void onEndHide(CFloatingView floatingView);
    }
}
