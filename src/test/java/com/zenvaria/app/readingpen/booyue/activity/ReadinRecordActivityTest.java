/*
 * Logs bob into the stub server, feeds four pen codes straight to ReadingManager, and waits until
 * each one raises the stored read total, then opens the records screen. That screen sends the
 * local records, leaves the local table empty and lists books by read count, highest first.
 * Tapping a book opens its page rows, and tapping a page cell opens that page's details.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import static com.zenvaria.app.readingpen.booyue.activity.GrowTestSupport.await;
import static com.zenvaria.app.readingpen.booyue.activity.GrowTestSupport.text;
import static com.zenvaria.app.readingpen.booyue.activity.GrowTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingRecord;
import com.zenvaria.app.readingpen.booyue.db.ReadingBookDAO;
import com.zenvaria.app.readingpen.booyue.db.ReadingRecordDAO;
import com.zenvaria.app.readingpen.booyue.reading.ReadingManager;
import com.zenvaria.app.readingpen.booyue.reading.decompress.BookZipDecompressUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Pages read with the pen are uploaded when the records open; a book shows its pages, a page its picture and text. */
@RunWith(RobolectricTestRunner.class)
public class ReadinRecordActivityTest {

	@Before
	public void setUp() throws Exception {
		GrowTestSupport.startServer();
		GrowTestSupport.login("bob");
	}

	@After
	public void tearDown() {
		GrowTestSupport.stopServer();
	}

	/**
	 * Sums read counts over all stored rows, so a repeated page raises the total even if it adds
	 * no new row; each scan below raises it by exactly one.
	 */
	private static int readTimes(ReadingRecordDAO dao) {
		int n = 0;
		for (ReadingRecord r : dao.queryAll()) {
			n += r.getReadTimes();
		}
		return n;
	}

	@Test
	public void penReadsAreUploadedAndShownMostReadFirstDownToAPage() {
		ReadingBook book = new ReadingBook();
		book.setId("103");
		book.setBookcode("52202");
		book.setTitle("One Two Three");
		// Registers the book under cover code 52202, the first code the pen reads below.
		ReadingBookDAO.getInstance(GrowTestSupport.app()).insertIfNotExist(book);
		ReadingRecordDAO records = ReadingRecordDAO.getInstance(GrowTestSupport.app());
		// Cleared so the sums in the loop start at zero, whatever was stored before.
		records.deleteAll();
		// the shelf, the first page at start, sets up the unpacker the pen's path reads
		MyApplication.zipDecompress = new BookZipDecompressUtil(GrowTestSupport.app(), null);
		ReadingManager pen = ReadingManager.getInstance(GrowTestSupport.app());
		// the cover, then two pages, the first one twice
		int[] codes = {52202, 52901, 52902, 52901};
		// Waiting after each code keeps the scans in order: the target n is the count of codes
		// sent so far, 1 to 4.
		for (int i = 0; i < codes.length; i++) {
			final int n = i + 1;
			pen.onBluetoothDeviceReadingPenReading(codes[i]);
			await(() -> readTimes(records) == n);
		}

		Activity activity = Robolectric.buildActivity(ReadinRecordActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gv);
		// The main looper is idled on every poll so server results reach the adapter; the grid is
		// ready when it holds three books.
		await(() -> {
			ShadowLooper.idleMainLooper();
			return grid.getChildCount() == 3;
		});
		// Cat with 6 and Dog with 3 come from the server's data; One Two Three shows 4, the four
		// codes sent here, and sits between them.
		assertEquals("Cat|Read 6 times|", texts(grid.getChildAt(0)));
		assertEquals("One Two Three|Read 4 times|", texts(grid.getChildAt(1)));
		assertEquals("Dog|Read 3 times|", texts(grid.getChildAt(2)));
		// The local rows are gone once the screen has listed the books.
		assertEquals(0, records.getRecordCount());

		// Position 1 is One Two Three.
		grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecordDetailActivity.class.getName(), intent.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(RecordDetailActivity.class, intent).setup().get();
		ListView pages = (ListView) detail.findViewById(R.id.lv_record_detail);
		await(() -> {
			ShadowLooper.idleMainLooper();
			// Three pages fill two rows, two per row, so the second row has only a left cell and
			// its right half is hidden.
			return pages.getChildCount() == 2;
		});
		View row = pages.getChildAt(0);
		assertEquals("1 times", text(row, R.id.tv_left_reading_time));
		assertEquals("2 times", text(row, R.id.tv_right_reading_time));
		assertEquals(View.INVISIBLE, pages.getChildAt(1).findViewById(R.id.layout_right).getVisibility());

		// The right cell of the first row is the page read twice; its details show the text Page
		// 2.
		row.findViewById(R.id.layout_right).performClick();
		intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(PageInfoActivity.class.getName(), intent.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(PageInfoActivity.class, intent).setup().get();
		assertEquals("Page 2", text(page, R.id.tv_content));
	}
}
