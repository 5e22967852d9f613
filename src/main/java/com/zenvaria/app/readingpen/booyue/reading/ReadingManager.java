/*
 * Turns codes scanned by a reading pen into book and content events, and keeps per-book read
 * counts. Each code, from the classic or the BLE callback, passes a 500 ms repeat filter and is
 * sorted by numeric range as a card, book or content code. The code is then resolved to a book:
 * first the cached current book, else an async DB query whose MyDBCallback falls back to the
 * in-memory libraries. Results reach the single OnReadingListener, and read counts are stored on a
 * background thread when a user is logged in. Upload results from UploadSevice come back through
 * the HttpCallback methods and are passed on to the registered RecordsUploadListeners.
 */
package com.zenvaria.app.readingpen.booyue.reading;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.Status;
import com.zenvaria.app.readingpen.booyue.bean.reading.BookCate;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.bean.reading.RecordBook;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingRecord;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingRecordContent;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingRecordResponse;
import com.zenvaria.app.readingpen.booyue.bean.user.User;
import com.zenvaria.app.readingpen.booyue.bluetooth.BluetoothHelpService;
import com.zenvaria.app.readingpen.booyue.db.ExtraDBCallback;
import com.zenvaria.app.readingpen.booyue.db.ReadingBookDAO;
import com.zenvaria.app.readingpen.booyue.db.ReadingRecordDAO;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.reading.decompress.BookZipDecompressUtil;
import com.zenvaria.app.readingpen.booyue.service.UploadSevice;
import com.zenvaria.app.readingpen.booyue.util.Log;
import com.zenvaria.app.readingpen.booyue.util.PreferenceUtil;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceReadingPenManager;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReadingManager implements BluetoothDeviceReadingPenManager.OnBluetoothDeviceReadingPenReadingListener, HttpCallback, BluetoothHelpService.OnBluetoothDeviceReadingPenCodeListener {

    public static final String TAG = "ReadingManager";
    /**
     * Nulled by destroy(). refresh() fetches it again and re-registers this object on it.
     */
    private BluetoothDeviceReadingPenManager readingPenManager;
    private Context mContext;
    private ReadingBookDAO bookDao;
    private ReadingRecordDAO recordDao;
    private MyDBCallback dbCallback = new MyDBCallback();
    /**
     * Book that the last resolved code belonged to. When the next code has the same bookcode, the
     * DB query is skipped.
     */
    private ReadingBook currentReadingBook;
    private static ReadingManager man;

    private HttpCallback uploadCallback;

    /**
     * preCode and preReadTime drive the repeat filter in onBluetoothDeviceReadingPenReading. They
     * change only when a code is accepted.
     */
    private int preCode;
    private long preReadTime;

    /**
     * Flattened from the categories by setCategeorys. It stays null until that is called with a
     * non-null list.
     */
    private List<ReadingBook> libary;
    private List<ReadingBook> libary3d;
    private static final long READING_CALLBACK_INTERVAL = 500L;
    private List<RecordsUploadListener> recordUploadlisteners;
    private PreferenceUtil preference;
    private OnReadingListener mReadingListener;
    private boolean hasTouchBookCover;

    /**
     * Last card book returned by the DB query. A later card code inside it is resolved without
     * searching the libraries.
     */
    private ReadingBook cardBook;
    private BluetoothDeviceReadingPenManager.OnBluetoothDeviceReadingPenTimeInfoListener timeInfolistener;

    /**
     * Card book found in memory for the current card code. MyDBCallback uses it once as a fallback
     * and then clears it.
     */
    private ReadingBook tempCardBook;

    private ReadingManager(Context context) {
        Log.d(TAG, "ReadingManager construct");
        mContext = context;
        bookDao = ReadingBookDAO.getInstance(context);
        recordDao = ReadingRecordDAO.getInstance(context);
        readingPenManager = BluetoothDeviceReadingPenManager.getInstance();

        readingPenManager.setOnBluetoothDeviceReadingPenReadingListener(this);
        BluetoothHelpService.getInstance().setOnBluetoothDeviceReadingPenCodeListener(this);
        preference = PreferenceUtil.getIntance(context);
    }

    /**
     * Gets the pen manager singleton again and re-attaches both this reading listener and the
     * saved time-info listener, so a replaced manager still reports to this object.
     */
    public void refresh() {

        readingPenManager = BluetoothDeviceReadingPenManager.getInstance();
        readingPenManager.setOnBluetoothDeviceReadingPenReadingListener(this);
        readingPenManager.setOnBluetoothDeviceReadingPenTimeInfoListener(timeInfolistener);

    }

    /**
     * Despite its name, this sets the time-info listener. It is also stored so that refresh() can
     * register it again.
     */
    public void setOnBluetoothDeviceReadingPenReadingListener(BluetoothDeviceReadingPenManager.OnBluetoothDeviceReadingPenTimeInfoListener listener) {
        timeInfolistener = listener;
        readingPenManager.setOnBluetoothDeviceReadingPenTimeInfoListener(listener);
    }

    public void getTimeInfo() {
        readingPenManager.getTimeInfo();
    }

    /**
     * A null argument keeps the current library. Otherwise the library is rebuilt from every
     * category's books in category order, and a book listed in two categories appears twice.
     */
    public void setCategeorys(List<BookCate> bookCates) {

        if (bookCates != null) {
            libary = new ArrayList<ReadingBook>();
            int bookCateSize = bookCates.size();
            for (int i = 0; i < bookCateSize; i++) {
                BookCate cate = bookCates.get(i);
                libary.addAll(cate.getBooks());
            }

        }

    }

    /**
     * Looks only in the 3D library when the bookcode is a pair of 3D card codes, and only in the
     * main library otherwise. The first book with an equal bookcode wins.
     */
    public ReadingBook findTheSameBook(String bookcode) {
        ReadingBook book = null;
        int size;
        if (is3DCardBook(bookcode)) {

            size = libary3d.size();

            for (int i = 0; i < size; i++) {
                book = libary3d.get(i);
                if (TextUtils.equals(bookcode, book.getBookcode())) {
                    return book;
                }
            }
        } else {
            size = libary.size();

            for (int i = 0; i < size; i++) {
                book = libary.get(i);
                if (TextUtils.equals(bookcode, book.getBookcode())) {
                    return book;
                }
            }
        }

        return null;
    }

    public void set3DLibary(List<ReadingBook> libary3d) {
        this.libary3d = libary3d;

    }

    public List<ReadingBook> get3DLibary() {
        return libary3d;
    }

    public List<ReadingBook> getLibary() {
        return libary;
    }

    /**
     * Holds the application context, not the caller's. The instance is recreated after destroy()
     * clears it.
     */
    public static ReadingManager getInstance(Context context) {

        if (man == null) {
            Log.d("", ">>ReadingManager create instance");
            man = new ReadingManager(context.getApplicationContext());
        }
        return man;

    }

    /**
     * Returns null until getInstance(Context) has been called, and again after destroy().
     */
    public static ReadingManager getInstance() {
        return man;

    }

    /**
     * The record id is bookId + "-" + contentCode, so book "52300" and content "53000" give
     * "52300-53000". Each call adds one to that record's read count, starting from 0 for a new
     * record. Empty ids are ignored.
     */
    private void addRecord(final String bookId, final String contentCode) {

        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(contentCode)) {
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                final String recordId = bookId + "-" + contentCode;
                ReadingRecord record = recordDao.queryById(recordId);

                if (record == null) {
                    record = new ReadingRecord();
                }

                record.setContentCode(contentCode);
                record.setId(recordId);
                record.setBook_id(bookId);
                record.setReadTimes(record.getReadTimes() + 1);

                recordDao.insertOrUpdate(record);
            }
        }).start();

    }

    public boolean isHasTouchBookCover() {

        return hasTouchBookCover;
    }

    private boolean isBookCode(int code) {
        boolean result = false;

        // Codes 52200 through 52895 inclusive are treated as book codes. Such a code becomes both
        // the bookcode and the content code.
        if (code >= 52200 && code <= 52895) {
            result = true;
        }

        return result;
    }

    private boolean isCardCode(int code) {

        boolean result = false;

        // Card range 391520 to 491519 inclusive, which contains the whole 3D card range below.
        if (code >= 391520 && code <= 491519) {
            result = true;
        }

        return result;
    }

    public static boolean is3DCardCode(int code) {

        boolean result = false;

        if (code >= 490519 && code <= 491519) {
            result = true;
        }

        return result;
    }

    /**
     * Text that is not an integer parses as 0, which lies outside the range, so "abc" gives false.
     */
    public static boolean is3DCardCode(String code) {

        int number = 0;
        try {
            number = Integer.parseInt(code);
        } catch (NumberFormatException e) {
        }

        return is3DCardCode(number);
    }

    /**
     * True only for exactly two underscore-separated parts that are both 3D card codes.
     * "490600_490700" is true; "490600" and "490600_490700_1" are false.
     */
    public static boolean is3DCardBook(String bookcode) {

        boolean result = false;

        if (bookcode != null) {
            String[] codes = bookcode.split("_");
            if (codes.length == 2) {

                if (is3DCardCode(codes[0]) && is3DCardCode(codes[1])) {
                    result = true;
                }

            }
        }

        return result;
    }

    private boolean isContentCode(int code) {
        return code >= 52900 && code <= 54999;
    }

    @Override
    public void onBluetoothDeviceReadingPenReading(int code) {
        Log.d(TAG, ">>>码值 ： " + code);


        // Negative codes are dropped silently, without calling the listener.
        if (code < 0) {
            return;
        }

        // Repeat filter: the same code arriving less than 500 ms after the last accepted one is
        // dropped. For example, 53000 accepted at t=1000 and again read at t=1300 is dropped, and
        // t=1600 is accepted because the time is measured from 1000.
        if (preCode == code) {
            if (System.currentTimeMillis() - preReadTime < READING_CALLBACK_INTERVAL) {
                return;
            }
        }

        preCode = code;
        preReadTime = System.currentTimeMillis();

        // Default bookcode for plain content codes: the last book code scanned, kept in
        // preferences.
        String bookCode = preference.getCurrentBookCode();
        String contentCode = null;

        // Card codes are checked first. A card's bookcode comes from the book that contains it,
        // not from preferences.
        if (isCardCode(code)) {
            // The cached card book is reused only if it contains this code. Otherwise both
            // in-memory libraries are searched.
            if (cardBook != null && cardBook.isContainCode(code)) {
                Log.d("", ">>use cardBook cache");
                tempCardBook = cardBook;
            } else {
                Log.d("", ">>findCardBookInLibaryWithCardcode");

                tempCardBook = findCardBookInLibaryWithCardcode(code);
            }

            if (tempCardBook == null) {
                Log.d(TAG, "没有包含此卡片的书籍 》 " + code);
                if (mReadingListener != null) {
                    // Unmatched card: the code is sent as the bookcode with null content and book,
                    // which the listener treats as an error.
                    mReadingListener.onReading(code, code + "", null, null);
                }
                return;
            }

            //查询指定卡片所在书
            bookCode = tempCardBook.getBookcode();
            contentCode = code + "";

        } else {
            if (isBookCode(code)) {

                bookCode = code + "";
                contentCode = code + "";
                // A scanned book code becomes the default for later content codes, even across
                // restarts, since it is kept in preferences.
                preference.setCurrentBookCode(bookCode);
                hasTouchBookCover = true;

            } else if (isContentCode(code)) {
                contentCode = code + "";
            } else {
                Log.d(TAG, "不能识别的码值！" + code);
                if (mReadingListener != null) {
                    // Unknown codes reach the listener with a null bookcode.
                    mReadingListener.onReading(code, null, null, null);
                }
                return;
            }
        }

        // Fast path: when the code belongs to the cached book, the listener is called at once on
        // this thread, and the decompress path is set again before it.
        if (currentReadingBook != null) {
            String preBookCode = currentReadingBook.getBookcode();

            if (TextUtils.equals(bookCode, preBookCode)) {
                //当前书与之前一样

                //添加阅读记录
                if (MyApplication.mUser != null) {
                    addRecord(bookCode, contentCode);
                }

                String path = BookZipDecompressUtil.getBookDecompressFilePath(currentReadingBook);
                currentReadingBook.setDecompressFilePath(path);

                if (mReadingListener != null) {
                    mReadingListener.onReading(code, bookCode, contentCode, currentReadingBook);
                }

                return;
            }
        }

        // Otherwise the book is looked up in the DB. The raw code rides along as the extra so that
        // the callback can rebuild the content code.
        queryBookInLocal(bookCode, code, dbCallback);

    }

    /**
     * An empty bookcode skips the DAO and calls the callback at once, with null data and the same
     * extra order as the DAO path: the code first, then the bookcode.
     */
    private void queryBookInLocal(String bookcode, int extraCode, ExtraDBCallback<ReadingBook> callback) {
        if (!TextUtils.isEmpty(bookcode)) {
            bookDao.queryByBookcode(bookcode, extraCode, callback);
        } else {
            callback.onCallback(null, extraCode, bookcode);
        }

    }

    public ReadingBook findBookInLibaryWithBookcode(String bookcode) {
        ReadingBook book = null;

        if (libary != null) {
            int size = libary.size();

            for (int i = 0; i < size; i++) {
                book = libary.get(i);
                if (TextUtils.equals(book.getBookcode(), bookcode)) {
                    return book;
                }
            }
        }

        return null;
    }

    /**
     * Searches the main library before the 3D library and returns the first book containing the
     * code. Since 3D card codes also fall in the card range, both libraries can match.
     */
    public ReadingBook findCardBookInLibaryWithCardcode(int code) {
        int i, size;
        ReadingBook book;
        if (libary != null) {

            size = libary.size();

            for (i = 0; i < size; i++) {
                book = libary.get(i);
                if (book.isContainCode(code)) {
                    return book;
                }
            }

        }

        if (libary3d != null) {

            size = libary3d.size();

            for (i = 0; i < size; i++) {
                book = libary3d.get(i);
                if (book.isContainCode(code)) {
                    return book;
                }
            }

        }

        return null;
    }

    /**
     * Upload runs in UploadSevice. The user, the "destroy" flag and the upload action travel in
     * the intent. A null user only logs.
     */
    public void uploadAllRecords(User user, boolean destroyAfterUpload) {
        if (user == null) {
            Log.d("", "未登录");
        } else {

            Intent i = new Intent(mContext, UploadSevice.class);
            i.putExtra(UploadSevice.EXTRA_USER, user);
            i.putExtra("destroy", destroyAfterUpload);
            i.setAction(UploadSevice.ACTION_UPLOAD);
            mContext.startService(i);
        }
    }

    @Override
    public void onStart(String threadName) {

        if (uploadCallback != null) {
            uploadCallback.onStart(threadName);
        }

        if (recordUploadlisteners != null) {
            final int size = recordUploadlisteners.size();
            for (int i = 0; i < size; i++) {

                recordUploadlisteners.get(i).onStart(threadName);

            }

        }
    }

    /**
     * Every listener first gets the raw result, then a summary. Success there means the parsed
     * status ret equals 1, which can differ from the HTTP success flag. The count is the size of
     * the tbBooklibraryFT list, or 0 when the response or any part of it is missing.
     */
    @Override
    public void onFinish(boolean success, String respond, HttpType type, String threadName) {
        if (uploadCallback != null) {
            uploadCallback.onFinish(success, respond, type, threadName);
        }
        boolean uploadSuccess = false;
        int newReadedBookSize = 0;

        ReadingRecordResponse rsp = parse(respond, ReadingRecordResponse.class);
        if (rsp != null) {

            ReadingRecordContent content = rsp.getContent();

            if (content != null) {
                List<RecordBook> newreadedBooks = content.getTbBooklibraryFT();
                if (newreadedBooks != null)
                    newReadedBookSize = content.getTbBooklibraryFT().size();

                Status stat = content.getStatus();
                if (stat != null) {
                    if (stat.getRet() == 1) {
                        uploadSuccess = true;
                    }
                }
            }
        }
        if (recordUploadlisteners != null) {
            final int size = recordUploadlisteners.size();
            for (int i = 0; i < size; i++) {

                RecordsUploadListener listener = recordUploadlisteners.get(i);
                listener.onFinish(success, respond, type, threadName);
                listener.onFinish(uploadSuccess, newReadedBookSize);

            }

        }

    }

    @Override
    public void onCancel(String threadName) {

        if (uploadCallback != null) {
            uploadCallback.onCancel(threadName);
        }

        if (recordUploadlisteners != null) {
            final int size = recordUploadlisteners.size();
            for (int i = 0; i < size; i++) {

                recordUploadlisteners.get(i).onCancel(threadName);

            }

        }
    }

    /**
     * Any parse exception, such as malformed JSON, returns null, and onFinish then reports failure
     * with a count of 0.
     */
    private static <T> T parse(String json, Type cls) {
        T res = null;
        try {
            Gson gson = new Gson();
            res = gson.fromJson(json, cls);
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Returns this object, so upload progress passes through onStart/onFinish/onCancel and on to
     * every registered listener.
     */
    public HttpCallback getUploadCallback() {
        return this;
    }

    //~~~~~~~~~~~~~~~监听
    private class MyDBCallback extends ExtraDBCallback<ReadingBook> {

        @Override
        public void onCallback(List<ReadingBook> data, Object... ext) {
            // Every branch of the reading handler sets the content code to the raw code as text,
            // so conCode + "" rebuilds it exactly.
            int conCode = (Integer) ext[0];
            String bookCode = (String) ext[1];
            ReadingBook book = null;

            if (data != null && !data.isEmpty()) {
                book = data.get(0);

                //查询码值所在书之后，再添加阅读记录
                if (MyApplication.mUser != null) {
                    addRecord(bookCode, conCode + "");
                }
                // A DB hit becomes the cached book for the fast path, and card books also fill the
                // card cache.
                currentReadingBook = book;
                if (currentReadingBook.isCardbook()) {
                    cardBook = currentReadingBook;
                }

                if (book != null) {
                    String path = BookZipDecompressUtil.getBookDecompressFilePath(book);
                    book.setDecompressFilePath(path);
                }
            }

            // Fallback order: the pending card book when it is this code's book, used once and
            // then cleared, then the in-memory library.
            if (book == null) {
                if (tempCardBook != null && TextUtils.equals(tempCardBook.getBookcode(), bookCode)) {
                    book = tempCardBook;
                    tempCardBook = null;
                } else {
                    book = findBookInLibaryWithBookcode(bookCode);
                }
            }

            if (mReadingListener != null) {
                // Called on every path through this callback. The book is null when the DB, the
                // pending card book and the main library all fail.
                mReadingListener.onReading(conCode, bookCode, conCode + "", book);
            }
        }

    }

    /**
     * The list is created lazily. The same listener added twice is called twice.
     */
    public void addRecordsUploadResultListener(RecordsUploadListener listener) {
        if (recordUploadlisteners == null) {
            recordUploadlisteners = new ArrayList<RecordsUploadListener>(1);
        }
        recordUploadlisteners.add(listener);
    }

    public void removeRecordsUploadResultListener(RecordsUploadListener listener) {
        if (recordUploadlisteners != null) {
            recordUploadlisteners.remove(listener);
        }
    }

    public void setOnReadingListener(OnReadingListener listener) {
        mReadingListener = listener;
    }

    /**
     * Clears the listener only if it is still the one given, so a stale owner cannot remove a
     * newer listener.
     */
    public void removeOnReadingListener(OnReadingListener listener) {

        if (mReadingListener == listener) {
            mReadingListener = null;
        }

    }

    public static interface OnReadingListener {
        //bookcode 或 contentcode 为null默认为出错
        public void onReading(int code, String bookcode, String contentCode, ReadingBook book);
    }

    /**
     * All three HttpCallback methods default to doing nothing. Subclasses must supply only the
     * summary onFinish.
     */
    public static abstract class RecordsUploadListener implements HttpCallback {
        @Override
        public void onStart(String threadName) {

        }

        @Override
        public void onCancel(String threadName) {

        }

        @Override
        public void onFinish(boolean success, String respond, HttpType type, String threadName) {

        }

        public abstract void onFinish(boolean success, int newReadedBookSize);

    }

    /**
     * Drops the upload listeners, the pen manager and the singleton, and resets the cover flag. A
     * later getInstance(Context) builds a fresh manager.
     */
    public void destroy() {
        Log.d(TAG, "destroy");

        if (recordUploadlisteners != null) {
            recordUploadlisteners.clear();
            recordUploadlisteners = null;
        }

        readingPenManager = null;

        man = null;
        hasTouchBookCover = false;
    }

    @Override
    public void onBLEDeviceReadingPenReading(int code) {
        Log.i(TAG, ">>>onBLEDeviceReadingPenReading 码值 -> " + code);
        // BLE codes reuse the same handler, so both sources share one repeat filter.
        onBluetoothDeviceReadingPenReading(code);
    }

}
