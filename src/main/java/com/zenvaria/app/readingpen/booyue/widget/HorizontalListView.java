/*
 * Drags and flings only change nextX, the target scroll position, and request a layout; onLayout
 * then clamps it to 0..maxX, removes children that would leave either edge, adds adapter views to
 * fill the gaps and places every child, all shifted by the difference from currentX. leftIndex and
 * rightIndex bracket the adapter positions on screen, and displayOffset is the left edge of the
 * first child. Taps are mapped back to an adapter position and passed to performItemClick.
 */
package com.zenvaria.app.readingpen.booyue.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list laid out left to right that the user drags or flings sideways. Only the items in view
 * are attached; those scrolled out are handed back to the adapter as convert views.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Adapter position just left of the first child, -1 when item 0 is on screen; the first child
     * is position leftIndex + 1.
     */
    private int leftIndex = -1;
    /**
     * Adapter position just right of the last child, that is, the next one to add on the right.
     */
    private int rightIndex = 0;
    /**
     * currentX is the scroll position last laid out and nextX the one the next layout moves to;
     * both grow as the content moves left.
     */
    private int currentX;
    private int nextX;
    /**
     * Unknown until the last item has been added, and scrolling right is unbounded until then.
     */
    private int maxX = Integer.MAX_VALUE;
    /**
     * Left edge of the first child relative to this view; zero or negative.
     */
    private int displayOffset;
    private final Scroller scroller;
    private final GestureDetector gesture;
    private final LinkedList<View> recycled = new LinkedList<View>();
    private boolean dataChanged;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A change keeps the scroll position, because onLayout rebuilds the children from the
            // old currentX; invalidation drops it and goes back to the start.
            dataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching down stops a running fling so that the finger takes over.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling, with negative velocity, has to
                // raise the scroll position; the result is limited to 0..maxX.
                scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Keeps the parent from intercepting the rest of the gesture once a drag has
                // started here.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the old x minus the new x, so dragging left by 10 px adds 10 to
                // nextX and moves the content left.
                nextX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        // Children follow adapter order starting at leftIndex + 1, so with
                        // leftIndex 4 the third child is position 7.
                        int position = leftIndex + 1 + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Goes back to the first item with no children and an unknown end; views in the recycle queue
     * are kept for reuse.
     */
    private void reset() {
        leftIndex = -1;
        rightIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        removeAllViewsInLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Any new adapter, or null, starts from the beginning.
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The children get the event first, the gesture detector still sees every event, and the
        // event counts as handled if either one took it.
        return gesture.onTouchEvent(ev) || handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        // Old views are discarded but the scroll position is put back, so the list is rebuilt at
        // the same place with the new data.
        if (dataChanged) {
            int oldX = currentX;
            reset();
            nextX = oldX;
            dataChanged = false;
        }
        // While a fling is running, its current position replaces nextX.
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        // Clamping at either end also stops a fling that reached the bound.
        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }
        // How far the children must move: scrolling from 100 to 130 gives dx -30, which shifts
        // everything 30 px left.
        int dx = currentX - nextX;
        // Order matters: removing first fills the queue that fillList reuses, and positionItems
        // then applies dx to the displayOffset both have adjusted.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        currentX = nextX;
        // A running fling schedules another layout, so the animation advances one step per layout
        // pass.
        if (!scroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void fillList(int dx) {
        int edge = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : 0;
        // Adds on the right while the right edge, after the shift, is still inside the view.
        while (edge + dx < getWidth() && rightIndex < adapter.getCount()) {
            View child = adapter.getView(rightIndex, recycled.poll(), this);
            addAndMeasureChild(child, -1);
            edge += child.getMeasuredWidth();
            if (rightIndex == adapter.getCount() - 1) {
                // Once the last item is measured, its right edge fixes the largest scroll: at
                // currentX 0, content 900 px wide in a 400 px view gives maxX 500.
                maxX = currentX + edge - getWidth();
            }
            // Content narrower than the view would give a negative maxX; it is floored at 0, so no
            // scrolling occurs.
            if (maxX < 0) {
                maxX = 0;
            }
            rightIndex++;
        }
        edge = getChildCount() > 0 ? getChildAt(0).getLeft() : 0;
        // Adds before the first child while a gap would open at the left edge; each added width
        // moves displayOffset left, so the new child sits ahead of the old first one.
        while (edge + dx > 0 && leftIndex >= 0) {
            View child = adapter.getView(leftIndex, recycled.poll(), this);
            addAndMeasureChild(child, 0);
            edge -= child.getMeasuredWidth();
            leftIndex--;
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // Views without layout params wrap their width and fill the height.
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // Adding within layout, with no layout request, avoids triggering another pass from inside
        // onLayout.
        addViewInLayout(child, viewPos, params, true);
        // Positive sizes are measured exactly; WRAP_CONTENT, MATCH_PARENT or 0 are measured at
        // most the size of this view.
        int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        int heightSpec = params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        // A child whose right edge would be at or left of 0 after the shift is recycled, and its
        // width moves displayOffset so the next child becomes first at the same place.
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            recycled.offer(child);
            removeViewInLayout(child);
            leftIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        // Does the same on the right for children that would start at or past the width;
        // displayOffset stays as it is, since it tracks the left side.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            recycled.offer(child);
            removeViewInLayout(child);
            rightIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() == 0) {
            return;
        }
        // Applies the scroll once, then lays the children edge to edge from that left edge, each
        // top-aligned at 0.
        displayOffset += dx;
        int left = displayOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(left, 0, left + width, child.getMeasuredHeight());
            left += width;
        }
    }
}
