/*
 * Drives PullToRefreshListView with synthetic touch events and checks its header: the tip text,
 * the top padding and the number of refresh callbacks. The header rests hidden at a top padding of
 * minus its height. A short pull springs back, a long pull refreshes once and pins the header at
 * padding 0, and further pulls do nothing until onRefreshComplete hides it again.
 */
package com.zenvaria.app.readingpen.booyue.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    /**
     * Builds an event at x 50 whose down time and event time are both now, dispatches it through
     * the view's normal touch path, then recycles it back to the pool.
     */
    private static void touch(View view, int action, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullPastTheHeaderRefreshesUntilComplete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView list = new PullToRefreshListView(activity, Robolectric.buildAttributeSet().build());
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        final int[] refreshes = {0};
        list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes[0]++;
            }
        });
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();
        // After the looper has run layout, the header is the list's first child.
        View header = list.getChildAt(0);
        TextView tips = (TextView) header.findViewById(R.id.tv_refresh_tips);
        // Measured after layout. The assertions expect the resting header to sit at a top padding
        // of minus this value.
        int height = header.getHeight() - header.getPaddingTop();
        assertTrue(height > 0);

        // A short pull springs back without a refresh.
        touch(list, MotionEvent.ACTION_DOWN, 10);
        // With a height of 100, a move of 50 counts as a pull of 25, well short of the header, so
        // the tip still asks the user to pull.
        touch(list, MotionEvent.ACTION_MOVE, 10 + height / 2);
        assertEquals(activity.getString(R.string.pull_refresh), tips.getText().toString());
        touch(list, MotionEvent.ACTION_UP, 10 + height / 2);
        assertEquals(0, refreshes[0]);
        assertEquals(-height, header.getPaddingTop());

        // Pulled past twice its height (the pull is halved), it refreshes once on release.
        touch(list, MotionEvent.ACTION_DOWN, 10);
        // With a height of 100, a move of 220 counts as a pull of 110, past the header's 100, so
        // the tip changes to release.
        touch(list, MotionEvent.ACTION_MOVE, 10 + height * 2 + 20);
        assertEquals(activity.getString(R.string.release_to_refresh), tips.getText().toString());
        touch(list, MotionEvent.ACTION_UP, 10 + height * 2 + 20);
        assertEquals(1, refreshes[0]);
        assertEquals(activity.getString(R.string.refreshing), tips.getText().toString());
        // Padding 0 keeps the whole header in view while the refresh runs.
        assertEquals(0, header.getPaddingTop());
        // While refreshing, another pull starts nothing.
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 10 + height * 3);
        touch(list, MotionEvent.ACTION_UP, 10 + height * 3);
        assertEquals(1, refreshes[0]);

        // Only this call ends the refresh, returning the tip and hiding the header again.
        list.onRefreshComplete();
        assertEquals(activity.getString(R.string.pull_refresh), tips.getText().toString());
        assertEquals(-height, header.getPaddingTop());
    }
}
