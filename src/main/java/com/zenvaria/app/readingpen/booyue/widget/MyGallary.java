/*
 * Keeps the item at a caller-chosen position, set with setFocusPosition, marked selected and
 * focusable while the Gallery's own selection moves. Each constructor installs an internal
 * selection listener through super. The overridden setOnItemSelectedListener only stores the
 * caller's listener, which the internal one forwards to. onScroll repeats the same marking while
 * the user drags.
 */
package com.zenvaria.app.readingpen.booyue.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

public class MyGallary extends Gallery {
    private View mSelectedChild;
    private int position;
    private OnItemSelectedListener selectedListener;
    private OnItemSelectedListener mSelectedListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (MyGallary.this.position != position) {
                // Child index is the adapter position minus the first visible position, e.g.
                // position 5 with 3 first visible is child 2.
                View child = MyGallary.this.getChildAt(MyGallary.this.position - MyGallary.this.getFirstVisiblePosition());
                if (child != null) {
                    child.setSelected(true);
                    child.setFocusable(true);
                }
                // The item the Gallery just selected is unmarked, so only the focus position looks
                // selected.
                view.setSelected(false);
                view.setFocusable(false);
            }

            if (selectedListener != null) {
                selectedListener.onItemSelected(parent, view, position, id);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (selectedListener != null) {
                selectedListener.onNothingSelected(parent);
            }
        }

    };

    public MyGallary(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnItemSelectedListener(mSelectedListener);
    }

    public MyGallary(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemSelectedListener(mSelectedListener);
    }

    public MyGallary(Context context) {
        super(context);
        super.setOnItemSelectedListener(mSelectedListener);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean consume = super.onScroll(e1, e2, distanceX, distanceY);
        // Gallery reports its selected position here, so this finds the child it currently
        // selects.
        int selectedPosition = computeHorizontalScrollOffset();
        mSelectedChild = getChildAt(selectedPosition - getFirstVisiblePosition());
        View oldSelectedChild = mSelectedChild;
        View child = getChildAt(position - getFirstVisiblePosition());
        // If the focus item is off screen, the drag is reported as consumed and nothing is
        // re-marked.
        if (child == null) {
            return true;
        }
        child.setSelected(true);
        child.setFocusable(true);
        if (hasFocus()) {
            child.requestFocus();
        }
        // Unmarks the Gallery's current child unless it is the focus item itself.
        if (oldSelectedChild != null && oldSelectedChild != child) {
            oldSelectedChild.setSelected(false);
            oldSelectedChild.setFocusable(false);
        }
        return consume;
    }

    public void setFocusPosition(int position) {
        this.position = position;
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.selectedListener = listener;
    }

}
