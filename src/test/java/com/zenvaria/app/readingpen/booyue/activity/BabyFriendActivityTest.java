/*
 * Robolectric tests of the friend list screen and a friend's profile, run against a StubServer
 * through GrowTestSupport and logged in as alice. Friends are added or removed directly on the
 * server through HttpFactory.updateFriend. A simulated pull gesture then reloads the list, and
 * awaitNames checks the rows below the pull header. Other cases cover a stopped server, a session
 * id the server does not know, and the empty view.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import static com.zenvaria.app.readingpen.booyue.activity.GrowTestSupport.await;
import static com.zenvaria.app.readingpen.booyue.activity.GrowTestSupport.text;
import static com.zenvaria.app.readingpen.booyue.activity.GrowTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.user.User;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The friend list (pull to refresh, deleting) and a friend's profile. */
@RunWith(RobolectricTestRunner.class)
public class BabyFriendActivityTest {
	private User alice;
	private Activity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		GrowTestSupport.startServer();
		alice = GrowTestSupport.login("alice");
		activity = Robolectric.buildActivity(BabyFriendActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.baby_friend_listview);
		// Every test starts from a single friend named Tom in row 1, below the pull header in row
		// 0.
		awaitNames("Tom");
	}

	@After
	public void tearDown() {
		GrowTestSupport.stopServer();
	}

	/** Waits until the rows below the pull header show these names. */
	private void awaitNames(String... names) {
		await(() -> {
			// Idling inside the condition lets work posted to the main looper update the list
			// before its children are counted.
			ShadowLooper.idleMainLooper();
			// Child 0 is the pull header, so n names need n + 1 children, and name i is read from
			// child i + 1.
			if (list.getChildCount() != names.length + 1) {
				return false;
			}
			for (int i = 0; i < names.length; i++) {
				if (!names[i].equals(text(list.getChildAt(i + 1), R.id.tv_friend_name))) {
					return false;
				}
			}
			return true;
		});
	}

	private void pull() {
		View header = list.getChildAt(0);
		// Moves the finger twice the header's visible height beyond y 30. For example, a 60 px
		// header with no top padding drags from y 10 to y 150.
		int height = header.getHeight() - header.getPaddingTop();
		for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 30 + 2 * height},
				{MotionEvent.ACTION_UP, 30 + 2 * height}}) {
			long t = SystemClock.uptimeMillis();
			// Every event is placed at x 50, with the current uptime as both down time and event
			// time. recycle() returns the event to the pool once it has been dispatched.
			MotionEvent event = MotionEvent.obtain(t, t, step[0], 50, step[1], 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
		String idle = activity.getString(R.string.pull_refresh);
		// The header showing the pull_refresh text again is taken as the end of the refresh cycle.
		await(() -> idle.equals(text(list.getChildAt(0), R.id.tv_refresh_tips)));
	}

	@Test
	public void pullReloadsAndDeleteAsksThenRemovesTheFriendOnTheServer() {
		// A one-element array, so that the anonymous callback can set a flag that the await lambda
		// reads.
		final boolean[] added = {false};
		HttpFactory.updateFriend(activity, new HttpCallback() {
			public void onStart(String id) {}
			public void onCancel(String id) {}
			public void onFinish(boolean ok, String respond, HttpType type, String id) {
				added[0] = ok;
			}
		}, alice.getUid(), alice.getSid(), "1003", true);
		await(() -> added[0]);
		pull();
		awaitNames("Tom", "Mia");

		list.getChildAt(1).findViewById(R.id.iv_del_friend).performClick();
		// The deletion is confirmed through the dialog's OK button, and the row disappears without
		// any pull.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		awaitNames("Mia");
		// Pulling again still shows only Mia, which shows the friend was removed on the server and
		// not only from the list.
		pull();
		awaitNames("Mia");
	}

	@Test
	public void aFriendOpensTheProfileWithTheBooksReadLately() {
		View row = list.getChildAt(1);
		// Position 1 is the first friend, because position 0 is the pull header.
		list.performItemClick(row, 1, list.getItemIdAtPosition(1));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FriendInfoActivity.class.getName(), intent.getComponent().getClassName());

		Activity info = Robolectric.buildActivity(FriendInfoActivity.class, intent).setup().get();
		assertEquals("bob", text(info, R.id.tv_friend_name));
		assertEquals("Tom", text(info, R.id.tv_friend_nickname));
		assertEquals("男", text(info, R.id.tv_friend_sex));
		assertEquals("2011-09-12", text(info, R.id.tv_friend_birth));
		assertEquals("北京 北京", text(info, R.id.tv_friend_address));
		assertEquals("聪明好学", text(info, R.id.tv_friend_parent_hope));
		ViewGroup books = (ViewGroup) info.findViewById(R.id.scroll_friend_reading_record);
		// The reading records show up later than the profile fields, so the test polls until two
		// of them are laid out.
		await(() -> {
			ShadowLooper.idleMainLooper();
			return books.getChildCount() == 2;
		});
		// the book read last comes first
		assertEquals("Dog|", texts(books.getChildAt(0)));
		assertEquals("Cat|", texts(books.getChildAt(1)));
		assertEquals(View.GONE, info.findViewById(R.id.emptyView).getVisibility());
	}

	@Test
	public void aPullAfterTheLastFriendWentElsewhereShowsNoFriends() {
		final boolean[] removed = {false};
		HttpFactory.updateFriend(activity, new HttpCallback() {
			public void onStart(String id) {}
			public void onCancel(String id) {}
			public void onFinish(boolean ok, String respond, HttpType type, String id) {
				removed[0] = ok;
			}
		}, alice.getUid(), alice.getSid(), "1002", false);
		await(() -> removed[0]);
		pull();
		View empty = activity.findViewById(R.id.emptyView);
		await(() -> empty.getVisibility() == View.VISIBLE);
		// On an empty result the list is hidden, and the empty view shows the have_no_friends
		// text.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(activity.getString(R.string.have_no_friends), text(empty, R.id.tv_empty_text));
	}

	@Test
	public void aPullTheServerDoesNotAnswerEndsAndSaysSo() {
		GrowTestSupport.stopServer();
		pull();
		// The failure toast is read as soon as pull returns, that is, once the header is back to
		// its idle text. The row for Tom is expected to stay.
		assertEquals(activity.getString(R.string.get_friend_failed), ShadowToast.getTextOfLatestToast());
		awaitNames("Tom");
	}

	@Test
	public void aPullWithASessionTheServerNoLongerKnowsKeepsTheList() {
		alice.setSid("ended");
		// A sid the server does not recognise makes the reload fail without clearing the list, so
		// Tom is still shown.
		pull();
		awaitNames("Tom");
	}
}
