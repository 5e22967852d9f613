/*
 * Tests the parenting encyclopedia against the stub server. It covers the category grid and its
 * entry lists, an entry's article, keyword search, the three banner kinds, refresh after being
 * offline, and a recycled grid cell. Navigation is checked by taking each recorded start intent
 * with next() and building the target activity from it, so every step runs the real next screen.
 * Server replies arrive on HttpRequest threads and reach the views through the main looper. That
 * is why waitFor runs the looper, and why some tests join or wait out those threads before
 * asserting.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.ServerTest;
import com.zenvaria.app.readingpen.booyue.adapter.EntryClassifyListAdapter;
import com.zenvaria.app.readingpen.booyue.bean.baike.EntryClassify;
import com.zenvaria.app.readingpen.booyue.net.HttpRequest;
import com.zenvaria.app.readingpen.booyue.widget.AutoScrollViewPager;
import com.zenvaria.app.readingpen.booyue.widget.HeaderGridView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The parenting encyclopedia and the screens it opens, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ParentActivityTest extends ServerTest {

    /**
     * Runs the main looper for about 30 s at most (3000 rounds of 10 ms) until the condition
     * holds, then asserts it, so a timeout fails the test.
     */
    public static void waitFor(Callable<Boolean> shown) throws Exception {
        for (int i = 0; i < 3000 && !shown.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shown.call());
    }

    /** The texts of the TextViews under a view, in layout order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Takes the next start intent, checks it targets the expected class and builds that activity
     * from the same intent, extras included.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static ParentActivity openParent() throws Exception {
        final ParentActivity parent = Robolectric.buildActivity(ParentActivity.class).setup().get();
        final HeaderGridView grid = (HeaderGridView) parent.findViewById(R.id.gridView);
        final AutoScrollViewPager pager = (AutoScrollViewPager) parent.findViewById(R.id.viewPager);
        // The grid and the banner both fill from the server; "Food" and three banner pages show
        // that both replies have arrived.
        waitFor(() -> texts(grid).contains("Food") && pager.getAdapter().getCount() == 3);
        return parent;
    }

    @Test
    public void categoriesOpenTheirEntriesAndAnEntryItsArticle() throws Exception {
        ParentActivity parent = openParent();
        HeaderGridView grid = (HeaderGridView) parent.findViewById(R.id.gridView);
        assertTrue(texts(grid).contains("Sleep"));
        // the cell shows the name whole
        TextView name = (TextView) findText(grid, "Sleep");
        // The cell's text view is tall enough for its laid-out text and ends inside its parent
        // cell, so the name is not cut off.
        assertTrue(name.getHeight() >= name.getLayout().getHeight() && name.getBottom() <= ((View) name.getParent()).getHeight());
        click(findText(grid, "Sleep"));

        EntryListActivity list = next(parent, EntryListActivity.class);
        final ListView lv = (ListView) list.findViewById(R.id.lv_entrylist);
        // The footer count of 0 shows that loading has finished and the list holds only Sleep's
        // two entries.
        waitFor(() -> lv.getAdapter().getCount() == 2 && lv.getFooterViewsCount() == 0 && texts(lv).contains("Nap time"));
        assertTrue(texts(list.findViewById(R.id.titleView)).contains("Sleep"));
        List<String> shown = texts(lv);
        assertTrue(shown.toString(), shown.contains("Bedtime stories") && shown.contains("Nap time"));
        // Food's entry must not leak into the Sleep list.
        assertTrue(!shown.contains("Fruit every day"));

        // Position 1 is the second row, "Nap time", whose article is checked next.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        EntryDetailActivity detail = next(list, EntryDetailActivity.class);
        assertEquals("Nap time", ((TextView) detail.findViewById(R.id.tv_entry_title)).getText().toString());
        assertEquals("A nap after lunch helps.", ((TextView) detail.findViewById(R.id.tv_entry_content)).getText().toString());
        // The server's timestamp is shown as a date in the device's time zone, so the expected
        // text is formatted the same way.
        assertEquals(new java.text.SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date(1700100000000L)),
                ((TextView) detail.findViewById(R.id.tv_entry_time)).getText().toString());
        final ImageView image = (ImageView) detail.findViewById(R.id.iv_image);
        // The article's picture loads from the server after the text does.
        waitFor(() -> image.getDrawable() != null);
    }

    /** Clicks the view, or the nearest parent that takes clicks. */
    static void click(View v) {
        // The cell's text view has no listener of its own; the click goes to the first ancestor
        // that has one.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    @Test
    public void searchListsTheEntriesWithTheKeywordOrSaysNoneFound() throws Exception {
        ParentActivity parent = openParent();
        EditText box = (EditText) parent.findViewById(R.id.et_search);
        View button = parent.findViewById(R.id.btn_search);
        box.setText("   ");
        button.performClick();
        // A keyword of only blanks starts no search screen.
        assertNull(shadowOf(parent).getNextStartedActivity());

        box.setText("meal");
        button.performClick();
        SearchResultActivity found = next(parent, SearchResultActivity.class);
        final ListView lv = (ListView) found.findViewById(R.id.lv_entrylist);
        waitFor(() -> texts(lv).contains("Fruit every day"));
        // "meal" matches one entry, so the empty view stays gone.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(View.GONE, found.findViewById(R.id.emptyView).getVisibility());

        box.setText("zebra");
        button.performClick();
        SearchResultActivity none = next(parent, SearchResultActivity.class);
        final TextView empty = (TextView) none.findViewById(R.id.emptyView);
        // For a keyword that matches nothing, the empty view shows the no-result message once the
        // reply is in.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(none.getString(R.string.have_no_search_result), empty.getText().toString());
    }

    @Test
    public void bannersOpenTheVideoTheEntryOrTheBrowser() throws Exception {
        ParentActivity parent = openParent();
        AutoScrollViewPager pager = (AutoScrollViewPager) parent.findViewById(R.id.viewPager);

        View video = bannerPage(parent, pager, 0);
        // Page 0 is a video banner: the play icon shows, and tapping opens the player on the
        // server's file.
        assertEquals(View.VISIBLE, video.findViewById(R.id.iv_play).getVisibility());
        video.findViewById(R.id.image).performClick();
        VideoActivity player = next(parent, VideoActivity.class);
        final VideoView videoView = (VideoView) player.findViewById(R.id.videoView);
        final TextView videoTitle = (TextView) player.findViewById(R.id.titleTv);
        waitFor(() -> "Bath time".equals(videoTitle.getText().toString()));
        assertEquals(server.url() + "/files/video/bath.mp4", shadowOf(videoView).getVideoPath());

        View entry = bannerPage(parent, pager, 1);
        // Page 1 is an entry banner: it has no play icon and opens that entry's article.
        assertEquals(View.GONE, entry.findViewById(R.id.iv_play).getVisibility());
        entry.findViewById(R.id.image).performClick();
        EntryDetailActivity detail = next(parent, EntryDetailActivity.class);
        final TextView title = (TextView) detail.findViewById(R.id.tv_entry_title);
        waitFor(() -> "Bedtime stories".equals(title.getText().toString()));

        bannerPage(parent, pager, 2).findViewById(R.id.image).performClick();
        Intent web = shadowOf(parent).getNextStartedActivity();
        // Page 2 is a web banner, opened as a VIEW intent on its page URL.
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(server.url() + "/files/web/baike-news.html", web.getDataString());
    }

    @Test
    public void anEntryTheServerNoLongerHoldsOpensEmpty() throws Exception {
        EntryDetailActivity detail = Robolectric.buildActivity(EntryDetailActivity.class,
                new Intent().putExtra(EntryDetailActivity.EXTRA_ENTRY_ID, "999")).setup().get();
        // The test waits until no HttpRequest thread is left, then idles the looper, so the reply
        // for the unknown id 999 has been handled before the empty title is checked.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof HttpRequest));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) detail.findViewById(R.id.tv_entry_title)).getText().toString());
    }

    /**
     * Shows the page without scrolling and idles so its fragment is attached. The fragment is then
     * found by the tag FragmentPagerAdapter gives it, which is built from the pager's id and the
     * position.
     */
    static View bannerPage(FragmentActivity activity, AutoScrollViewPager pager, int position) {
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }

    /**
     * Depth-first: returns the first TextView in child order whose text equals the given text
     * exactly, or null.
     */
    static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void refreshTappedTwiceBackOnlineShowsTheCategories() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline start.
        NetworkInfo online = cm.getActiveNetworkInfo();
        ShadowConnectivityManager net = shadowOf(cm);
        net.setActiveNetworkInfo(null);
        ParentActivity parent = Robolectric.buildActivity(ParentActivity.class).setup().get();
        // With no active network, the screen shows the empty view instead of loading.
        assertEquals(View.VISIBLE, parent.findViewById(R.id.empty_view).getVisibility());
        net.setActiveNetworkInfo(online);
        parent.findViewById(R.id.btn_refresh).performClick();
        // Tapping twice checks that overlapping loads still end with the categories shown. Joining
        // every HttpRequest thread and then idling delivers all the replies first.
        parent.findViewById(R.id.btn_refresh).performClick();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HttpRequest) {
                t.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = texts(parent.findViewById(R.id.gridView));
        assertTrue(shown.toString(), shown.contains("Sleep") && shown.contains("Food"));
    }

    @Test
    public void aCellOnceShowingACategoryWithoutCoverShowsTheNext() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        EntryClassifyListAdapter adapter = new EntryClassifyListAdapter(activity);
        Gson gson = new Gson();
        adapter.setData(Arrays.asList(gson.fromJson("{\"id\":\"3\",\"name\":\"Play\"}", EntryClassify.class),
                gson.fromJson("{\"id\":\"2\",\"name\":\"Food\",\"path\":\"img/f.png\"}", EntryClassify.class)));
        View cell = adapter.getView(0, null, null);
        // Cell 0 is reused for Food, which has a cover, after showing Play, which has none. Only
        // "Food" must remain, with no text left over from Play.
        cell = adapter.getView(1, cell, null);
        assertEquals("[Food]", texts(cell).toString());
    }
}
