/*
 * Tests the ReadingManager singleton on two paths. Pen reads arrive as int codes through
 * onBluetoothDeviceReadingPenReading and become reading records or OnReadingListener calls.
 * Uploads of records and family time run in UploadSevice, which each test builds by hand from the
 * intent the app started. Upload tests start their own StubServer and set booyue.server. heard
 * gathers listener output as strings, and waitFor polls up to about 30 s while idling the main
 * looper.
 */
package com.zenvaria.app.readingpen.booyue.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.reading.BookCate;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingRecord;
import com.zenvaria.app.readingpen.booyue.bean.user.User;
import com.zenvaria.app.readingpen.booyue.bluetooth.BluetoothDeviceManagerProxy;
import com.zenvaria.app.readingpen.booyue.bluetooth.TimeStatisticsUtil;
import com.zenvaria.app.readingpen.booyue.db.FamilyTimeDAO;
import com.zenvaria.app.readingpen.booyue.db.FamilyTimeData;
import com.zenvaria.app.readingpen.booyue.db.ReadingBookDAO;
import com.zenvaria.app.readingpen.booyue.db.ReadingRecordDAO;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.reading.decompress.BookZipDecompressUtil;
import com.zenvaria.app.readingpen.booyue.service.UploadSevice;
import com.zenvaria.app.readingpen.booyue.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReadingManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<String>();

    @After
    public void tearDown() {
        // mUser is static, so it is cleared to stop a logged-in reader leaking into the next test.
        MyApplication.mUser = null;
        ReadingManager.getInstance(app).destroy();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void recordsOfALoggedInReaderAreUploadedAndCounted() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("booyue.server", server.url());
        try {
            final ReadingRecordDAO records = ReadingRecordDAO.getInstance(app);
            // Emptied first so the record counts waited on below start from zero.
            records.deleteAll();
            ReadingBook book = new ReadingBook();
            book.setId("r52202");
            book.setBookcode("52202");
            book.setTitle("Dog");
            // A row for 52202 lets the first read resolve to the Dog book.
            ReadingBookDAO.getInstance(app).insertIfNotExist(book);
            User user = new User();
            user.setUid("u1");
            MyApplication.mUser = user;

            // the shelf builds this at start; pen reads use its book lookups
            new BookZipDecompressUtil(app, null);
            ReadingManager manager = ReadingManager.getInstance(app);
            manager.onBluetoothDeviceReadingPenReading(52202);
            waitFor(() -> records.getRecordCount() == 1);
            // 52901 has no book row, yet it must still add a second record.
            manager.onBluetoothDeviceReadingPenReading(52901);
            waitFor(() -> records.getRecordCount() == 2);

            manager.addRecordsUploadResultListener(new ReadingManager.RecordsUploadListener() {
                public void onFinish(boolean success, int newReadedBookSize) {
                    heard.add(success + " " + newReadedBookSize);
                }
            });
            // The upload runs in UploadSevice, not inline: the test takes the started intent and
            // runs create and startCommand with start id 1.
            manager.uploadAllRecords(user, false);
            Intent intent = shadowOf(app).getNextStartedService();
            Robolectric.buildService(UploadSevice.class, intent).create().startCommand(0, 1);
            waitFor(() -> !heard.isEmpty());
            // Success with one newly read book is expected, and the uploaded records must be gone
            // from the DAO.
            assertEquals("[true 1]", heard.toString());
            assertEquals(0, records.getRecordCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aContentCodeBeforeAnyCoverAsksForTheCover() throws Exception {
        // With no current book code, 52900 is taken as a content code: the listener must get an
        // empty bookcode and a null book, printed "[, null]".
        PreferenceUtil.getIntance(app).setCurrentBookCode("");
        final List<Object> reading = new ArrayList<Object>();
        ReadingManager.getInstance(app).setOnReadingListener(new ReadingManager.OnReadingListener() {
            public void onReading(int code, String bookcode, String contentCode, ReadingBook book) {
                reading.add(bookcode);
                reading.add(book);
            }
        });
        ReadingManager.getInstance(app).onBluetoothDeviceReadingPenReading(52900);
        waitFor(() -> !reading.isEmpty());
        assertEquals("[, null]", reading.toString());
    }

    private static void read(ReadingRecordDAO records, String contentCode) {
        ReadingRecord record = new ReadingRecord();
        record.setId("52202-" + contentCode);
        record.setBook_id("52202");
        record.setContentCode(contentCode);
        record.setReadTimes(1);
        records.insertOrUpdate(record);
    }

    private static User reader(String uid) {
        User user = new User();
        user.setUid(uid);
        MyApplication.mUser = user;
        return user;
    }

    @Test
    public void aBookWithNoRowReadAfterACardIsNotTakenForTheCardBook() throws Exception {
        ReadingBook cards = new ReadingBook();
        cards.setId("c1");
        cards.setBookcode("400000_400100");
        cards.setTitle("Cards");
        // Only the card book gets a DAO row; Owl exists only in the category handed to
        // setCategeorys.
        ReadingBookDAO.getInstance(app).insertIfNotExist(cards);
        ReadingBook owl = new ReadingBook();
        owl.setId("r52260");
        owl.setBookcode("52260");
        owl.setTitle("Owl");
        BookCate cate = new BookCate();
        cate.setBooks(new ArrayList<ReadingBook>(Arrays.asList(cards, owl)));
        new BookZipDecompressUtil(app, null);
        ReadingManager manager = ReadingManager.getInstance(app);
        manager.setCategeorys(Arrays.asList(cate));
        // The lambda calls book.getTitle, so a null book for either read throws instead of adding
        // a title.
        manager.setOnReadingListener((code, bookcode, contentCode, book) -> heard.add(book.getTitle()));

        // 400050 is expected to resolve to the card book, and the following 52260 to Owl rather
        // than the card book.
        manager.onBluetoothDeviceReadingPenReading(400050);
        waitFor(() -> heard.size() == 1);
        manager.onBluetoothDeviceReadingPenReading(52260);
        waitFor(() -> heard.size() == 2);
        assertEquals("[Cards, Owl]", heard.toString());
    }

    @Test
    public void anUploadAfterOneThatReleasedTheReaderStillRuns() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("booyue.server", server.url());
        try {
            final ReadingRecordDAO records = ReadingRecordDAO.getInstance(app);
            records.deleteAll();
            // read stores one record for book 52202 with that content code and a read count of 1.
            read(records, "52901");
            User user = reader("u1");
            // leaving the home screen uploads and releases the reader
            ReadingManager.getInstance(app).uploadAllRecords(user, true);
            ServiceController<UploadSevice> service = Robolectric.buildService(UploadSevice.class,
                    shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            // back before that upload ends: another read, another upload
            read(records, "52902");
            ReadingManager.getInstance(app).uploadAllRecords(user, false);
            // The second intent goes to the same service with start id 2, and the wait requires
            // both records to be uploaded.
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
            waitFor(() -> records.getRecordCount() == 0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aTimeUploadEndingFirstLeavesTheRecordUploadItsListener() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("booyue.server", server.url());
        try {
            ReadingRecordDAO records = ReadingRecordDAO.getInstance(app);
            records.deleteAll();
            read(records, "52901");
            User user = reader("u1");
            ReadingManager manager = ReadingManager.getInstance(app);
            manager.addRecordsUploadResultListener(new ReadingManager.RecordsUploadListener() {
                public void onFinish(boolean success, int newReadedBookSize) {
                    heard.add(success + " " + newReadedBookSize);
                }
            });
            manager.uploadAllRecords(user, false);
            ServiceController<UploadSevice> service = Robolectric.buildService(UploadSevice.class,
                    shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            // the family time's answer comes back first, as HttpRequest delivers it
            service.get().onFinish(true, "{\"content\":{\"status\":{\"ret\":0,\"msg\":\"ok\"}}}",
                    HttpType.UPLOAD_FAMILY_TIME, null);
            // If that answer made the service stop itself, it is destroyed as the system would do.
            // The record listener must still get "true 1".
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy(); // what the system does with a service that stopped itself
            }
            waitFor(() -> !heard.isEmpty());
            assertEquals("[true 1]", heard.toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aTimeUploadTheServerRefusesIsReportedAsFailed() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("booyue.server", server.url());
        TimeStatisticsUtil times = BluetoothDeviceManagerProxy.getInstance(app).getTimeStatisticsUtil();
        // Dropping the pen service's intent makes the next started service the upload one.
        shadowOf(app).clearStartedServices(); // the pen's own service
        try {
            // The stub server is expected to refuse this uid, so the callback must report failure.
            reader("unknown");
            FamilyTimeData session = new FamilyTimeData();
            session.endTime = System.currentTimeMillis();
            // A one-minute session ending now gives uploadFamilyTime a row to send.
            session.startTime = session.endTime - 60000;
            FamilyTimeDAO.getDao(app).insert(session);
            times.setUploadCallback(new HttpCallback() {
                public void onStart(String id) {}
                public void onCancel(String id) {}
                public void onFinish(boolean success, String respond, HttpType type, String id) {
                    heard.add(success + " " + type);
                }
            });
            times.uploadFamilyTime();
            Robolectric.buildService(UploadSevice.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            waitFor(() -> !heard.isEmpty());
            assertEquals("[false UPLOAD_FAMILY_TIME]", heard.toString());
        } finally {
            // Reset in finally so the proxy's shared TimeStatisticsUtil keeps no callback from
            // this test.
            times.setUploadCallback(null);
            server.stop();
        }
    }
}
