/*
 * Stores reading records in the SQLite table "readingRecord" through one shared DAO instance that
 * owns a DBHelper, with the nested ReadingRecordBuilder mapping records to rows and back. The
 * upload_time_stamp column drives a sync cycle: insert sets it to "0", queryAllUnUpload collects
 * rows still at "0", updateAllUnUploadStamp moves them to a given stamp, and queryByTimeStamp or
 * deleteAll(stamp) then act on that batch. Each method that touches the database catches
 * SQLiteException and prints it, so callers see an empty list, false, zero or a placeholder record
 * instead.
 */
package com.zenvaria.app.readingpen.booyue.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingRecord;

import java.util.ArrayList;
import java.util.List;

public class ReadingRecordDAO
{
    public static final String TABLE_NAME = "readingRecord";
    
    /**
     * Created on the first getInstance call; only the Context passed on that call is used to build
     * the DBHelper.
     */
    private static ReadingRecordDAO dao;
    
    private DBHelper dbHelper;
    
    private ReadingRecordDAO(Context context)
    {
        dbHelper = new DBHelper(context);
    }
    
    /**
     * Later calls return the same object and ignore their Context argument.
     */
    public static ReadingRecordDAO getInstance(Context context)
    {
        if(dao == null)
            dao = new ReadingRecordDAO(context);
        return dao;
    }
    
    /**
     * Picks the path by primary id: an existing row is overwritten through update, otherwise a new
     * row is inserted with stamp "0".
     */
    public void insertOrUpdate(ReadingRecord record)
    {
        if(exist(record.getId()))
            update(record);
        else
            insert(record);
    }
    
    public void insert(ReadingRecord record)
    {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = ReadingRecordBuilder.deconstruct(record);
            // deconstruct leaves out the stamp, so it is added here; "0" is the value
            // queryAllUnUpload and updateAllUnUploadStamp select as not yet uploaded.
            values.put(ReadingRecordBuilder.UPLOAD_TIME_STAMP, "0");
            db.insert(TABLE_NAME, null, values);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
    
    public void update(ReadingRecord record)
    {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = ReadingRecordBuilder.deconstruct(record);
            // Because deconstruct has no stamp column, an update rewrites the five record columns
            // but keeps the row's existing stamp, so a record already stamped stays stamped.
            db.update(TABLE_NAME, values, ReadingRecordBuilder.ID + "=?", new String[]{record.getId()});
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Never returns null: when no row matches or the query fails, the result is a new record
     * holding only the given id, so callers must use exist to tell a stored record from this
     * placeholder.
     */
    public ReadingRecord queryById(String id)
    {
        ReadingRecord record = new ReadingRecord();
        record.setId(id);
        
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME, null, ReadingRecordBuilder.ID + "=?", new String[]{id}, null, null, null);
            if(cursor != null && cursor.moveToFirst()){
                if(!cursor.isAfterLast()){
                    // Only the first matching row is read; any further rows with the same id are
                    // ignored.
                    record = ReadingRecordBuilder.build(cursor);
                }
            }
            // Returning inside try still runs the finally block, so the cursor is closed before
            // the caller gets the record.
            return record;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return record;
    }
    /**
     * Returns every row whose book_id equals bookId, in whatever order SQLite yields them since no
     * ORDER BY is given; an empty list when none match or the query fails.
     */
    public List<ReadingRecord> queryAll(String bookId)
    {
        List<ReadingRecord> records = new ArrayList<ReadingRecord>();
        
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME, null, ReadingRecordBuilder.BOOK_ID + "=?", new String[]{bookId}, null, null, null);
            if(cursor != null && cursor.moveToFirst()){
                while (!cursor.isAfterLast()) {
                    ReadingRecord record = ReadingRecordBuilder.build(cursor);
                    records.add(record);
                    cursor.moveToNext();
                }
            }
            return records;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return records;
    }
    /**
     * Same loop as the book filter but with no selection, so every row is returned whatever its
     * stamp.
     */
    public List<ReadingRecord> queryAll()
    {
        List<ReadingRecord> records = new ArrayList<ReadingRecord>();
        
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            if(cursor != null && cursor.moveToFirst()){
                while (!cursor.isAfterLast()) {
                    ReadingRecord record = ReadingRecordBuilder.build(cursor);
                    records.add(record);
                    cursor.moveToNext();
                }
            }
            return records;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return records;
    }
    
    /**
     * Matches the stamp string exactly: after updateAllUnUploadStamp("42") this returns exactly
     * the rows it marked, and passing "0" gives the same rows as queryAllUnUpload.
     */
    public List<ReadingRecord> queryByTimeStamp(String stamp)
    {
        List<ReadingRecord> records = new ArrayList<ReadingRecord>();
        
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String selection = ReadingRecordBuilder.UPLOAD_TIME_STAMP + " = ?";
            String[] selectionArgsStrings ={stamp};
            cursor = db.query(TABLE_NAME, null, selection, selectionArgsStrings, null, null, null);
            if(cursor != null && cursor.moveToFirst()){
                while (!cursor.isAfterLast()) {
                    ReadingRecord record = ReadingRecordBuilder.build(cursor);
                    records.add(record);
                    cursor.moveToNext();
                }
            }
            return records;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return records;
    }
    
