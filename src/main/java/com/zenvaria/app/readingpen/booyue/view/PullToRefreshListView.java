/*
 * The header is measured once, added as the first row and hidden by a negative top padding equal
 * to its height. A move that starts, or arrives, at the top of the list reveals it at half the
 * finger distance, and showState drives the arrow, the spinner and the tip text for each of the
 * four states. The listener is called once per release past the threshold, and the header stays
 * open until onRefreshComplete stamps the time and hides it.
 */
package com.zenvaria.app.readingpen.booyue.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;

/**
 * A ListView whose hidden header (pull_to_refresh_header_001) is pulled down from the top of the
 * list; let go past its height, it starts a refresh until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Only one state is held at a time; REFRESHING blocks any further pulling until
     * onRefreshComplete.
     */
    private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

    private View header;
    private View arrow;
    private View progress;
    private TextView tipsTv;
    private TextView timeTv;
    private int headerHeight;
    private int state = DONE;
    /**
     * -1 means no pull is being tracked because the gesture did not start at the top of the list,
     * or has not reached it yet.
     */
    private float startY = -1;
    private OnRefreshListener refreshListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_001, this, false);
        arrow = header.findViewById(R.id.iv_arrow);
        progress = header.findViewById(R.id.pb_refresh);
        tipsTv = (TextView) header.findViewById(R.id.tv_refresh_tips);
        timeTv = (TextView) header.findViewById(R.id.tv_refresh_time);
        // Measured unspecified before any layout so that its natural height is known; that height
        // is both the hiding padding and the pull needed for RELEASE.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        // Added as not selectable, so it does not act as a clickable item.
        addHeaderView(header, null, false);
        showState(DONE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void onRefreshComplete() {
        timeTv.setText(getContext().getString(R.string.update_time,
                DateFormat.format("yyyy-MM-dd kk:mm", System.currentTimeMillis())));
        showState(DONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A gesture that began lower in the list starts tracking from the point where the
                // first row comes into view.
                if (startY < 0 && getFirstVisiblePosition() == 0) {
                    startY = ev.getY();
                }
                if (startY >= 0 && state != REFRESHING) {
                    // Half the finger travel: with a 100 px header a 250 px drag gives 125, past
                    // the height, so RELEASE with top padding 25 shows the whole header plus 25
                    // px.
                    int pulled = (int) ((ev.getY() - startY) / 2);
                    if (pulled > 0) {
                        showState(pulled >= headerHeight ? RELEASE : PULL);
                        header.setPadding(0, pulled - headerHeight, 0, 0);
                        // Consuming the move keeps the list from scrolling while the header is
                        // being pulled.
                        return true;
                    } else if (state != DONE) {
                        // Dragging back above the start point hides the header and lets the list
                        // scroll normally again.
                        showState(DONE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                // Only a release past the threshold refreshes and a shorter pull snaps back;
                // during REFRESHING neither branch runs, so the header stays open.
                if (state == RELEASE) {
                    showState(REFRESHING);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else if (state == PULL) {
                    showState(DONE);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void showState(int newState) {
        state = newState;
        arrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
        progress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        // The arrow turns around once letting go would refresh.
        arrow.setRotation(state == RELEASE ? 180 : 0);
        tipsTv.setText(state == REFRESHING ? R.string.refreshing
                : state == RELEASE ? R.string.release_to_refresh : R.string.pull_refresh);
        // PULL and RELEASE leave the padding to the move handler, which sets it right after this
        // call.
        if (state == DONE) {
            header.setPadding(0, -headerHeight, 0, 0);
        } else if (state == REFRESHING) {
            header.setPadding(0, 0, 0, 0);
        }
    }
}
