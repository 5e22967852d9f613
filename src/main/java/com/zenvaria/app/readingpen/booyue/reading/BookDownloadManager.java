/*
 * A singleton that ties reading books to the download engine's tasks, keyed by bookcode. Start
 * methods run on background threads. download() puts the book in unfinishedTaskMap, stores it
 * through the DAO and adds an engine task. Engine callbacks find the book in that map by task id,
 * copy sizes and status into its DownloadInfo, and pass the book to every DownloadListener. At
 * status 4 the zip path is saved and the book leaves the map. Deleting removes the unpacked files,
 * the engine task, the database row and the zip, then notifies delete listeners on the main
 * thread. destroy stops the engine and clears the singleton.
 */
package com.zenvaria.app.readingpen.booyue.reading;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.db.ReadingBookDAO;
import com.zenvaria.app.readingpen.booyue.reading.decompress.BookZipDecompressUtil;
import com.zenvaria.app.readingpen.booyue.util.FilePathUtil;
import com.sysazo.lib.downloader.DownloadEngine;
import com.sysazo.lib.downloader.DownloadInfo;
import com.sysazo.lib.downloader.DownloadTask;
import com.sysazo.lib.downloader.DownloadTaskListener;
import com.sysazo.lib.downloader.Downloadable;
import com.sysazo.lib.downloader.error.DownloadException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookDownloadManager {
    private static BookDownloadManager instance;

    private DownloadEngine downloadEngine;
    private List<DownloadListener<ReadingBook>> downloadListeners;
    private List<OnBookDeleteListener> bookDeleteListeners;
    private ReadingBookDAO bookDao;
    private String downloadPath;
    private Handler uiHandler;

    /**
     * Books whose tasks are still expected to report, keyed by bookcode. It is written by
     * download() and delete() on worker threads and read by the engine callbacks. A book missing
     * from it has its callbacks ignored.
     */
    private Map<String, ReadingBook> unfinishedTaskMap = new HashMap<String, ReadingBook>();

    private BookDownloadManager(Context context) {
        downloadEngine = DownloadEngine.getInstance(context);
        downloadPath = FilePathUtil.getDownloadBookpath(context);
        downloadEngine.setDownloadPath(downloadPath);
      downloadEngine.setUpdateInterval(500);
        // mDownloadListner is a field initializer, so it is already set when the constructor body
        // runs.
        downloadEngine.setOnDownloadListener(mDownloadListner);
        // With the UniqId setting, tasks are matched by the id that download() sets, so getTask,
        // exist, toggleTask, pause and deleteTask all take a bookcode.
        downloadEngine.setUniqType(DownloadEngine.UniqType.UniqId);
        bookDao = ReadingBookDAO.getInstance(context);
        uiHandler = new Handler(Looper.getMainLooper());
        downloadListeners = new ArrayList<>(2);
    }

    public static BookDownloadManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the singleton holds no
            // activity.
            instance = new BookDownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Builds a new snapshot from the engine's task and returns null when the engine has no task
     * for that bookcode. Speed is not copied.
     */
    public DownloadInfo getDownloadInfo(String bookcode) {
        DownloadInfo downloadInfo = null;
        DownloadTask downloadTask = downloadEngine.getTask(bookcode);
        if (downloadTask == null) {
            return null;
        } else {
            downloadInfo = new DownloadInfo();
            downloadInfo.setDownloadSize(downloadTask.getDownloadSize());
            downloadInfo.setStatu(downloadTask.getStatus());
            downloadInfo.setTotalSize(downloadTask.getSize());
            downloadInfo.setStartTime(downloadTask.getStartTime());
            downloadInfo.setFinishTime(downloadTask.getFinishTime());
        }
        return downloadInfo;
    }

    public void reDownload(final ReadingBook entity) {
        // Clearing the info makes download() start from zero instead of resuming the old sizes.
        // The delete is reported on the main thread; the download is queued there behind that
        // report, so the delete listeners do not clear the new download's info.
        entity.setDownloadInfo(null);
        new Thread(new Runnable() {

            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                // The synchronous delete also drops the book from unfinishedTaskMap, so callbacks
                // from the old task are ignored until download() adds the book again.
                delete(entity, false);
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        startDownload(entity);
                    }
                });
            }
        }).start();
    }

    /**
     * For each book: with no DownloadInfo it starts a fresh download; with status 1 (downloading)
     * or 4 (finished) it does nothing. With any other status, it toggles the engine's existing
     * task, or starts a new task seeded with the saved sizes if the engine has none. A null list
     * is ignored.
     */
    public void startDownload(final List<ReadingBook> books) {
        if (null != books) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    int size = books.size();
                    for (int i = 0; i < size; i++) {
                        ReadingBook entity = books.get(i);
                        DownloadInfo info = entity.getDownloadInfo();
                        if (null == info) {
                            download(entity);
                        } else {
                            // 当下载状态为正在下载(1)或已完成(4)时不做任何处理
                            if (info.getStatu() != 1
                                    && info.getStatu() != 4) {
                                String uniq = entity.getBookcode();
                                if (exist(uniq)) {
                                    downloadEngine.toggleTask(uniq);
                                } else {
                                    download(entity);
                                }
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Unlike the list version, this checks no status and always adds a task.
     */
    public void startDownload(final ReadingBook entity) {
        if (entity != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    BookDownloadManager.this.download(entity);
                }
            }).start();
        }
    }

    /**
     * 开始下载
     *
     * @param entity
     */
    private void download(ReadingBook entity) {
        Log.e("", "----------------------下载 ： " + entity.toString());
        if (TextUtils.isEmpty(downloadPath)) {
            // Removing the pending error before posting it again 200 ms later means a burst of
            // calls, such as a list of five books, produces a single no-storage error.
            uiHandler.removeCallbacks(noSDCardErrorRunnable);
            uiHandler.postDelayed(noSDCardErrorRunnable, 200);
        } else {
            DownloadTask task = new DownloadTask();
            DownloadInfo downloadInfo = entity.getDownloadInfo();
            if (downloadInfo == null) {
                downloadInfo = new DownloadInfo();
                entity.setDownloadInfo(downloadInfo);
            } else {
                // Carrying the saved sizes into the task lets the engine resume from the earlier
                // progress instead of zero.
                task.setDownloadSize(downloadInfo.getDownloadSize());
                task.setSize(downloadInfo.getTotalSize());
            }

            // The map entry must exist before addTask, or the first engine callbacks would not
            // find the book and would be dropped.
            unfinishedTaskMap.put(entity.getBookcode(), entity);
            
            bookDao.insertIfNotExist(entity);
            task.setType(0);
            // For example, a title hash of -98765 and bookcode "B01" give "-98765B01.zip"; the
            // bookcode keeps names distinct when two titles share a hash.
            task.setName(String.valueOf(entity.getTitle().hashCode()) + entity.getBookcode() + ".zip");
            task.setUrl(entity.getDownloadUrl());
            task.setId(entity.getBookcode());
            // 添加为下载任务
            downloadEngine.addTask(task);
        }
    }

    public void pauseDownload(ReadingBook readingBook) {
        downloadEngine.pause(readingBook.getBookcode(), false);
    }

    public void pauseAll() {
        downloadEngine.pauseAll();
    }

    public void pauseAll(List<ReadingBook> entities) {
        int size = entities.size();
        for (int i = 0; i < size; i++) {
            pauseDownload(entities.get(i));
        }
    }

    /**
     * Clearing instance makes the next getInstance build and configure a new manager and engine
     * setup.
     */
    public void destroy() {
        downloadEngine.exit();
        downloadListeners.clear();
        if (bookDeleteListeners != null) {
            bookDeleteListeners.clear();
        }
        instance = null;
    }

    public void delete(final ReadingBook book, boolean async) {
        // The map entry is removed first, on the calling thread, so progress reports that arrive
        // while the files are being removed are ignored.
        unfinishedTaskMap.remove(book.getBookcode());
        if (async) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    delete(book);
                }
            }).start();
        } else {
            delete(book);
        }
    }

    /**
     * Removes unpacked files, the engine task, the database row and the zip, in that order;
     * listeners hear of it afterwards, on the main thread.
     */
    private void delete(final ReadingBook book) {
        // 删除解压出来的图书文件
        BookZipDecompressUtil.deleteBookDecompressFile(book);
        // 删除下载任务
        downloadEngine.deleteTask(book.getBookcode());
        // 删除数据库
        bookDao.delete(book.getBookcode());
        // 删除本地压缩包
        String zipPath = book.getZipPath();
        // A book that never finished downloading has no zip path, so there is no file to remove.
        if (!TextUtils.isEmpty(zipPath)) {
            File zipFile = new File(zipPath);
            zipFile.delete();
        }
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                notifyBookDeleteListener(book);
            }
        });
    }

    public void addBookDeleteListener(OnBookDeleteListener listener) {
        if (bookDeleteListeners == null) {
            bookDeleteListeners = new ArrayList<OnBookDeleteListener>();
        }
        // A listener already registered is not added again.
        if (!bookDeleteListeners.contains(listener)) {
            bookDeleteListeners.add(listener);
        }
    }

    public void removeBookDeleteListener(OnBookDeleteListener listener) {
        if (bookDeleteListeners != null) {
            bookDeleteListeners.remove(listener);
        }
    }

    private void notifyBookDeleteListener(ReadingBook book) {
        if (bookDeleteListeners != null) {
            int size = bookDeleteListeners.size();
            for (int i = 0; i < size; i++) {
                bookDeleteListeners.get(i).onBookDelete(book);
            }
        }
    }

    /**
     * Returns false only when a new download was started. It returns true when an existing task
     * was toggled, and also when there was no task and add was false, in which case nothing
     * happens.
     */
    public boolean toggleDownload(ReadingBook book, boolean add) {
        String uniq = book.getBookcode();
        if (exist(uniq)) {
            downloadEngine.toggleTask(uniq);
        } else {
            if (add) {
                startDownload(book);
                return false;
            }
        }
        return true;
    }

    public boolean isDownloadFinished(String bookCode) {
        return downloadEngine.isDownloadFinished(bookCode);
    }

    public boolean exist(String bookCode) {
        return downloadEngine.exist(bookCode);
    }

    /**
     * 是否有新版本
     *
     * @param book 待比较的绘本
     * @return 数据库中已有且已解压的版本低于该绘本版本时为true
     */
    public boolean havNewVersion(ReadingBook book) {
        ReadingBook bookFromDb = bookDao.queryByBookcode(book.getBookcode());
        // 数据库中存在、解压路径不为空且版本号更低才认为是有新版本
        return (bookFromDb != null && !TextUtils.isEmpty(bookFromDb
                .getDecompressFilePath())
                && bookFromDb.getVersion() < book.getVersion());
    }

    public void addDownloadListener(DownloadListener<ReadingBook> listener) {
        // There is no duplicate check here, so a listener added twice is called twice for each
        // event.
        downloadListeners.add(listener);
    }



    public void removeDownloadListener(DownloadListener<ReadingBook> listener) {
        downloadListeners.remove(listener);
    }

    public interface DownloadListener<T extends Downloadable> {
        void onStatusChange(T entity);

        /**
         * The entity is null when the error is the missing-storage one sent by
         * noSDCardErrorRunnable.
         */
        void onError(T entity, Throwable throwable);
    }

    /**
     * Posted through uiHandler, so listeners receive the no-storage error on the main thread.
     */
    private Runnable noSDCardErrorRunnable = new Runnable() {

        @Override
        public void run() {
            int size = downloadListeners.size();
            for (int i = 0; i < size; i++) {
                downloadListeners.get(i).onError(null,
                        new NoSDCardException("请插入TF卡"));
            }
        }
    };
    private DownloadTaskListener mDownloadListner = new DownloadTaskListener() {
     
        @Override
        public void onStatusChange(String id, String filepath, final long size,
                                   final long completeSize, final long speed, final int status, final int type) {
            if (unfinishedTaskMap != null) {
                ReadingBook book = unfinishedTaskMap.get(id);
                // A book being deleted or re-downloaded can still hear from its old task.
                if (book == null || book.getDownloadInfo() == null) {
                    return;
                }
                DownloadInfo downloadInfo = book.getDownloadInfo();
                // For example, completeSize 512000 and size 1024000 leave the book's info at half
                // done before listeners read it.
                downloadInfo.setDownloadSize(completeSize);
                downloadInfo.setStatu(status);
                downloadInfo.setTotalSize(size);
                downloadInfo.setSpeed(speed);
                switch (status) {
                    case 4:
                        downloadInfo.setFinishTime(System.currentTimeMillis());
                        // onFinish runs before the listeners, so they already see the zip path set
                        // and the book gone from the map.
                        onFinish(book, filepath);
                        break;
                    default:
                        break;
                }
                int listenerCount = downloadListeners.size();
                for (int i = 0; i < listenerCount; i++) {
                    downloadListeners.get(i).onStatusChange(book);
                }

            }
        }

        @Override
        public void onError(String id, String filepath, int code,
                            final Throwable throwable) {
            ReadingBook book = unfinishedTaskMap.get(id);
            if (book == null || book.getDownloadInfo() == null) {
                return;
            }
            // Status 5 marks the failure. The book stays in the map, so a later toggle of its task
            // still reports progress.
            book.getDownloadInfo().setStatu(5);
            int size = downloadListeners.size();
            for (int i = 0; i < size; i++) {
                downloadListeners.get(i).onError(book, throwable);
            }
        }

        private void onFinish(ReadingBook book, String filepath) {
            // The saved zip path is what delete() later removes. Dropping the book from the map
            // means any further reports for this id are ignored.
            book.setZipPath(filepath);
            bookDao.update(book);
            unfinishedTaskMap.remove(book.getBookcode());
        }
    };
 

    /**
     * Sent through DownloadListener.onError when there is no download path.
     */
    public static class NoSDCardException extends DownloadException {
        private static final long serialVersionUID = 1L;

        public NoSDCardException(String detailMessage) {
            super(detailMessage);
        }
    }
}
