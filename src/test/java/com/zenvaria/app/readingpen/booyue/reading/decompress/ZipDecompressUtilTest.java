/*
 * Tests that ZipDecompressUtil unpacks a book zip in the background and reports the result through
 * its listener once the main looper runs. The first test builds a zip with a folder entry, an
 * index page, a sound file whose parent folders have no entries of their own, and an entry named
 * with "../". It expects the status Finished, the index page's absolute path as the book's extra,
 * both files on disk, nothing written beside the output root, and the zip deleted. The second
 * stores one page with its checksum, changes one byte of it, and expects the error callback, the
 * status Failed and the zip still present.
 */
package com.zenvaria.app.readingpen.booyue.reading.decompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipDecompressUtilTest {

    /**
     * Minimal ZipDecompressable that keeps whatever status and extra the util sets, so the
     * assertions can read them back; every instance reports the id "1".
     */
    static class Zip implements ZipDecompressable {
        String path;
        Object extra;
        DecompressStatu statu;
        public String getZipPath() { return path; }
        public void setDecompressStatu(DecompressStatu s) { statu = s; }
        public void setExtra(Object e) { extra = e; }
        public Object getExtra() { return extra; }
        public String getId() { return "1"; }
    }

    @Test
    public void unpacksBookFolderFindsIndexAndSkipsEntriesOutside() throws Exception {
        // Robolectric's shadowed external storage state is set to mounted before the util is
        // built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File zip = File.createTempFile("book", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("zipbook/"));
            out.putNextEntry(new ZipEntry("zipbook/index.html"));
            out.write("<html>hi</html>".getBytes("UTF-8"));
            // no folder entries for the folders of a page's sound
            out.putNextEntry(new ZipEntry("zipbook/pages/1/p1.mp3"));
            out.write(2);
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
        }
        Zip book = new Zip();
        book.path = zip.getPath();
        // One-element array, because the anonymous listener can only write to a final local's
        // contents.
        final Zip[] done = new Zip[1];
        ZipDecompressUtil<Zip> util = new ZipDecompressUtil<Zip>(RuntimeEnvironment.getApplication(),
                new ZipDecompressUtil.OnZipDecompressListener<Zip>() {
                    public void onZipDecompressFinished(Zip t) { done[0] = t; }
                    // Any error fails the test at once by throwing from the callback.
                    public void onZipDecompressError(Zip t, Throwable e) { throw new AssertionError(e); }
                });
        util.decompress(book);
        // Polls at most 3000 times at 20 ms each (about 60 seconds), idling the main looper on
        // each pass so callbacks posted there run; the loop stops as soon as the finish callback
        // has stored the book.
        for (int i = 0; i < 3000 && done[0] == null; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        String root = util.getDecompressPath();
        assertEquals(ZipDecompressable.DecompressStatu.Finished, book.statu);
        assertEquals(new File(root, "zipbook/index.html").getAbsolutePath(), book.extra);
        assertTrue(new File(root, "zipbook/index.html").isFile());
        assertTrue(new File(root, "zipbook/pages/1/p1.mp3").isFile());
        // "../escaped.txt" would land in the parent of the output root, so this file must not
        // exist there.
        assertFalse(new File(new File(root).getParentFile(), "escaped.txt").exists());
        assertFalse("the zip is deleted once unpacked", zip.exists());
    }

    @Test
    public void aDamagedZipIsAnErrorAndIsKept() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] page = "<html>damaged</html>".getBytes("UTF-8");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("damaged/index.html");
            // A STORED entry must be given its size and CRC before it is written. Its bytes then
            // sit in the file unchanged, so a single byte of the page can be altered below.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(page.length);
            CRC32 crc = new CRC32();
            crc.update(page);
            entry.setCrc(crc.getValue());
            out.putNextEntry(entry);
            out.write(page);
        }
        // one byte of the page arrives changed
        byte[] data = bytes.toByteArray();
        // ISO-8859-1 maps each byte to one char, so the string index is also the byte index. The
        // first match lies in the stored page, because the entry name "damaged/index.html" does
        // not contain "damaged</html>". Changing 'd' to 'D' leaves the size intact but breaks the
        // CRC.
        data[new String(data, "ISO-8859-1").indexOf("damaged</html>")] = 'D';
        File zip = File.createTempFile("book", ".zip");
        Files.write(zip.toPath(), data);
        Zip book = new Zip();
        book.path = zip.getPath();
        final Throwable[] failed = new Throwable[1];
        ZipDecompressUtil<Zip> util = new ZipDecompressUtil<Zip>(RuntimeEnvironment.getApplication(),
                new ZipDecompressUtil.OnZipDecompressListener<Zip>() {
                    public void onZipDecompressFinished(Zip t) { throw new AssertionError("finished"); }
                    public void onZipDecompressError(Zip t, Throwable e) { failed[0] = e; }
                });
        util.decompress(book);
        // Same bounded polling, ending once the error callback has stored its throwable.
        for (int i = 0; i < 3000 && failed[0] == null; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ZipDecompressable.DecompressStatu.Failed, book.statu);
        assertTrue("a zip that failed stays for another try", zip.exists());
    }
}
