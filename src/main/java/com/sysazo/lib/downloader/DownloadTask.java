/*
 * Describes one HTTP download and runs it. start builds a Worker for dir/name and queues it on a
 * pool that all tasks share. The Worker streams the body into the file and writes its progress
 * back into this task's size, downloadSize and speed fields. A task is keyed by its id or its url,
 * as its UniqType says; getUniq, equals and hashCode all follow that choice, and the listener
 * receives getUniq. stop only raises a flag that the Worker reads between reads, so its stopped
 * report arrives later on the main thread.
 */
package com.sysazo.lib.downloader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sysazo.lib.downloader.error.DownloadException;
import com.sysazo.lib.downloader.error.NoMemoryException;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One file to fetch over HTTP into dir/name. A download resumes from downloadSize with a Range
 * request. Reports go to the listener on the main thread: 1 while running, 4 at the end, 6 once
 * stopped, onError on failure. At most three tasks run at once; the others wait their turn.
 */
public class DownloadTask {
    /**
     * With three threads, a fourth started task waits in the queue until one ends, and it is
     * checked for stop when it finally runs.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * Milliseconds between progress reports, so the main thread gets at most about five reports
     * per second from each task.
     */
    private static final long REPORT_INTERVAL = 200;

    private String id;
    private String url;
    private String name;
    private String path;
    private int type;
    /**
     * The persisted status; the Worker never changes it and only passes codes to the listener.
     */
    private int status;
    /**
     * size, downloadSize and speed are written on the Worker's thread and read from other threads,
     * hence volatile; size is -1 while the server gives no length.
     */
    private volatile long size;
    private volatile long downloadSize;
    private volatile long speed;
    private long startTime;
    private long finishTime;
    private DownloadEngine.UniqType uniqType = DownloadEngine.UniqType.UniqUrl;
    /**
     * The Worker of the latest start, or null before the first one; it stays set after its run
     * ends.
     */
    private volatile Worker worker;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    /**
     * Bytes per second of the current run.
     */
    public long getDownloadSpeed() {
        return speed;
    }

    public void setUniqType(DownloadEngine.UniqType uniqType) {
        this.uniqType = uniqType;
    }

    public String getUniq() {
        // Under UniqId the id names the task, otherwise the url; this is the key the listener and
        // DownloadTaskDAO receive.
        return uniqType == DownloadEngine.UniqType.UniqId ? id : url;
    }

    public boolean isValidate() {
        // A url is always needed; an id is needed only when it is the key.
        return !TextUtils.isEmpty(url)
                && (uniqType != DownloadEngine.UniqType.UniqId || !TextUtils.isEmpty(id));
    }

    /**
     * Takes what the caller of DownloadEngine.addTask decides: what to fetch, where, and from
     * which size to resume.
     */
    public void setTask(DownloadTask task) {
        // path, status, the times and the running Worker are kept from this task; only the
        // description and the resume point are taken.
        id = task.id;
        url = task.url;
        name = task.name;
        type = task.type;
        size = task.size;
        downloadSize = task.downloadSize;
        uniqType = task.uniqType;
    }

    public void start(String dir, DownloadTaskListener listener) throws MalformedURLException {
        // Parsing first means a malformed url throws before any running Worker is stopped.
        URL u = new URL(url);
        // Flags the previous Worker, which ends after its current read and reports 6, before the
        // new one is queued.
        stop();
        File file = new File(dir, name);
        // Set before queuing, since every report and onError passes this path.
        path = file.getAbsolutePath();
        worker = new Worker(u, file, listener);
        EXECUTOR.execute(worker);
    }

    public void stop() {
        Worker w = worker;
        if (w != null) {
            // Only a flag: the Worker checks it before connecting and before each read, so a read
            // already blocked still completes first.
            w.stopped = true;
        }
    }

