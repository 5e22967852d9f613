package com.zenvaria.app.readingpen.booyue.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.bean.user.User;
import com.zenvaria.app.readingpen.booyue.db.ReadingBookDAO;
import com.zenvaria.app.readingpen.booyue.db.ReadingRecordDAO;
import com.zenvaria.app.readingpen.booyue.reading.decompress.BookZipDecompressUtil;
import com.zenvaria.app.readingpen.booyue.service.UploadSevice;
import com.zenvaria.app.readingpen.booyue.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReadingManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<String>();

    @After
    public void tearDown() {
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
            records.deleteAll();
            ReadingBook book = new ReadingBook();
            book.setId("r52202");
            book.setBookcode("52202");
            book.setTitle("Dog");
            ReadingBookDAO.getInstance(app).insertIfNotExist(book);
            User user = new User();
            user.setUid("u1");
            MyApplication.mUser = user;

            // the shelf builds this at start; pen reads use its book lookups
            new BookZipDecompressUtil(app, null);
            ReadingManager manager = ReadingManager.getInstance(app);
            manager.onBluetoothDeviceReadingPenReading(52202);
            waitFor(() -> records.getRecordCount() == 1);
            manager.onBluetoothDeviceReadingPenReading(52901);
            waitFor(() -> records.getRecordCount() == 2);

            manager.addRecordsUploadResultListener(new ReadingManager.RecordsUploadListener() {
                public void onFinish(boolean success, int newReadedBookSize) {
                    heard.add(success + " " + newReadedBookSize);
                }
            });
            manager.uploadAllRecords(user, false);
            Intent intent = shadowOf(app).getNextStartedService();
            Robolectric.buildService(UploadSevice.class, intent).create().startCommand(0, 1);
            waitFor(() -> !heard.isEmpty());
            assertEquals("[true 1]", heard.toString());
            assertEquals(0, records.getRecordCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aContentCodeBeforeAnyCoverAsksForTheCover() throws Exception {
        PreferenceUtil.getIntance(app).setCurrentBookCode("");
        final List<Object> reading = new ArrayList<Object>();
        ReadingManager.getInstance(app).setOnReadingListener(new ReadingManager.OnReadingListener() {
            public void onReading(int code, String bookcode, String contentCode, ReadingBook b) {
                reading.add(bookcode);
                reading.add(b);
            }
        });
        ReadingManager.getInstance(app).onBluetoothDeviceReadingPenReading(52900);
        waitFor(() -> !reading.isEmpty());
        assertEquals("[, null]", reading.toString());
    }
}
