/*
 * Keeps one current background thread in task. start replaces it, and both the per-chunk check in
 * fetch and the main-thread check in post drop the work of any thread that is no longer current. A
 * check fetches into memory, parses the JSON with Gson and hands the result to onChecked on the
 * main thread. A download fetches into a file with an Installer as its progress listener, and the
 * Installer posts the outcome in the same way. Settings live in static fields, so each one holds
 * for every later call.
 */
package com.sysazo.lib.update.core;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sysazo.lib.update.bean.Version;
import com.sysazo.lib.update.bean.VersionEntity;
import com.sysazo.lib.update.download.ClickReceiver;
import com.sysazo.lib.update.listener.OnCheckUpdateListener;
import com.sysazo.lib.update.listener.OnCheckUpdateListener.UpdateStatus;
import com.sysazo.lib.update.listener.OnDownloadListener;
import com.sysazo.lib.update.util.AppInfoUtil;
import com.sysazo.lib.update.util.Log;
import com.zenvaria.app.readingpen.booyue.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Checks the host for a newer version of the app and offers it. checkUpdate asks the host (a URL
 * ending in "?") on a worker thread with productId and the installed versionCode, and calls the
 * check listener on the main thread: YES and true when the server's version code is higher, NO
 * when not, ERROR when the check fails. When the listener returns false for a newer version, a
 * dialog offers the update; its clicks also go to the dialog-button listener. Update downloads
 * the APK to external storage, with its progress in a notification when that is visible
 * (ClickReceiver takes its click), then hands the file to the package installer. destory cancels
 * a running check or download: nothing of it is delivered afterwards.
 */
public final class UpdateAgent {
    private static final String TAG = "UpdateAgent";
    private static final int TIMEOUT = 15000;
    private static final int NOTIFICATION_ID = 101;

    private static String host;
    private static OnCheckUpdateListener checkListener;
    private static DialogInterface.OnClickListener buttonListener;
    private static boolean notificationVisible;
    /**
     * The one thread whose results still count; it is null when there is none or after destory. It
     * is written on the main thread and on worker threads, hence volatile.
     */
    private static volatile Thread task;

    private UpdateAgent() {
    }

    public static void setHost(String host) {
        UpdateAgent.host = host;
    }

    public static void setOnCheckUpdateListener(OnCheckUpdateListener listener) {
        checkListener = listener;
    }

    public static void setDialogButtonClickListener(DialogInterface.OnClickListener listener) {
        buttonListener = listener;
    }

    public static void setNotifycationVisibility(boolean visible) {
        notificationVisible = visible;
    }

