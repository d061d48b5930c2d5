/*
 * Watches touch events for a downward drag that begins while the list is at its top. startY holds
 * where the pull began, or -1 when no pull is being tracked. A move more than 40 dp past startY
 * fires the listener once, and refreshing blocks further calls until onRefreshComplete hides the
 * header.
 */
package com.alsalio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A list that asks for more (older) rows when pulled down at its top: onRefresh once, with a
 * spinning header, until onRefreshComplete.
 */
public class UDPullGetMoreListView extends ListView {
    private static final int PULL_DISTANCE_DP = 40;
    private final ProgressBar mHeader;
    private OnRefreshListener mListener;
    private boolean refreshing;
    private float startY = -1;

    public UDPullGetMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = new ProgressBar(context);
        mHeader.setVisibility(View.GONE);
        // The header cannot be selected and stays hidden except during a refresh.
        addHeaderView(mHeader, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        mHeader.setVisibility(View.GONE);
    }

    private boolean atTop() {
        // The list counts as at its top when the first row is visible and not scrolled above the
        // top padding; an empty list counts as at its top too.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began mid-list is tracked from the point where it reaches the top.
                if (startY < 0 && atTop()) {
                    startY = ev.getY();
                }
                // Converts dp to pixels; at a density of 2.0 the pull must pass 80 px.
                float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (startY >= 0 && !refreshing && mListener != null && ev.getY() - startY > distance) {
                    refreshing = true;
                    mHeader.setVisibility(View.VISIBLE);
                    mListener.onRefresh();
                }
                break;
            default:
                // Up, cancel and any other action end the gesture.
                startY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