    public boolean isRunning() {
        Worker w = worker;
        // Becomes false as soon as stop is called, even while the Worker is still winding down.
        return w != null && !w.stopped && !w.ended;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DownloadTask)) {
            return false;
        }
        DownloadTask other = (DownloadTask) o;
        // Goes by this task's UniqType, so under UniqId two tasks with the same id match whatever
        // their urls.
        return uniqType == DownloadEngine.UniqType.UniqId ? TextUtils.equals(id, other.id)
                : TextUtils.equals(url, other.url);
    }

    @Override
    public int hashCode() {
        // Hashes the same key that equals compares, with 0 for a null key.
        String uniq = getUniq();
        return uniq == null ? 0 : uniq.hashCode();
    }

    private class Worker implements Runnable {
        private final URL url;
        private final File file;
        private final DownloadTaskListener listener;
        /**
         * Created on the pool thread but bound to the main looper, so every listener call runs on
         * the main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        volatile boolean stopped;
        volatile boolean ended;

        Worker(URL url, File file, DownloadTaskListener listener) {
            this.url = url;
            this.file = file;
            this.listener = listener;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            RandomAccessFile out = null;
            try {
                // A task stopped while it was still queued reports 6 without opening a connection.
                if (stopped) {
                    report(6, size, downloadSize);
                    return;
                }
                long done = downloadSize;
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (done > 0) {
                    // Resumes from downloadSize: with 1000 bytes saved this asks for bytes=1000-.
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = conn.getResponseCode();
                // A 200 means the whole body follows, so writing restarts at offset 0; any code
                // other than 200 or 206 fails the task.
                if (code == HttpURLConnection.HTTP_OK) {
                    done = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new DownloadException("HTTP " + code);
                }
                long length = conn.getContentLength();
                // Content-Length counts only the bytes sent: resuming at 1000 with 4000 sent gives
                // a total of 5000, and an unknown length (-1) keeps the total at -1.
                long total = length < 0 ? -1 : done + length;
                size = total;
                File dir = file.getParentFile();
                dir.mkdirs();
                // Checks only the bytes still to come, and only when their length is known.
                if (length > 0 && dir.getUsableSpace() < length) {
                    throw new NoMemoryException("存储空间不足");
                }
                out = new RandomAccessFile(file, "rw");
                // Writing resumes at the old end; after a 200 it starts over at 0 and overwrites.
                out.seek(done);
                InputStream in = conn.getInputStream();
                byte[] buf = new byte[8192];
                long began = System.currentTimeMillis();
                long from = done;
                // Starting at 0 makes the first read report at once, because now minus 0 is far
                // above the interval.
                long reported = 0;
                report(1, total, done);
                int n;
                while (!stopped && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    downloadSize = done;
                    long now = System.currentTimeMillis();
                    // An average over this run only: 400000 bytes in 2000 ms gives 200000 bytes
                    // per second, and max(1, …) avoids dividing by zero in the first millisecond.
                    speed = (done - from) * 1000 / Math.max(1, now - began);
                    if (now - reported >= REPORT_INTERVAL) {
                        reported = now;
                        report(1, total, done);
                    }
                }
                if (stopped) {
                    report(6, total, done);
                } else {
                    // Cuts off any tail left at this path by an older, longer file.
                    out.setLength(done);
                    size = done;
                    ended = true;
                    // The final report uses done for both the total and the downloaded size.
                    report(4, done, done);
                }
            } catch (final Exception e) {
                ended = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread when the message runs, so a failure that
                        // follows stop is not reported.
                        if (!stopped) {
                            listener.onError(getUniq(), path, type, e);
                        }
                    }
                });
            } finally {
                // Also set after a normal or a stopped end, so isRunning turns false however the
                // run exits.
                ended = true;
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception ignored) {
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void report(final int status, final long total, final long done) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Progress that arrives after stop() would undo the pause.
                    if (status == 1 && stopped) {
                        return;
                    }
                    // speed is read when the message runs, so it can be newer than the total and
                    // done it is sent with.
                    listener.onStatusChange(getUniq(), path, total, done, speed, status, type);
                }
            });
        }
    }
}