    public static void checkUpdate(final String productId, final Context context) {
        // Read on the calling thread, sent to the server, then compared with the code in the
        // answer.
        final int installed = AppInfoUtil.getInstance(context).getAppVersionCode();
        // Copied now, so a later setHost does not change this check.
        final String url = host;
        start(new Thread() {
            @Override
            public void run() {
                VersionEntity entity = null;
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // With installed code 5 this asks host + "productId=…&versionCode=5"; the id
                    // is URL-encoded and the number is not.
                    fetch(url + "productId=" + URLEncoder.encode(productId, "UTF-8")
                            + "&versionCode=" + installed, out, null, null);
                    entity = new Gson().fromJson(out.toString("UTF-8"), VersionEntity.class);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                final VersionEntity result = entity;
                // Passes this thread as owner, so the result is dropped if destory or a later
                // start ran in the meantime.
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        onChecked(context, installed, result);
                    }
                });
            }
        });
    }

    public static void destory() {
        Thread t = task;
        // Clearing task first makes fetch stop at its next chunk and makes post drop pending
        // results, whatever the interrupt does.
        task = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private static void onChecked(Context context, int installed, VersionEntity entity) {
        // A missing entity, content or info each count as a failed check.
        Version version = entity == null || entity.getContent() == null ? null
                : entity.getContent().getInfo();
        // Installed 5 with 7 offered gives YES and newer true; 5 offered gives NO; no version
        // gives ERROR with newer false.
        boolean newer = version != null && version.getVersionCode() > installed;
        int state = version == null ? UpdateStatus.ERROR : newer ? UpdateStatus.YES : UpdateStatus.NO;
        // A listener that returns true takes over the newer version itself and no dialog is shown;
        // with no listener, handled is false.
        boolean handled = checkListener != null && checkListener.onCheckResult(state, newer, entity);
        if (newer && !handled) {
            showDialog(context, version);
        }
    }

    private static void showDialog(final Context context, final Version version) {
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons share this listener; only the positive one starts the download, and
                // both clicks are passed on to buttonListener.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The application context lets the download and the installer launch outlive
                    // the dialog's activity.
                    download(context.getApplicationContext(), version.getUrl());
                }
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, which);
                }
            }
        };
        // Null notes become empty so the message never shows "null".
        String notes = version.getDescription() == null ? "" : version.getDescription();
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.update_new_version, version.getVersionName(), notes))
                .setPositiveButton(R.string.update_now, click)
                .setNegativeButton(R.string.update_later, click)
                .show();
    }

    private static void download(final Context context, final String url) {
        // The file is named after the URL's last path segment and placed in the public Downloads
        // folder.
        final String name = Uri.parse(url).getLastPathSegment();
        final File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), name);
        // Installer gets the target file so it can hand it to the package installer at the end.
        final OnDownloadListener listener = new Installer(context, file);
        start(new Thread() {
            @Override
            public void run() {
                listener.onDownloadBegin(name);
                boolean ok = false;
                try {
                    file.getParentFile().mkdirs();
                    // Overwrites any existing file of that name.
                    OutputStream out = new FileOutputStream(file);
                    try {
                        fetch(url, out, listener, name);
                    } finally {
                        out.close();
                    }
                    ok = true;
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
                // Reached on success and on I/O failure alike; Installer then chooses between
                // installing and a toast.
                listener.onDownloadFinish(ok, name);
            }
        });
    }

    /** Copies what url answers into out, reporting progress to listener when one is given. */
    private static void fetch(String url, OutputStream out, OnDownloadListener listener, String name)
            throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(TIMEOUT);
        c.setReadTimeout(TIMEOUT);
        try {
            // Only 200 is accepted; any other code fails as an IOException.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode() + " from " + url);
            }
            // This is -1 when the server sends no length, and Installer then shows no percentage.
            int total = c.getContentLength();
            InputStream in = c.getInputStream();
            byte[] buf = new byte[8192];
            int done = 0;
            for (int n; (n = in.read(buf)) != -1;) {
                // Checked after each read and before the write, so a replaced or cancelled thread
                // stops without writing that chunk.
                if (task != Thread.currentThread()) {
                    throw new IOException("cancelled");
                }
                out.write(buf, 0, n);
                done += n;
                if (listener != null) {
                    listener.onDownloadUpdate(done, total, name);
                }
            }
        } finally {
            c.disconnect();
        }
    }

    private static void start(Thread thread) {
        // Replaces any current thread without stopping it; the old thread is only dropped through
        // the checks on task.
        task = thread;
        thread.start();
    }

    /** Runs r on the main thread unless owner's task was cancelled or replaced meanwhile. */
    private static void post(final Thread owner, final Runnable r) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Compared on the main thread when the message runs; clearing task marks the work
                // as delivered, so a later destory has nothing to interrupt.
                if (task == owner) {
                    task = null;
                    r.run();
                }
            }
        });
    }

    /**
     * Shows the download's progress in a notification when that is visible, and hands the
     * finished APK to the package installer. Called on the download's thread.
     */
    private static class Installer implements OnDownloadListener {
        private final Context context;
        private final File file;
        private final NotificationManager manager;
        private Notification.Builder builder;
        /**
         * The last percent shown; -1 makes the first known total always update the notification.
         */
        private int percent = -1;

        Installer(Context context, File file) {
            this.context = context;
            this.file = file;
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        @Override
        public void onDownloadBegin(String filename) {
            if (notificationVisible) {
                // builder stays null when notifications are off, which also keeps onDownloadUpdate
                // from doing anything.
                builder = new Notification.Builder(context)
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setContentTitle(context.getString(R.string.update_downloading, filename))
                        .setOngoing(true)
                        .setProgress(0, 0, true)
                        .setContentIntent(PendingIntent.getBroadcast(context, 0,
                                new Intent(context, ClickReceiver.class), 0));
                manager.notify(NOTIFICATION_ID, builder.build());
            }
        }

        @Override
        public void onDownloadUpdate(int downloadSize, int totalSize, String filename) {
            // Updates only when the whole percent changes, so at most 101 times; 100L keeps
            // downloadSize*100 from overflowing int once more than about 21 MB has arrived.
            if (builder != null && totalSize > 0 && downloadSize * 100L / totalSize != percent) {
                percent = (int) (downloadSize * 100L / totalSize);
                manager.notify(NOTIFICATION_ID, builder.setProgress(100, percent, false).build());
            }
        }

        @Override
        public void onDownloadFinish(final boolean isSucess, String filename) {
            // Removed on every outcome, before the result is posted to the main thread.
            manager.cancel(NOTIFICATION_ID);
            // The owner is the download thread, so a destory during the download also drops the
            // install or the toast.
            post(Thread.currentThread(), new Runnable() {
                @Override
                public void run() {
                    if (isSucess) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        // Needed because the context here is the application context, not an
                        // activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, R.string.update_download_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
