/*
 * Builds a BabyFriendAdapter inside a real ListView under Robolectric and parses two friends from
 * JSON with Gson for setData. Idling the main looper lets the list lay out its rows, and the test
 * then reads each row's name, reading-count text, attached tag and delete button. The test keeps
 * its own reference to the list it gives the adapter, so after remove(0) its own list is one
 * shorter. Delete clicks are expected to report the row's position as it is after the removal.
 */
package com.zenvaria.app.readingpen.booyue.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.babygrow.Friend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BabyFriendAdapterTest {

    /**
     * Reads the name view of a laid-out child row, so it only works after the looper has been
     * idled and getChildAt returns a row.
     */
    private static String name(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_friend_name)).getText().toString();
    }

    @Test
    public void showsSetDataAndDropsARemovedFriend() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Friend> friends = new Gson().fromJson(
                "[{\"uid\":\"1\",\"babyname\":\"Lily\",\"read_count\":4},{\"uid\":\"2\",\"username\":\"tom\",\"babyname\":\"\"}]",
                new TypeToken<List<Friend>>() {}.getType());
        BabyFriendAdapter adapter = new BabyFriendAdapter(activity);
        // A one-element array lets the anonymous listener record the last clicked position, and -1
        // means no click has happened yet.
        final int[] clicked = {-1};
        adapter.setItemActionButtonClickListener(new BabyFriendAdapter.OnItemActionButtonClickListener() {
            @Override
            public void onActionButtonClickListener(int position) {
                clicked[0] = position;
            }
        });
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setData(friends);
        // setData only shows up as child rows once the queued layout work on the main looper has
        // run.
        ShadowLooper.idleMainLooper();

        assertEquals(2, list.getChildCount());
        assertEquals("Lily", name(list, 0));
        // No baby name: the account name shows.
        assertEquals("tom", name(list, 1));
        // A read_count of 4 is expected to fill the resource's placeholder as the string "4".
        assertEquals(activity.getString(R.string.reading_times3, "4"),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_friend_reading_count)).getText().toString());
        assertEquals(friends.get(1), list.getChildAt(1).getTag(R.id.attach_data));
        list.getChildAt(1).findViewById(R.id.iv_del_friend).performClick();
        assertEquals(1, clicked[0]);

        // The assertion on friends.size() below shows that the adapter removes from the very list
        // the test passed to setData.
        adapter.remove(0);
        ShadowLooper.idleMainLooper();
        assertEquals(1, friends.size());
        assertEquals(1, list.getChildCount());
        assertEquals("tom", name(list, 0));
        View delete = list.getChildAt(0).findViewById(R.id.iv_del_friend);
        delete.performClick();
        // The row that was at position 1 now reports 0, so the position reaches the listener as it
        // is at click time and not as it was when the row was first bound.
        assertEquals(0, clicked[0]);
    }
}