    /**
     * Synchronized on the DAO instance, which only serialises concurrent calls of this method; it
     * returns every row whose stamp is still "0".
     */
    synchronized public List<ReadingRecord> queryAllUnUpload()
    {
        List<ReadingRecord> records = new ArrayList<ReadingRecord>();
        
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String selection = ReadingRecordBuilder.UPLOAD_TIME_STAMP + " = ?";
            String[] selectionArgsStrings ={"0"};
            cursor = db.query(TABLE_NAME, null, selection, selectionArgsStrings, null, null, null);
            if(cursor != null && cursor.moveToFirst()){
                while (!cursor.isAfterLast()) {
                    ReadingRecord record = ReadingRecordBuilder.build(cursor);
                    records.add(record);
                    cursor.moveToNext();
                }
            }
            return records;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return records;
    }
   
    /**
     * Marks a batch: with stamp "42", every row at "0" becomes "42" while rows inserted afterwards
     * start again at "0"; passing "0" leaves the table unchanged.
     */
    public void updateAllUnUploadStamp(String stamp)
    {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues(1);
            values.put(ReadingRecordBuilder.UPLOAD_TIME_STAMP, stamp);
            db.update(TABLE_NAME, values, ReadingRecordBuilder.UPLOAD_TIME_STAMP + "=?", new String[]{"0"});
            
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }
    
    /**
     * Overwrites the stamp of every row, uploaded or not, so afterwards queryAllUnUpload returns
     * nothing unless stamp is "0".
     */
    public void updateAllStamp(String stamp)
    {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues(1);
            values.put(ReadingRecordBuilder.UPLOAD_TIME_STAMP, stamp);
            db.update(TABLE_NAME, values, null, null);
            
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }
    
    /**
     * Counts rows by fetching only the id column and reading the cursor's row count; returns 0
     * when the query fails.
     */
    public int getRecordCount()
    {
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String [] columns={ReadingRecordBuilder.ID};
            cursor = db.query(TABLE_NAME, columns, null, null, null, null, null);
            count = cursor.getCount();
            return count;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return count;
    }
    
    
    /**
     * Removes only rows with this exact stamp, such as the batch marked by updateAllUnUploadStamp
     * with the same value; rows still at "0" and other batches stay.
     */
    public void deleteAll(String stamp)
    {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(TABLE_NAME, ReadingRecordBuilder.UPLOAD_TIME_STAMP + "=?", new String[]{stamp});
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Removes every row regardless of stamp.
     */
    public void deleteAll()
    {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.delete(TABLE_NAME, null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
    
   
    
    /**
     * True when at least one row has this id; false when none does or the query fails, which sends
     * insertOrUpdate down the insert path.
     */
    public boolean exist(String id)
    {
        boolean exist = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME, new String[]{ReadingRecordBuilder.ID}, ReadingRecordBuilder.ID + "=?", new String[]{id}, null, null, null);
            exist = (cursor != null && cursor.getCount() > 0);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return exist;
    }
    
    /**
     * Holds the column names and the two-way mapping between ReadingRecord and a table row.
     */
    public static class ReadingRecordBuilder
    {
        public static final String  ID = "id";
        public static final String BOOK_ID = "book_id";
        //点读的次数
        public static final String READING_TIMES = "reading_times";
        //点读书封面路径
        public static final String IMG = "img";
      
        //上传时间戳，未上传时为 "0"
        public static final String UPLOAD_TIME_STAMP = "upload_time_stamp";
        public static final String CONTENT_CODE = "content_code";
    
        public static final String _ID = "_id";
    
        /**
         * Writes five columns; upload_time_stamp is not among them, so insert adds it itself and
         * update leaves the stored value alone.
         */
        public static ContentValues deconstruct(ReadingRecord info)
        {
            ContentValues values = new ContentValues(5);
            values.put(ID, info.getId());
            values.put(BOOK_ID, info.getBook_id());
            values.put(READING_TIMES, info.getReadTimes());
            values.put(IMG, info.getCoverpath());
            values.put(CONTENT_CODE, info.getContentCode());
            return values;
        }
        /**
         * Reads the row the cursor is positioned on; the cursor must include all five columns,
         * which every query here guarantees by passing null as the column list, and the stamp is
         * not copied into the record.
         */
        public static ReadingRecord build(Cursor cursor)
        {
            ReadingRecord info = new ReadingRecord();
            info.setId(cursor.getString(cursor.getColumnIndex(ID)));
            info.setBook_id(cursor.getString(cursor.getColumnIndex(BOOK_ID)));
            info.setReadTimes(cursor.getInt(cursor.getColumnIndex(READING_TIMES)));
            info.setCoverpath(cursor.getString(cursor.getColumnIndex(IMG)));
            info.setContentCode(cursor.getString(cursor.getColumnIndex(CONTENT_CODE)));
            return info;
        }
    }
}
