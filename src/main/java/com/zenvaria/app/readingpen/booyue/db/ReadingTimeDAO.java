/*
 * Stores reading-time values in the SQLite table "readingTime" through one shared DAO instance
 * that owns a DBHelper, with the nested ReadingTimeBuilder mapping objects to rows and back.
 * deconstruct writes only the time column, while build reads _id and time, so objects still
 * carrying the default id -1 are the ones insert writes. Unlike ReadingRecordDAO, these methods do
 * not catch SQLiteException.
 */
package com.zenvaria.app.readingpen.booyue.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ReadingTimeDAO
{
    public static final String TABLE_NAME = "readingTime";
    
    private static ReadingTimeDAO dao;
    
    private DBHelper dbHelper;
    
    private ReadingTimeDAO(Context context)
    {
        dbHelper = new DBHelper(context);
    }
    
    /**
     * Created on the first call; later calls return the same object and ignore their Context.
     */
    public static ReadingTimeDAO getDao(Context context)
    {
        if (dao == null)
        {
            dao = new ReadingTimeDAO(context);
        }
        return dao;
    }
    
    /**
     * A null list does nothing; otherwise all eligible rows are written in one transaction and the
     * database is closed once it commits.
     */
    public void insert(List<ReadingTimeData> datas)
    {
        if (datas != null)
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            
            int size = datas.size();
            for (int i = 0; i < size; i++)
            {
                ReadingTimeData data = datas.get(i);
                // only rows not yet stored (id < 0) are inserted
                if (data.id<0)
                {
                    ContentValues values = ReadingTimeBuilder.deconstruct(data);
                    db.insert(TABLE_NAME, null, values);
                }
            }
            
            // Marking success before endTransaction is what commits; without it endTransaction
            // rolls back every insert made in the loop.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }
    
    /**
     * Writes at most one row with no transaction and leaves the database open; data must not be
     * null since its id is read.
     */
    public void insert(ReadingTimeData data)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (data.id<0)
        {
            ContentValues values = ReadingTimeBuilder.deconstruct(data);
            db.insert(TABLE_NAME, null, values);
        }
    }
    
    /**
     * Returns null only when the cursor is null; otherwise a list sized to the row count, empty
     * when the table is empty.
     */
    public List<ReadingTimeData> queryAll()
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        List<ReadingTimeData> datas = null;
        if (cursor != null)
        {
            datas = new ArrayList<ReadingTimeData>(cursor.getCount());
            if (cursor.moveToFirst())
            {
                while (!cursor.isAfterLast())
                {
                    ReadingTimeData data = ReadingTimeBuilder.build(cursor);
                    datas.add(data);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return datas;
    }
    
    public void deleteAll()
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }
    
    /**
     * Closes the DBHelper shared by every method of this DAO; the singleton itself stays in place.
     */
    public void close()
    {
        dbHelper.close();
    }
    
    public static class ReadingTimeBuilder
    {
        public static final String ID = "_id";
        
        public static final String TIME = "time";
        
        /**
         * The id is not written and insert does not set it afterwards, so the object keeps id -1
         * and inserting it again adds a second row.
         */
        public static ContentValues deconstruct(ReadingTimeData data)
        {
            ContentValues values = new ContentValues(1);
            values.put(TIME, data.time);
            return values;
        }
        
        /**
         * Needs both _id and time in the cursor; queryAll selects every column, so both are
         * present.
         */
        public static ReadingTimeData build(Cursor cursor)
        {
            ReadingTimeData data = new ReadingTimeData();
            data.id = cursor.getInt(cursor.getColumnIndex(ID));
            data.time = cursor.getLong(cursor.getColumnIndex(TIME));
            return data;
        }
    }
}
