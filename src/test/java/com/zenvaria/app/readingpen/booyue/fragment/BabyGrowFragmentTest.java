/*
 * Opens MainActivity for the logged-in user "bob" against the server that GrowTestSupport starts.
 * Clicking the rb_babygrow button shows the baby-grow tab, and the test waits for values that come
 * from the server. The first test stores a family session and a pen reading total on the phone and
 * fires the SwipeRefreshLayout's listener directly. It then expects the tab to show the server's
 * sums and the stored sessions to be gone. The second test makes the first interest request fail
 * through a ProxySelector and expects a pull to ask for it again. The activity controller is kept
 * in a field so that tearDown can destroy it.
 */
package com.zenvaria.app.readingpen.booyue.fragment;

import static com.zenvaria.app.readingpen.booyue.activity.GrowTestSupport.await;
import static com.zenvaria.app.readingpen.booyue.activity.GrowTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.activity.GrowTestSupport;
import com.zenvaria.app.readingpen.booyue.activity.MainActivity;
import com.zenvaria.app.readingpen.booyue.db.FamilyTimeDAO;
import com.zenvaria.app.readingpen.booyue.db.FamilyTimeData;
import com.zenvaria.app.readingpen.booyue.db.ReadingTimeDAO;
import com.zenvaria.app.readingpen.booyue.db.ReadingTimeData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** The baby-grow tab, the home screen's third page, for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class BabyGrowFragmentTest {
	/**
	 * Stays null if a test fails before building the activity, which is why tearDown checks for
	 * it.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		// as a new process starts: no pen helper or settings kept from an earlier test's app
		PageHost.newProcess();
		GrowTestSupport.startServer();
		GrowTestSupport.login("bob");
	}

	@After
	public void tearDown() {
		// the home screen's shelf keeps download listeners until it is destroyed
		if (main != null) {
			main.pause().stop().destroy();
		}
		GrowTestSupport.stopServer();
	}

	@Test
	public void showsTheUserAndPullUploadsTheTimesThenShowsTheServersSums() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		FragmentActivity host = main.get();
		// Clicking the radio button switches the home pager to the baby-grow page.
		host.findViewById(R.id.rb_babygrow).performClick();
		View tab = host.getWindow().getDecorView();
		// await holds until both the book count and the interest text have arrived from the
		// server.
		await(() -> text(tab, R.id.tv_readbook_counts).equals("2")
				&& text(tab, R.id.tv_interest).equals("兴趣分析：Animals"));
		assertEquals("Tom", text(tab, R.id.tv_name));
		assertEquals("聪明好学", text(tab, R.id.tv_expect));
		assertEquals("0min", text(tab, R.id.tv_sub_time_today_accommpany));

		// a pen session of ten minutes and a pen reading total of 78 minutes wait on the phone
		FamilyTimeData session = new FamilyTimeData();
		session.endTime = System.currentTimeMillis();
		// 10 * 60000 ms = 600000 ms, which is ten minutes, ending now so the session falls on
		// today.
		session.startTime = session.endTime - 10 * 60000;
		FamilyTimeDAO.getDao(host).insert(session);
		ReadingTimeData reading = new ReadingTimeData();
		// 78 minutes is expected to show as 78 / 60 = 1.3, that is "1.3h".
		reading.time = 78;
		ReadingTimeDAO.getDao(host).insert(reading);

		SwipeRefreshLayout refresh = (SwipeRefreshLayout) tab.findViewById(R.id.swipeRefreshLayout);
		// SwipeRefreshLayout keeps its listener in the private field mListener. It is read by
		// reflection so the refresh runs without a swipe gesture.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
		// Advancing the clock by 500 ms lets delayed posts from the refresh run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		await(() -> text(tab, R.id.tv_sub_reading_time).equals("1.3h")
				&& text(tab, R.id.tv_sub_time_today_accommpany).equals("10min"));
		assertEquals("10min", text(tab, R.id.tv_sub_parenty_time));
		// The session row is gone after the pull, so the refresh removes the sessions it sent.
		assertEquals(0, FamilyTimeDAO.getDao(host).queryAll().size());
	}

	@Test
	public void anInterestAnalysisThatFailedIsAskedForAgainByAPull() throws Exception {
		// the first interest request finds no route to the server
		final boolean[] failed = { false };
		// The default selector is kept so the finally block can restore it.
		ProxySelector proxies = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// The failed flag flips on the first match, so only the first growth-review
				// request fails. String.valueOf turns a null query into "null", so the contains
				// check never throws.
				if (!failed[0] && String.valueOf(uri.getQuery()).contains("getGrowthreview")) {
					failed[0] = true;
					// Throwing from select makes that request's connection attempt fail before it
					// reaches the server.
					throw new IllegalArgumentException("no route");
				}
				// Every other request connects directly.
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			main = Robolectric.buildActivity(MainActivity.class).setup();
			main.get().findViewById(R.id.rb_babygrow).performClick();
			View tab = main.get().getWindow().getDecorView();
			// Waiting for both the failure and the book count shows that the other requests still
			// succeeded.
			await(() -> failed[0] && text(tab, R.id.tv_readbook_counts).equals("2"));
			// With no analysis received, the tab keeps its placeholder text.
			assertEquals("兴趣分析：正在分析……", text(tab, R.id.tv_interest));

			SwipeRefreshLayout refresh = (SwipeRefreshLayout) tab.findViewById(R.id.swipeRefreshLayout);
			Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			await(() -> text(tab, R.id.tv_interest).equals("兴趣分析：Animals"));
		} finally {
			// Restored in finally so that later tests connect normally even when an assertion
			// fails.
			ProxySelector.setDefault(proxies);
		}
	}
}
