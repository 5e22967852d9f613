package com.zenvaria.app.readingpen.booyue.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.activity.EntryListActivity;
import com.zenvaria.app.readingpen.booyue.activity.ParentActivityTest;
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

import stubserver.StubServer;

/** A category of 12 entries comes in pages of 10: the next page when the list rests on its footer. */
@RunWith(RobolectricTestRunner.class)
public class EntryListFragmentTest {
    static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        File dir = Files.createTempDirectory("baike").toFile();
        StringBuilder entries = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            entries.append(i > 1 ? "," : "").append("{\"id\":\"" + i + "\",\"category\":\"7\",\"title\":\"Entry " + i
                    + "\",\"content\":\"text\",\"picpath\":\"img/e.png\",\"pubTime\":1700000000000}");
        }
        Files.write(new File(dir, "content.json").toPath(), ("{\"users\":[],\"friends\":{},\"records\":[],"
                + "\"books\":[],\"entries\":[" + entries + "]}").getBytes("UTF-8"));
        System.setProperty("stubserver.data", dir.getPath());
        server = StubServer.start(0);
        System.clearProperty("stubserver.data");
        System.setProperty("booyue.server", server.url());
    }

    @AfterClass
    public static void stop() {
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
        ParentActivityTest.waitFor(() -> lv.getAdapter().getCount() == 11);
        assertEquals(1, lv.getFooterViewsCount());

        EntryListFragment fragment = (EntryListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_layout);
        lv.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        fragment.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ParentActivityTest.waitFor(() -> lv.getFooterViewsCount() == 0);
        assertEquals(12, lv.getAdapter().getCount());
        assertEquals("Entry 12", ((Entry) lv.getAdapter().getItem(11)).getTitle());
    }
}
