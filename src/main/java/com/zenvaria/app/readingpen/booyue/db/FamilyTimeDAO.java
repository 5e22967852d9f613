/*
 * Stores and reads family-mode time periods in the familytime table. One cached instance, created
 * on the first getDao call from the application context, owns one DBHelper. Inserts turn
 * FamilyTimeData into ContentValues through FamilyTimeBuilder.deconstruct, and reads rebuild
 * objects row by row with FamilyTimeBuilder.build. Objects whose id is still negative count as
 * unsaved and are the only ones inserted, so records read back from the table, which carry their
 * SQLite-assigned id, are not written again.
 */
package com.zenvaria.app.readingpen.booyue.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class FamilyTimeDAO {


    //table name
    public static final String TABLE_NAME = "familytime";
    private DBHelper dbHelper;
    private static FamilyTimeDAO dao;


    private FamilyTimeDAO(Context context) {
        dbHelper = new DBHelper(context);
    }


    /**
     * The application context is kept rather than the caller's so the cached helper does not hold
     * on to an activity; later calls ignore their context argument.
     */
    public static FamilyTimeDAO getDao(Context context) {
        if (dao == null) {
            dao = new FamilyTimeDAO(context.getApplicationContext());
        }
        return dao;
    }

    public void insert(List<FamilyTimeData> items) {
        if (items != null) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // The whole list is written inside one transaction and committed together once
            // setTransactionSuccessful has been reached.
            database.beginTransaction();
            int len = items.size();
            for (int i = 0; i < len; i++) {
                FamilyTimeData info = items.get(i);
                // id defaults to -1 in FamilyTimeData; a list with ids -1, 3, -1 inserts only the
                // two new entries and skips the loaded one.
                if (info.id < 0) {
                    ContentValues values = FamilyTimeBuilder.deconstruct(info);
                    database.insert(TABLE_NAME, null, values);
                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        }
    }

    public void insert(FamilyTimeData info) {
        if (info.id < 0) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            ContentValues values = FamilyTimeBuilder.deconstruct(info);
            database.insert(TABLE_NAME, null, values);
        }
    }

    public List<FamilyTimeData> queryAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        // Stays null only if the query returns no cursor; an empty table yields an empty list.
        List<FamilyTimeData> infos = null;
        if (cursor != null) {
            infos = new ArrayList<FamilyTimeData>(cursor.getCount());
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    FamilyTimeData info = FamilyTimeBuilder.build(cursor);
                    infos.add(info);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return infos;
    }

    /**
     * 删除所有表内数据
     */
    public void deleteAll() {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // A null where clause removes every row; with AUTOINCREMENT, ids already used are not
        // handed out again afterwards.
        database.delete(TABLE_NAME, null, null);
    }

    public void close() {
        dbHelper.close();
    }


    /**
     * SQL操作
     *
     */
    public static class FamilyTimeBuilder {
        public static final String ID = BaseColumns._ID;
        public static final String START_TIME = "start_time";
        public static final String END_TIME = "end_time";

        public static ContentValues deconstruct(FamilyTimeData info) {
            // Only the two times are written; the id column is omitted so SQLite assigns it on
            // insert.
            ContentValues values = new ContentValues(2);
            values.put(START_TIME, info.startTime);
            values.put(END_TIME, info.endTime);
            return values;
        }

        public static FamilyTimeData build(Cursor c) {
            FamilyTimeData info = new FamilyTimeData();
            // Columns are found by name, so the query may return them in any order.
            info.id = c.getInt(c.getColumnIndex(ID));
            info.startTime = c.getLong(c.getColumnIndex(START_TIME));
            info.endTime = c.getLong(c.getColumnIndex(END_TIME));
            return info;
        }
    }
}
