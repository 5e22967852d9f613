/*
 * Touches move scrollOffset through scrollBy, which turns every full row of offset into a change
 * of currentItem via setCurrentItem, the only place listeners are told. onDraw paints rows around
 * currentItem, shifted by the leftover offset. On release a fast gesture flings the Scroller and a
 * slow one snaps to a row. computeScroll feeds the Scroller's progress back into scrollBy and, if
 * a fling stops between rows, starts the snap. The measured size comes from the adapter's longest
 * item and visibleItems.
 */
package com.zenvaria.app.readingpen.booyue.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items, dragged or flung by touch; the current item sits in the middle
 * band. A cyclic wheel wraps around at both ends. Every change of the current item, by touch or
 * by setCurrentItem, is told to the changing listeners.
 */
public class WheelView extends View {
    private static final int TEXT_COLOR = 0xFF888888;
    private static final int CURRENT_COLOR = 0xFF222222;
    private static final int BAND_COLOR = 0x33FF9800;

    private WheelAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();
    /**
     * Row height, twice the 18 sp text size; it is fixed at construction and is the unit for every
     * offset and snap.
     */
    private final int itemHeight;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    /**
     * Scroller y already applied, so computeScroll passes on only the difference; it is reset to 0
     * whenever a new scroll starts from 0.
     */
    private int lastScrollerY;
    /**
     * Pixel shift of the rows from rest, positive downward; after each scrollBy it is smaller than
     * one row in size.
     */
    private int scrollOffset;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        bandPaint.setColor(BAND_COLOR);
        itemHeight = (int) (textSize * 2);
        scroller = new Scroller(context);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Drops any half-scrolled offset so it does not carry over to the new items; currentItem
        // is kept.
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        scroller = new Scroller(getContext(), interpolator);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        // A listener added twice is kept once, so it hears each change once.
        if (!changingListeners.contains(listener)) {
            changingListeners.add(listener);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Out-of-range indexes wrap on a cyclic wheel and are ignored on another. */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Wraps negatives too: with 10 items, −3 becomes (−3 % 10 + 10) % 10 = 7, and 23
            // becomes 3.
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Iterates over a copy so a listener can add listeners from inside its callback.
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width allows two "0" widths per character, at least 2 characters, or 4 without an
        // adapter. For example, a 6-character longest item with a 10 px "0" gives 120 px plus
        // padding.
        int chars = adapter == null ? 4 : Math.max(adapter.getMaximumLength(), 2);
        int width = (int) (textPaint.measureText("0") * 2 * chars) + getPaddingLeft() + getPaddingRight();
        // Room for visibleItems rows: 5 rows of 48 px give 240 px plus padding. resolveSize lets
        // the parent's exact size or limit win.
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemsCount();
        float centerY = getHeight() / 2.0f;
        // The middle band is drawn even when there are no items.
        canvas.drawRect(0, centerY - itemHeight / 2.0f, getWidth(), centerY + itemHeight / 2.0f, bandPaint);
        if (count == 0) {
            return;
        }
        // Moves the baseline so text is centred on a row's midpoint: with ascent −14 and descent
        // 4, the baseline sits 5 px below the centre.
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
        // One more row than is visible on each side, so a row sliding in while scrolled is drawn;
        // 5 visible rows give i from −3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            // Row i = 0 keeps the current colour even while the offset slides it off the band.
            textPaint.setColor(i == 0 ? CURRENT_COLOR : TEXT_COLOR);
            canvas.drawText(text, getWidth() / 2.0f, centerY + i * itemHeight + scrollOffset + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger delta, down positive; scrollBy subtracts rows, so dragging down moves
                // toward lower indexes.
                scrollBy((int) (event.getY() - lastTouchY));
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                lastScrollerY = 0;
                // A release faster than two rows per second flings; with 48 px rows that is above
                // 96 px/s.
                if (Math.abs(velocity) > itemHeight * 2) {
                    // Starts at 0 with bounds far away in both directions, so the fling stops only
                    // on friction; its position is used only as deltas.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                } else {
                    // A slow release snaps to the nearest row in 200 ms.
                    scroller.startScroll(0, 0, 0, snapDistance(), 200);
                }
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // Applies only the movement since the last frame, and scrollBy carries whole rows into
            // currentItem.
            scrollBy(y - lastScrollerY);
            lastScrollerY = y;
            // A fling can stop between rows, so a 200 ms snap follows; the snap ends with no
            // offset left, and this stops the chain.
            if (scroller.isFinished() && scrollOffset != 0) {
                lastScrollerY = 0;
                scroller.startScroll(0, 0, 0, snapDistance(), 200);
            }
            invalidate();
        }
    }

    private int snapDistance() {
        // Past half a row it goes on to the next row, otherwise it goes back. With 48 px rows, an
        // offset of 30 gives 18 to reach 48, which scrollBy carries into a row; 10 gives −10, and
        // −30 gives −18.
        if (Math.abs(scrollOffset) > itemHeight / 2) {
            return scrollOffset > 0 ? itemHeight - scrollOffset : -itemHeight - scrollOffset;
        }
        return -scrollOffset;
    }

    /** Moves the items by dy pixels (down is positive), changing the current item per row passed. */
    private void scrollBy(int dy) {
        scrollOffset += dy;
        // Integer division truncates toward zero. With an offset of 100 and 48 px rows, rows is 2,
        // the target is current − 2 and 4 px are left; −100 gives current + 2 and −4.
        int rows = scrollOffset / itemHeight;
        int target = currentItem - rows;
        int count = itemsCount();
        if (!cyclic) {
            // Without wrapping, the top holds at item 0 and at most half a row of overscroll,
            // which the snap pulls back. For example, current 1, offset 120, row 48 leads to rows
            // 1, then min(120, 72) = 72, leaving 24.
            if (target < 0) {
                rows = currentItem;
                target = 0;
                scrollOffset = Math.min(scrollOffset, itemHeight / 2 + rows * itemHeight);
            } else if (target >= count) {
                // At the bottom the same holds: with current 8 of 10 and an offset of −120, rows
                // becomes −1, the target 9, the offset max(−120, −72) = −72, leaving −24.
                rows = currentItem - count + 1;
                target = count - 1;
                scrollOffset = Math.max(scrollOffset, -itemHeight / 2 + rows * itemHeight);
            }
        }
        scrollOffset -= rows * itemHeight;
        // Listeners hear only a real change of item; on a cyclic wheel an out-of-range target
        // wraps inside setCurrentItem.
        setCurrentItem(target);
        invalidate();
    }
}
