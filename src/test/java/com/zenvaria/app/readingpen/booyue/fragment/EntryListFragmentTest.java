/*
 * Checks the paging of one entry category against a stub server that holds twelve generated
 * entries, and one case of row reuse in EntryListAdapter. One server is started for the whole
 * class from data written to a temporary directory. Its URL is published through the booyue.server
 * property, and both are cleared and stopped after the last test. The list tests open
 * EntryListActivity with category 7 as an extra and poll through ParentActivityTest.waitFor until
 * rows arrive.
 */
package com.zenvaria.app.readingpen.booyue.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.activity.EntryListActivity;
import com.zenvaria.app.readingpen.booyue.activity.ParentActivityTest;
import com.zenvaria.app.readingpen.booyue.adapter.EntryListAdapter;
import com.zenvaria.app.readingpen.booyue.bean.baike.Entry;
import com.zenvaria.app.readingpen.booyue.bean.baike.EntryClassify;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** A category of 12 entries comes in pages of 10: the next page when the list rests on its footer. */
@RunWith(RobolectricTestRunner.class)
public class EntryListFragmentTest {
    /**
     * Shared by every test in the class, started in start and stopped in stop.
     */
    static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        // Writes content.json with entries 1 to 12, all in category 7 and all with a picture, and
        // with empty users, friends, records and books.
        File dir = Files.createTempDirectory("baike").toFile();
        StringBuilder entries = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            // A comma goes before every entry but the first, which keeps the JSON array valid.
            entries.append(i > 1 ? "," : "").append("{\"id\":\"" + i + "\",\"category\":\"7\",\"title\":\"Entry " + i
                    + "\",\"content\":\"text\",\"picpath\":\"img/e.png\",\"pubTime\":1700000000000}");
        }
        Files.write(new File(dir, "content.json").toPath(), ("{\"users\":[],\"friends\":{},\"records\":[],"
                + "\"books\":[],\"entries\":[" + entries + "]}").getBytes("UTF-8"));
        // The data property is set only while this server starts.
        System.setProperty("stubserver.data", dir.getPath());
        server = StubServer.start(0);
        System.clearProperty("stubserver.data");
        System.setProperty("booyue.server", server.url());
    }

    @AfterClass
    public static void stop() {
        // The property is cleared before the server stops, so later classes do not keep this
        // server's URL.
        System.clearProperty("booyue.server");
        server.stop();
    }

    @Test
    public void restingOnTheFooterLoadsTheNextPageUntilTheLast() throws Exception {
        EntryClassify category = new Gson().fromJson("{\"id\":\"7\",\"name\":\"Seven\"}", EntryClassify.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryListActivity.class)
                .putExtra("entryclassify", category);
        EntryListActivity activity = Robolectric.buildActivity(EntryListActivity.class, intent).setup().get();
        final ListView lv = (ListView) activity.findViewById(R.id.lv_entrylist);
        // The list's adapter counts the footer, so 11 means the first page of ten entries plus one
        // footer.
        ParentActivityTest.waitFor(() -> lv.getAdapter().getCount() == 11);
        assertEquals(1, lv.getFooterViewsCount());

        EntryListFragment fragment = (EntryListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_layout);
        // Position 10 is the footer. Once it is on screen, the idle scroll event is handed to the
        // fragment as its scroll listener would get it.
        lv.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        fragment.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // After the last page the footer is removed, which leaves all 12 entries, the last one
        // being Entry 12.
        ParentActivityTest.waitFor(() -> lv.getFooterViewsCount() == 0);
        assertEquals(12, lv.getAdapter().getCount());
        assertEquals("Entry 12", ((Entry) lv.getAdapter().getItem(11)).getTitle());
    }

    @Test
    public void tappingTheLoadingFooterOpensNothing() throws Exception {
        EntryClassify category = new Gson().fromJson("{\"id\":\"7\",\"name\":\"Seven\"}", EntryClassify.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryListActivity.class)
                .putExtra("entryclassify", category);
        EntryListActivity activity = Robolectric.buildActivity(EntryListActivity.class, intent).setup().get();
        final ListView lv = (ListView) activity.findViewById(R.id.lv_entrylist);
        ParentActivityTest.waitFor(() -> lv.getAdapter().getCount() == 11);
        lv.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        // After selecting position 10 the last visible child is the footer, and a tap at its
        // centre goes through the list's own touch handling.
        View footer = lv.getChildAt(lv.getChildCount() - 1);
        float x = footer.getLeft() + footer.getWidth() / 2f, y = footer.getTop() + footer.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A second of looper time lets any click that the tap posted run, and still no activity
        // may be started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRowOnceShowingAnEntryWithoutPictureShowsTheNext() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        EntryListAdapter adapter = new EntryListAdapter(activity);
        List<Entry> entries = new ArrayList<Entry>();
        // Entry 1 has no picpath, while entries 2 and 3 have one.
        for (int i = 1; i <= 3; i++) {
            entries.add(new Gson().fromJson("{\"id\":\"" + i + "\",\"title\":\"Entry " + i + "\""
                    + (i == 1 ? "" : ",\"picpath\":\"img/e.png\"") + "}", Entry.class));
        }
        adapter.setEntryList(entries);
        ListView lv = new ListView(activity);
        View row = adapter.getView(0, null, lv);
        // The row built for entry 1 comes back as convertView for entry 3, and its title must
        // follow the new entry.
        row = adapter.getView(2, row, lv);
        assertEquals("Entry 3", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
    }
}
