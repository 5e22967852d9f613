/*
 * Stores download tasks in one SQLite table through a single shared helper, turning rows into
 * DownloadTask objects and back. Each read takes the UniqType that the returned tasks should use,
 * each write finds its row by the task's own uniq, and every access is synchronized on the one
 * instance.
 */
package com.sysazo.lib.downloader.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.sysazo.lib.downloader.DownloadEngine;
import com.sysazo.lib.downloader.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The lasting record of download tasks, in its own database. A task is found by its id or its
 * url, as its UniqType says.
 */
public class DownloadTaskDAO extends SQLiteOpenHelper {
    private static final String TABLE = "downloadTask";
    private static DownloadTaskDAO instance;

    private DownloadTaskDAO(Context context) {
        super(context, "downloadTaskDB", null, 1);
    }

    public static synchronized DownloadTaskDAO getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context so the singleton does not hold on to an activity.
            instance = new DownloadTaskDAO(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or unique column: adding the same task twice gives two rows, and
        // queryDownloadTask then returns whichever row the cursor yields first.
        db.execSQL("create table " + TABLE + "(id text, url text, name text, path text, size integer,"
                + " download_size integer, status integer, type integer, start_time integer, finish_time integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<DownloadTask> queryAllUnFinishTask() {
        // Every status but 4, so paused, waiting, error and stopped tasks come back too, all keyed
        // by url.
        return query("status<>?", new String[]{"4"}, DownloadEngine.UniqType.UniqUrl);
    }

    public List<DownloadTask> queryAllFinishedTask() {
        return query("status=?", new String[]{"4"}, DownloadEngine.UniqType.UniqUrl);
    }

    public DownloadTask queryDownloadTask(String uniq, DownloadEngine.UniqType type) {
        // Looks the uniq up in the column that type names, e.g. UniqId searches the id column.
        List<DownloadTask> tasks = query(column(type) + "=?", new String[]{uniq}, type);
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public boolean isFinished(String uniq, DownloadEngine.UniqType type) {
        DownloadTask task = queryDownloadTask(uniq, type);
        // An unknown uniq gives false, the same as an unfinished task.
        return task != null && task.getStatus() == 4;
    }

    public synchronized void addDownloadTask(DownloadTask task) {
        getWritableDatabase().insert(TABLE, null, values(task));
    }

    public synchronized void updateDownloadTask(DownloadTask task) {
        // Matches every row with this task's id or url and rewrites all ten columns, status
        // included.
        getWritableDatabase().update(TABLE, values(task), where(task), new String[]{task.getUniq()});
    }

    public synchronized void deleteDownloadTask(DownloadTask task) {
        // Removes every row that shares the key, not just one.
        getWritableDatabase().delete(TABLE, where(task), new String[]{task.getUniq()});
    }

    private static String column(DownloadEngine.UniqType type) {
        return type == DownloadEngine.UniqType.UniqId ? "id" : "url";
    }

    private static String where(DownloadTask task) {
        // a task's uniq is its id under UniqId, its url under UniqUrl
        return (TextUtils.equals(task.getUniq(), task.getId()) ? "id" : "url") + "=?";
    }

    private static ContentValues values(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("id", task.getId());
        values.put("url", task.getUrl());
        values.put("name", task.getName());
        values.put("path", task.getPath());
        values.put("size", task.getSize());
        values.put("download_size", task.getDownloadSize());
        values.put("status", task.getStatus());
        values.put("type", task.getType());
        values.put("start_time", task.getStartTime());
        values.put("finish_time", task.getFinishTime());
        return values;
    }

    /**
     * Synchronized on the same instance as the writes, so a read never interleaves with an insert,
     * update or delete made through this helper.
     */
    private synchronized List<DownloadTask> query(String selection, String[] args, DownloadEngine.UniqType type) {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        // A null projection returns all columns, so each column name looked up below is present.
        Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null, null);
        try {
            while (c.moveToNext()) {
                DownloadTask task = new DownloadTask();
                task.setId(c.getString(c.getColumnIndex("id")));
                task.setUrl(c.getString(c.getColumnIndex("url")));
                task.setName(c.getString(c.getColumnIndex("name")));
                task.setPath(c.getString(c.getColumnIndex("path")));
                task.setSize(c.getLong(c.getColumnIndex("size")));
                task.setDownloadSize(c.getLong(c.getColumnIndex("download_size")));
                task.setStatus(c.getInt(c.getColumnIndex("status")));
                task.setType(c.getInt(c.getColumnIndex("type")));
                task.setStartTime(c.getLong(c.getColumnIndex("start_time")));
                task.setFinishTime(c.getLong(c.getColumnIndex("finish_time")));
                // Rows do not store a UniqType, so the caller's choice is set on each task.
                task.setUniqType(type);
                tasks.add(task);
            }
        } finally {
            // Closed in finally so a row that fails to read still releases the cursor.
            c.close();
        }
        return tasks;
    }
}
