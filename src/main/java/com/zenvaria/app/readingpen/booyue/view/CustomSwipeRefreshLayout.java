package com.zenvaria.app.readingpen.booyue.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A SwipeRefreshLayout that leaves alone the gestures starting in the top maxY pixels (the
 * banner), so sideways swipes there are not taken for a pull to refresh.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private int maxY;
    private boolean ignoreGesture;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmaxY(int maxY) {
        this.maxY = maxY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ignoreGesture = ev.getY() < maxY;
        }
        return !ignoreGesture && super.onInterceptTouchEvent(ev);
    }
}
