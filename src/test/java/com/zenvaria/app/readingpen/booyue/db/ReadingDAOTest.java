/*
 * Runs ReadingBookDAO and ReadingRecordDAO against the app's database under Robolectric. The tests
 * cover a book's round trip with its zip path and unpacked index path, the upload stamp that
 * decides which reading records are still pending, and the callback form of a query, whose result
 * only arrives when the main looper is idled.
 */
package com.zenvaria.app.readingpen.booyue.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadingDAOTest {

    @Test
    public void storesABookAndItsUnpackedPath() {
        ReadingBookDAO dao = ReadingBookDAO.getInstance(RuntimeEnvironment.getApplication());
        ReadingBook book = new ReadingBook();
        book.setId("d101");
        book.setBookcode("52201");
        book.setTitle("Cat");
        book.setPath("http://127.0.0.1/cat.zip");
        book.setVersion(2);
        book.setFromBookMall(true);
        book.setCategory_id("7");
        // The zip path is set after the insert, so it is stored by update(). The index path is
        // written separately and keyed by bookcode, not by id.
        dao.insertIfNotExist(book);
        book.setZipPath("/sd/cat.zip");
        dao.update(book);
        dao.updateIndexHtmlPath("52201", "/sd/B52201/index.html");

        ReadingBook back = dao.queryByBookcode("52201");
        assertEquals("Cat", back.getTitle());
        assertEquals("http://127.0.0.1/cat.zip", back.getPath());
        assertEquals("/sd/cat.zip", back.getZipPath());
        assertEquals("/sd/B52201/index.html", back.getDecompressFilePath());
        assertEquals(2, back.getVersion());
        // The book counts under category "7" because it was marked as coming from the book mall.
        assertEquals(1, dao.queryBookmallBook("7").size());
        assertTrue(dao.delete("52201"));
        // After the delete, a query for a missing bookcode gives null.
        assertEquals(null, dao.queryByBookcode("52201"));
    }

    @Test
    public void recordsStayUntilTheirUploadBatchIsDeleted() {
        ReadingRecordDAO dao = ReadingRecordDAO.getInstance(RuntimeEnvironment.getApplication());
        // The table is emptied first, so the counts below only see this test's rows.
        dao.deleteAll();
        ReadingRecord record = new ReadingRecord();
        record.setId("52202-52901");
        record.setBook_id("52202");
        record.setContentCode("52901");
        record.setReadTimes(1);
        dao.insertOrUpdate(record);
        // Only the first record exists at this point, so only it gets stamp "100". Stamped rows no
        // longer count as not uploaded.
        dao.updateAllStamp("100");
        // Reusing the same object with a new id and content code writes a second row.
        record.setId("52202-52902");
        record.setContentCode("52902");
        dao.insertOrUpdate(record);

        assertEquals(1, dao.queryAllUnUpload().size());
        assertEquals("52902", dao.queryAllUnUpload().get(0).getContentCode());
        assertEquals(1, dao.queryById("52202-52901").getReadTimes());
        // Only the rows stamped "100" are removed, which leaves the unstamped 52902 row, so the
        // count is 1.
        dao.deleteAll("100");
        assertEquals(1, dao.getRecordCount());
    }

    @Test
    public void anExtraCallbackGetsTheBooksOfAPlainQuery() throws Exception {
        ReadingBookDAO dao = ReadingBookDAO.getInstance(RuntimeEnvironment.getApplication());
        ReadingBook book = new ReadingBook();
        book.setId("d102");
        book.setBookcode("52203");
        book.setTitle("Owl");
        dao.insertIfNotExist(book);
        final List<String> titles = new ArrayList<String>();
        dao.queryByBookcode("52203", new ExtraDBCallback<ReadingBook>() {
            public void onCallback(List<ReadingBook> datas, Object... extData) {
                titles.add(datas.get(0).getTitle());
            }
        });
        // Polls up to 3000 times, 10 ms apart, and idles the main looper each time, since the
        // callback is only delivered once the main looper is idled.
        for (int i = 0; i < 3000 && titles.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // "[Owl]" shows that the callback ran once and got the inserted book first.
        assertEquals("[Owl]", titles.toString());
    }
}
