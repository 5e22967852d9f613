/*
 * Logs alice into the stub server and checks two screens. The star baby screen shows the top
 * reader's details and opens the ranking. The ranking lists two readers, with an add-friend icon
 * only beside one who is not yet a friend. Tapping that reader and confirming the dialog makes the
 * server keep the friendship, which a freshly opened ranking shows.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import static com.zenvaria.app.readingpen.booyue.activity.GrowTestSupport.await;
import static com.zenvaria.app.readingpen.booyue.activity.GrowTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.zenvaria.app.readingpen.booyue.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Year;

/** Star baby, the ranking it opens, and adding a reader from the ranking as a friend. */
@RunWith(RobolectricTestRunner.class)
public class StarBabyActivityTest {

	@Before
	public void setUp() throws Exception {
		GrowTestSupport.startServer();
		GrowTestSupport.login("alice");
	}

	@After
	public void tearDown() {
		GrowTestSupport.stopServer();
	}

	@Test
	public void showsTheTopReaderAndOpensTheRanking() {
		Activity star = Robolectric.buildActivity(StarBabyActivity.class).setup().get();
		// A filled-in name is the sign the server's answer has been applied; the other fields are
		// checked after it.
		await(() -> text(star, R.id.tv_star_baby_name).length() > 0);
		assertEquals(View.VISIBLE, star.findViewById(R.id.layout_info).getVisibility());
		assertEquals("Tom", text(star, R.id.tv_star_baby_name));
		// The expected age is this year minus 2011, so the assertion keeps holding as the year
		// changes.
		assertEquals(String.valueOf(Year.now().getValue() - 2011), text(star, R.id.tv_star_baby_age));
		assertEquals("Boy", text(star, R.id.tv_star_baby_sex));
		assertEquals("9 times", text(star, R.id.tv_star_baby_readcount));
		assertEquals("Note:Loves numbers", text(star, R.id.tv_star_baby_grow_judge));

		star.findViewById(R.id.btn_enter_ranklist).performClick();
		assertEquals(RankListActivity.class.getName(),
				shadowOf(star).getNextStartedActivity().getComponent().getClassName());
	}

	private ListView openRanking() {
		// Waits for both entries in the adapter, then populateItems lays out the child views so
		// getChildAt can reach the rows.
		Activity rank = Robolectric.buildActivity(RankListActivity.class).setup().get();
		ListView lv = (ListView) rank.findViewById(R.id.lv_ranklist);
		await(() -> lv.getAdapter().getCount() == 2);
		shadowOf(lv).populateItems();
		return lv;
	}

	@Test
	public void theRankingListsReadersByRecordsAndAddsAFriendAfterAsking() {
		final ListView lv = openRanking();
		assertEquals("Tom", text(lv.getChildAt(0), R.id.tv_rank_name));
		assertEquals("Mia", text(lv.getChildAt(1), R.id.tv_rank_name));
		// bob is already alice's friend; carol is not
		assertEquals(View.INVISIBLE, lv.getChildAt(0).findViewById(R.id.iv_add_friend).getVisibility());
		View carol = lv.getChildAt(1);
		assertEquals(View.VISIBLE, carol.findViewById(R.id.iv_add_friend).getVisibility());

		// Tapping the row only asks; the icon goes after btn_ok in the newest dialog is clicked.
		lv.performItemClick(carol, 1, lv.getItemIdAtPosition(1));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		await(() -> {
			// The rows are laid out again on every poll so the hidden icon appears once the
			// adapter changes.
			shadowOf(lv).populateItems();
			return lv.getChildAt(1).findViewById(R.id.iv_add_friend).getVisibility() == View.INVISIBLE;
		});

		// the server keeps the friend: a new ranking shows carol as a friend
		assertEquals(View.INVISIBLE, openRanking().getChildAt(1).findViewById(R.id.iv_add_friend).getVisibility());
	}
}
