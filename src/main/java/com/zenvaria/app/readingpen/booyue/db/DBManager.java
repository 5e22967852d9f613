/*
 * Keeps one read-only handle to the province and city SQLite file. openDatabase copies the raw
 * resource into the database path only if the file is missing, then opens it. getDatabase returns
 * null until openDatabase has run, and closeDatabase closes the handle if there is one. A failed
 * copy deletes the partly written file, so the next call copies again.
 */
package com.zenvaria.app.readingpen.booyue.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenvaria.app.readingpen.booyue.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the bundled province and city database (res/raw/province, made by src/main/sql/province.sql),
 * copied to the app's database folder on first use.
 */
public class DBManager {
    private static final String DB_NAME = "province.db";
    private Context context;
    private SQLiteDatabase database;

    public DBManager(Context context) {
        this.context = context;
    }

    public void openDatabase() {
        File file = context.getDatabasePath(DB_NAME);
        if (!file.exists()) {
            try {
                copy(file);
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            }
        }
        database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }

    private void copy(File file) throws IOException {
        // Creates the databases folder, which may not exist yet on a fresh install.
        file.getParentFile().mkdirs();
        InputStream in = context.getResources().openRawResource(R.raw.province);
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int count;
            // Copies in chunks of up to 4096 bytes until read returns -1, writing only the count
            // actually read.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
