/*
 * Runs BookDownloadManager against a class-wide StubServer serving book zips. The listener records
 * download sizes on status 1, hands status 4 to BookZipDecompressUtil and collects errors. The
 * unzip listener writes the index.html path into ReadingBookDAO and publishes the book in
 * unpacked[0]. Tests cover download and delete, resuming a half file, a missing zip, a delete or
 * redownload while reports wait on the main thread, a repeated download, and a book with nothing
 * to unpack. Each test waits by polling while idling the main looper.
 */
package com.zenvaria.app.readingpen.booyue.reading;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.sysazo.lib.downloader.DownloadEngine;
import com.sysazo.lib.downloader.DownloadInfo;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.db.ReadingBookDAO;
import com.zenvaria.app.readingpen.booyue.reading.decompress.BookZipDecompressUtil;
import com.zenvaria.app.readingpen.booyue.reading.decompress.ZipDecompressUtil;
import com.zenvaria.app.readingpen.booyue.util.FilePathUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Book zips from the stub server through BookDownloadManager, unpacked as the shelf does it. */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadManagerTest {
    private static StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Long> progress = new ArrayList<Long>();
    private final List<Throwable> errors = new ArrayList<Throwable>();
    /**
     * A one-element array so the anonymous unzip listener can publish the book it unpacked.
     */
    private final ReadingBook[] unpacked = new ReadingBook[1];
    private BookDownloadManager manager;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Marks external storage mounted before the manager and the unzip step touch the download
        // folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        manager = BookDownloadManager.getInstance(app);
        // what BabyStackFragment does: unpack a finished zip, then store the index.html path
        final BookZipDecompressUtil unzip = new BookZipDecompressUtil(app,
                new ZipDecompressUtil.OnZipDecompressListener<ReadingBook>() {
                    public void onZipDecompressFinished(ReadingBook book) {
                        ReadingBookDAO.getInstance(app).updateIndexHtmlPath(book.getBookcode(), book.getExtra().toString());
                        unpacked[0] = book;
                    }

                    public void onZipDecompressError(ReadingBook book, Throwable e) {
                        errors.add(e);
                    }
                });
        manager.addDownloadListener(new BookDownloadManager.DownloadListener<ReadingBook>() {
            public void onStatusChange(ReadingBook book) {
                DownloadInfo info = book.getDownloadInfo();
                // Only status 1 and 4 are acted on here; aMissingZipIsAnError expects status 5 on
                // the book and in the manager.
                if (info.getStatu() == 1) {
                    progress.add(info.getDownloadSize());
                } else if (info.getStatu() == 4) {
                    unzip.decompress(book);
                }
            }

            public void onError(ReadingBook book, Throwable e) {
                errors.add(e);
            }
        });
    }

    @After
    public void tearDown() {
        manager.destroy();
    }

    private ReadingBook book(String code) {
        ReadingBook book = new ReadingBook();
        book.setId("id" + code);
        book.setBookcode(code);
        book.setTitle("Book " + code);
        // The stub server decides which codes have a zip; aMissingZipIsAnError uses 99999 as one
        // that must fail.
        book.setPath(server.url() + "/files/books/" + code + ".zip");
        return book;
    }

    /**
     * Up to 3000 rounds of 10 ms, about 30 s, idling the main looper so reports posted there reach
     * the listener.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private long tasks(String code) {
        // Counts engine tasks whose id is the bookcode: 0 after a delete, 1 after downloading the
        // same book twice.
        return DownloadEngine.getInstance(app).getAllTasks().stream().filter(t -> code.equals(t.getId())).count();
    }

    /** Starts the book's download and returns once its reports wait on the main thread. */
    private void startAndLeaveReportsWaiting(ReadingBook book) throws Exception {
        manager.toggleDownload(book, true);
        // Waits until the main looper has queued work, meaning the download posted a report. The
        // extra 200 ms lets more reports pile up, and the looper is deliberately left unidled.
        for (int i = 0; i < 3000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
    }

    @Test
    public void downloadsUnpacksFindsAndDeletesABook() throws Exception {
        ReadingBook book = book("52200");
        // toggleDownload is expected to return false when it starts a new download.
        assertFalse("a new download", manager.toggleDownload(book, true));
        waitFor(() -> unpacked[0] != null || !errors.isEmpty());
        assertEquals("[]", errors.toString());

        File index = new File(ReadingBookDAO.getInstance(app).queryByBookcode("52200").getDecompressFilePath());
        assertEquals("index.html", index.getName());
        assertTrue(index.isFile());
        // The manager's info keeps status 4 after the unpack.
        assertEquals(4, manager.getDownloadInfo("52200").getStatu());
        // a later pen read finds the unpacked book from its row alone
        assertEquals(index.getPath(), BookZipDecompressUtil.existBookDecompressFile(book("52200")).getDecompressFilePath());

        // Deleting must remove the unpacked files, the manager's info, the DAO row and the engine
        // task.
        manager.delete(book, false);
        waitFor(() -> !index.exists());
        assertNull(manager.getDownloadInfo("52200"));
        assertNull(ReadingBookDAO.getInstance(app).queryByBookcode("52200"));
        assertEquals(0, tasks("52200"));
    }

    @Test
    public void aPausedDownloadResumesWhereItStopped() throws Exception {
        ReadingBook book = book("52201");
        byte[] whole;
        try (InputStream in = new URL(book.getPath()).openStream()) {
            whole = in.readAllBytes();
        }
        // the state a pause leaves: half of the zip on disk, its sizes in the book's DownloadInfo
        int half = whole.length / 2;
        // The zip is named from the title's hashCode followed by the bookcode, in FilePathUtil's
        // download folder, so the manager finds this partial file.
        File zip = new File(FilePathUtil.getDownloadBookpath(app), book.getTitle().hashCode() + "52201.zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(whole, 0, half);
        }
        DownloadInfo info = new DownloadInfo();
        info.setDownloadSize(half);
        info.setTotalSize(whole.length);
        // Status 2 with the half and whole sizes is the paused state the manager resumes from.
        info.setStatu(2);
        book.setDownloadInfo(info);

        manager.toggleDownload(book, true);
        waitFor(() -> unpacked[0] != null || !errors.isEmpty());
        assertEquals("[]", errors.toString());
        assertSame(book, unpacked[0]);
        // The first progress report equals half, so the download went on from the partial file
        // rather than from zero.
        assertEquals(Long.valueOf(half), progress.get(0));
        // getExtra holds the index.html path the unzip step set on the book.
        assertTrue(new File(book.getExtra().toString()).isFile());
    }

    @Test
    public void aMissingZipIsAnError() throws Exception {
        ReadingBook book = book("99999");
        manager.toggleDownload(book, true);
        waitFor(() -> !errors.isEmpty());
        assertEquals(5, book.getDownloadInfo().getStatu());
        assertEquals(5, manager.getDownloadInfo("99999").getStatu());
    }

    @Test
    public void aBookDeletedWhileItsReportsWaitIsGone() throws Exception {
        ReadingBook book = book("52203");
        startAndLeaveReportsWaiting(book);
        // The delete runs while reports are still queued; idling afterwards delivers them, and the
        // info must still end up null with no error.
        manager.delete(book, true);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> manager.getDownloadInfo("52203") == null);
        assertEquals("[]", errors.toString());
    }

    @Test
    public void aBookDownloadedAgainWhileItsReportsWaitIsUnpacked() throws Exception {
        ReadingBook book = book("52204");
        startAndLeaveReportsWaiting(book);
        // reDownload runs while the first round's reports are queued, and the same book object
        // must still be unpacked.
        manager.reDownload(book);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> unpacked[0] != null || !errors.isEmpty());
        assertEquals("[]", errors.toString());
        assertSame(book, unpacked[0]);
    }

    @Test
    public void aFinishedBookDownloadedAgainIsListedOnce() throws Exception {
        manager.toggleDownload(book("52202"), true);
        waitFor(() -> unpacked[0] != null || !errors.isEmpty());
        // the book mall's copy of the same book carries no download info
        unpacked[0] = null;
        // Clearing unpacked[0] above makes this wait end only on the second round, which must not
        // add a second engine task.
        manager.toggleDownload(book("52202"), true);
        waitFor(() -> unpacked[0] != null || !errors.isEmpty());
        assertEquals("[]", errors.toString());
        assertEquals(1, tasks("52202"));
    }

    @Test
    public void aBookWithNoZipAndNoRowHasNothingToUnpack() {
        // A null listener is enough here: with no zip on disk and no row for 52290,
        // decompressLocalZipIfExist returns false.
        assertFalse(new BookZipDecompressUtil(app, null).decompressLocalZipIfExist(book("52290")));
    }
}
