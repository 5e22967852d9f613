/*
 * Drives the mall page of the park fragment against a stub server under Robolectric, checking what
 * the page shows and which screens its taps start. Each test calls openMall, which builds a bare
 * FragmentActivity into the host field, adds the park, turns it to page 1 and polls with waitUntil
 * until the list is filled. started then pops the intents that the host launched. The helpers run
 * the main looper by hand, since the loads finish in real time while the looper only runs when
 * idled. The server field comes from ServerTest, and the test that points the app at a second
 * server restores its URL at the end.
 */
package com.zenvaria.app.readingpen.booyue.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.ServerTest;
import com.zenvaria.app.readingpen.booyue.activity.BookCategoryDetailActivity;
import com.zenvaria.app.readingpen.booyue.activity.BookcontentActivity;
import com.zenvaria.app.readingpen.booyue.activity.BookInfoActivity;
import com.zenvaria.app.readingpen.booyue.activity.RecommendBookListActivity;
import com.zenvaria.app.readingpen.booyue.activity.VideoActivity;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.bean.user.User;
import com.zenvaria.app.readingpen.booyue.view.CustomSwipeRefreshLayout;
import com.zenvaria.app.readingpen.booyue.widget.AutoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The book mall, the park's page 1, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class BookMallFragmentTest extends ServerTest {
    /**
     * Set by openMall and read by started and the tests, so every test calls openMall before it
     * touches host.
     */
    FragmentActivity host;

    /**
     * Each round sleeps 10 ms of real time so that work off the main thread can finish, then runs
     * 1 ms of looper time so that results it posted are handled. This gives at most 3000 rounds,
     * about 30 seconds. The last assert fails right here when the condition never came true, not
     * at a later and less clear check.
     */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        assertTrue(done.call());
    }

    /** The texts of the views with this id under root, in layout order. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<String>();
        // A match is added before its children are searched, which gives a depth-first pre-order
        // that follows the layout order. Non-matching views are still searched.
        if (root.getId() == id && root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            // Each child's matches are appended in child order, so the result lists the texts the
            // way they sit on screen.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    /** Hosts the park as MainActivity does and turns it to a page, as the top tabs do. */
    static Fragment openPark(FragmentActivity host, int page) {
        EducationalParkFragment park = new EducationalParkFragment();
        // The park is attached to android.R.id.content, so the host needs no layout. Running the
        // pending transactions builds the park's view at once, before setCurrentPage runs.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, park).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        park.setCurrentPage(page);
        // Idling lets the pager create the page's fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Page fragments sit in the park's child fragment manager under tags of the form
        // android:switcher:<pager id>:<position>, so page 1 yields the mall fragment.
        return park.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page);
    }

    BookMallFragment openMall() throws Exception {
        host = Robolectric.setupActivity(FragmentActivity.class);
        BookMallFragment mall = (BookMallFragment) openPark(host, 1);
        final ListView lv = (ListView) host.findViewById(R.id.lv_book_mall);
        // Loading is done once the empty view is gone, the list has 4 rows and three category
        // names show. The cast in the line above fails if page 1 is not the mall.
        waitUntil(() -> host.findViewById(R.id.emptyView_bookmall).getVisibility() == View.GONE && lv.getChildCount() == 4 && texts(lv, R.id.tv_book_cate_name).size() == 3);
        return mall;
    }

    /** Lets time pass frame by frame, drawing the view as a screen does (scrolls move in draw). */
    static void frames(View view, int ms) {
        // The bitmap takes the view's size, so the view must already be laid out with a non-zero
        // width and height, or createBitmap throws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // Time advances in 50 ms ticks, so 4500 ms gives 90 idles and 90 draws, and 100 ms gives
        // 2. Any ms above 0 but under 50 still gives one tick.
        for (int t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            view.draw(canvas);
        }
    }

    static void click(View v) {
        // The click listener runs synchronously, and idling then runs anything that it posted to
        // the main looper.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickItem(AdapterView<?> list, int position) {
        // getChildAt takes an index among the visible children, so the adapter position is shifted
        // by the first visible one. A position off screen gives a null view.
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent started() {
        // Each call pops one intent from the host's queue of started activities, so repeated calls
        // return successive launches, then null.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void showsTheServersBannersCategoriesAndGroupsAndAPullReloadsThem() throws Exception {
        openMall();
        ListView lv = (ListView) host.findViewById(R.id.lv_book_mall);
        assertEquals("[Animals, Numbers, 3D Cards]", texts(lv, R.id.tv_book_cate_name).toString());
        assertEquals("[New books, Popular]", texts(lv, R.id.tv_recommend_name).toString());
        // New books gives Cat and One Two Three, and Popular gives Dog and Cat, as the group test
        // below confirms, so Cat appears twice.
        assertEquals("[Cat, One Two Three, Dog, Cat]", texts(lv, R.id.tv_book_name).toString());

        // The pager is looked up inside the list, because the park's own pager also has the
        // viewPager id and a lookup from host could find that one first.
        AutoScrollViewPager pager = (AutoScrollViewPager) host.findViewById(R.id.lv_book_mall).findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Frames are drawn through the pager's parent. Each 4.5 s of frames moves the banner on by
        // exactly one page, from 0 to 1 to 2.
        frames((View) pager.getParent(), 4500);
        assertEquals(1, pager.getCurrentItem());
        frames((View) pager.getParent(), 4500);
        assertEquals(2, pager.getCurrentItem());

        // meanwhile the server lists its banners the other way round, the video first
        JsonObject content = JsonParser.parseString(Files.readString(Paths.get("stubs/server/data/content.json"))).getAsJsonObject();
        JsonArray banners = new JsonArray();
        // Copies the banner array from last to first, then writes the whole content to a temporary
        // data directory for a second stub server.
        for (int i = content.getAsJsonArray("mallBanners").size() - 1; i >= 0; i--) {
            banners.add(content.getAsJsonArray("mallBanners").get(i));
        }
        content.add("mallBanners", banners);
        Path data = Files.createTempDirectory("data");
        Files.writeString(data.resolve("content.json"), content.toString());
        // The data property is set only around start and is cleared right after, and booyue.server
        // then points the app at the changed server for the reload.
        System.setProperty("stubserver.data", data.toString());
        StubServer changed = StubServer.start(0);
        System.clearProperty("stubserver.data");
        System.setProperty("booyue.server", changed.url());
        // a pull that starts below the banner refreshes: the rows are rebuilt from new answers
        final Object group = lv.getItemAtPosition(2);
        final CustomSwipeRefreshLayout swipe = (CustomSwipeRefreshLayout) host.findViewById(R.id.refreshlayout);
        // The touch starts 10 px below the banner, so it lands in the list rows and not on the
        // pager. Ten moves of 40 px drag it down 400 px over 100 ms before the release at 120 ms.
        float y = pager.getHeight() + 10;
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + i * 40, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y + 400, 0));
        assertTrue(swipe.isRefreshing());
        // the spinner's animation ends in a draw, which Robolectric does not make: its listener is
        // called as that end would
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private in the support SwipeRefreshLayout, so reflection is needed, and the
        // test depends on that field name.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Both the rebuilt rows and the stopped spinner are awaited, so the asserts below see the
        // finished reload.
        waitUntil(() -> lv.getItemAtPosition(2) != group && !swipe.isRefreshing());
        assertEquals("[New books, Popular]", texts(lv, R.id.tv_recommend_name).toString());
        frames((View) pager.getParent(), 100);
        // The pager was on page 2 before the pull, so being on page 0 shows that the reload reset
        // the banner.
        assertEquals(0, pager.getCurrentItem());
        View first = null;
        // The page laid out at left 0 is the one on screen. With the reversed list, its banner is
        // the video, which the play icon marks.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == 0) {
                first = pager.getChildAt(i);
            }
        }
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_bookmall_playIcon).getVisibility());
        changed.stop();
        // Puts back the shared server's URL so that the class's other tests reach the original
        // stub server.
        System.setProperty("booyue.server", server.url());
    }

    @Test
    public void aCategoryOpensItsBooksAndMoreOpensTheGroupsBooks() throws Exception {
        openMall();
        ListView lv = (ListView) host.findViewById(R.id.lv_book_mall);
        // Category 0 is Animals, and its detail screen loads its four books from the server.
        clickItem((AdapterView<?>) host.findViewById(R.id.gv_bookcate), 0);
        Intent intent = started();
        assertEquals(BookCategoryDetailActivity.class.getName(), intent.getComponent().getClassName());
        final BookCategoryDetailActivity category = Robolectric.buildActivity(BookCategoryDetailActivity.class, intent).setup().get();
        waitUntil(() -> texts(category.findViewById(R.id.content_layout), R.id.tv_book_name).size() == 4);
        assertEquals("[Cat, Dog, Bird, Fish]", texts(category.findViewById(R.id.content_layout), R.id.tv_book_name).toString());
        assertEquals("[Animals]", texts(category.findViewById(R.id.title_activity_book_category_detail), R.id.title_tv).toString());
        // the first row shows three books side by side, each opening its details
        ViewGroup row = (ViewGroup) ((ViewGroup) category.findViewById(R.id.gv_book_category_detail)).getChildAt(0);
        String[] titles = { "Cat", "Dog", "Bird" };
        for (int i = 0; i < 3; i++) {
            View cell = row.getChildAt(i);
            assertTrue(cell.getWidth() > 0 && cell.getRight() <= row.getWidth());
            assertTrue(i == 0 || cell.getLeft() >= row.getChildAt(i - 1).getRight());
            click(cell);
            // The cells start their activity from the category screen, so that screen's own queue
            // is read, not the host's.
            intent = shadowOf(category).getNextStartedActivity();
            assertEquals(BookInfoActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(titles[i], ((ReadingBook) intent.getSerializableExtra("book")).getTitle());
        }

        // List child 3 is the Popular group row, after the banner, the categories and New books,
        // and its More button opens the whole group.
        click(lv.getChildAt(3).findViewById(R.id.btn_more));
        intent = started();
        assertEquals(RecommendBookListActivity.class.getName(), intent.getComponent().getClassName());
        final RecommendBookListActivity group = Robolectric.buildActivity(RecommendBookListActivity.class, intent).setup().get();
        waitUntil(() -> texts(group.findViewById(R.id.content_layout), R.id.tv_book_name).size() == 2);
        assertEquals("[Dog, Cat]", texts(group.findViewById(R.id.content_layout), R.id.tv_book_name).toString());
        assertTrue(texts(group.findViewById(R.id.content_layout), R.id.text).isEmpty());
        assertEquals("[Popular]", texts(group.findViewById(R.id.title_activity_recommend_booklist), R.id.title_tv).toString());
    }

    @Test
    public void bannersOpenTheBrowserABookOrAVideoByLinkType() throws Exception {
        BookMallFragment mall = openMall();
        AutoScrollViewPager pager = (AutoScrollViewPager) host.findViewById(R.id.lv_book_mall).findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> intents = new ArrayList<Intent>();
        for (int i = 0; i < 3; i++) {
            // Banner i is clicked and its intent popped straight away, so intents.get(i) belongs
            // to banner i: a web link, a book, then a video.
            Fragment page = mall.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
            click(page.getView().findViewById(R.id.iv_bookmall_banner));
            intents.add(started());
        }
        assertEquals(Intent.ACTION_VIEW, intents.get(0).getAction());
        assertEquals(server.url() + "/files/web/mall-news.html", intents.get(0).getDataString());
        assertEquals(BookInfoActivity.class.getName(), intents.get(1).getComponent().getClassName());
        assertEquals("101", ((ReadingBook) intents.get(1).getSerializableExtra("book")).getId());
        assertEquals(VideoActivity.class.getName(), intents.get(2).getComponent().getClassName());

        // The video intent is started as its own activity, and its title arrives from the server,
        // so it is awaited.
        ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class, intents.get(2)).setup();
        final VideoActivity video = player.get();
        final TextView title = (TextView) video.findViewById(R.id.titleTv);
        waitUntil(() -> title.getText().length() > 0);
        assertEquals("Cat video", title.getText().toString());
        ShadowVideoView shadow = shadowOf((VideoView) video.findViewById(R.id.videoView));
        assertEquals(server.url() + "/files/video/cat.mp4", shadow.getVideoPath());
        // START shows that playback was asked for during setup, before any prepare.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        // once prepared the time runs; once the screen is left nothing updates it any more
        shadow.getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is left first, then the time text is blanked, and a second of looper time
        // passes, so any update that was still scheduled would fill it again.
        player.pause().stop().destroy();
        TextView time = (TextView) video.findViewById(R.id.tv_current_position);
        time.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", time.getText().toString());
    }

    @Test
    public void aBookShowsItsDetailsKeepsTheLoveOnTheServerAndDownloadsAndOpens() throws Exception {
        // Mounted external storage and a signed-in user with uid 1001 are set before any screen
        // opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        User alice = new User();
        alice.setUid("1001");
        ((MyApplication) RuntimeEnvironment.getApplication()).setUser(alice);
        // the page of a book the server no longer holds stays open behind
        ReadingBook gone = new ReadingBook();
        gone.setId("999");
        gone.setBookcode("99999");
        gone.setTitle("Gone");
        ActivityController<BookInfoActivity> stale = Robolectric.buildActivity(BookInfoActivity.class,
                new Intent().putExtra(BookInfoActivity.EXTRA_BOOK, gone)).setup();
        // request is the stale page's loading thread. Joining it and then idling lets that page
        // finish showing its own book before the mall opens.
        Field detail = BookInfoActivity.class.getDeclaredField("request");
        detail.setAccessible(true);
        ((Thread) detail.get(stale.get())).join();
        shadowOf(Looper.getMainLooper()).idle();
        openMall();
        ListView lv = (ListView) host.findViewById(R.id.lv_book_mall);
        // Item 0 of list child 2, the New books row, is Cat.
        clickItem((AdapterView<?>) lv.getChildAt(2).findViewById(R.id.gv_inner_bookmall), 0);
        Intent book = started();
        ActivityController<BookInfoActivity> page = Robolectric.buildActivity(BookInfoActivity.class, book).setup();
        BookInfoActivity info = page.get();
        waitUntil(() -> info.findViewById(R.id.emptyView).getVisibility() == View.GONE);
        assertEquals("Cat", ((TextView) info.findViewById(R.id.tv_book_name)).getText().toString());
        assertEquals("A. Writer", ((TextView) info.findViewById(R.id.tv_artist)).getText().toString());
        assertEquals("Stub Press", ((TextView) info.findViewById(R.id.tv_publisher)).getText().toString());

        CheckBox love = (CheckBox) info.findViewById(R.id.cb_love);
        assertEquals(View.VISIBLE, love.getVisibility());
        // The love count starts at 0 on the stub server, and the click is only confirmed once the
        // text reads 1.
        assertEquals("0", love.getText().toString());
        love.performClick();
        waitUntil(() -> "1".equals(love.getText().toString()));
        assertTrue(love.isChecked());

        TextView download = (TextView) info.findViewById(R.id.btn_download);
        click(download);
        // The download has ended when the button shows the open label. The stale page behind still
        // shows its own book, Gone, and is then destroyed.
        waitUntil(() -> "打开".equals(download.getText().toString()));
        assertEquals("Gone", ((TextView) stale.get().findViewById(R.id.tv_book_name)).getText().toString());
        stale.destroy();
        // a tap while the shelf still unpacks it only says so; once unpacked the book opens
        Intent open = null;
        // Taps every 20 ms of real time, for at most 3000 rounds, until a tap starts the reading
        // screen.
        for (int i = 0; i < 3000 && open == null; i++) {
            Thread.sleep(20);
            click(download);
            open = shadowOf(info).getNextStartedActivity();
        }
        assertEquals(BookcontentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("52200", ((ReadingBook) open.getSerializableExtra("readingbook")).getBookcode());

        // not rated yet: a finger rates it, leaving the page sends it, and the page shows it read-only
        RatingBar bar = (RatingBar) info.findViewById(R.id.ratingBar);
        long t = SystemClock.uptimeMillis();
        // A touch at 70% of the bar's width sets the rating that the assert checks, 4.
        float x = bar.getWidth() * .7f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals(4f, bar.getRating(), 0);
        // Pausing sends the rating on the bookEvaluateRequest thread. Joining it makes the server
        // hold the rating before the page is built again.
        page.pause();
        Field sent = BookInfoActivity.class.getDeclaredField("bookEvaluateRequest");
        sent.setAccessible(true);
        ((Thread) sent.get(info)).join();
        BookInfoActivity again = Robolectric.buildActivity(BookInfoActivity.class, book).setup().get();
        waitUntil(() -> again.findViewById(R.id.emptyView).getVisibility() == View.GONE);
        RatingBar shown = (RatingBar) again.findViewById(R.id.ratingBar);
        // A page opened after rating finds the stored rating and shows it read-only.
        assertTrue(shown.isIndicator());
        assertEquals(4f, shown.getRating(), 0);
        ((MyApplication) RuntimeEnvironment.getApplication()).setUser(null);
    }

    @Test
    public void aCategoryRowGivesEachOfItsThreeBooksAColumnAlike() throws Exception {
        openMall();
        clickItem((AdapterView<?>) host.findViewById(R.id.gv_bookcate), 0);
        final BookCategoryDetailActivity category = Robolectric.buildActivity(BookCategoryDetailActivity.class, started()).setup().get();
        waitUntil(() -> texts(category.findViewById(R.id.content_layout), R.id.tv_book_name).size() == 4);
        ViewGroup row = (ViewGroup) ((ViewGroup) category.findViewById(R.id.gv_book_category_detail)).getChildAt(0);
        // Cells 1 and 2 are compared with cell 0, so all three must share one width.
        for (int i = 1; i < 3; i++) {
            assertEquals(row.getChildAt(0).getWidth(), row.getChildAt(i).getWidth());
        }
    }
}
