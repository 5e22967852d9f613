/*
 * Opens the local SQLite database and builds its four tables: read books, reading records, reading
 * time and family-mode time periods. A fresh install runs the original create statements and then
 * every migration step in order, so new and upgraded databases end with the same columns. On
 * upgrade, each step whose starting version is at or below the old version runs, so one call
 * brings any earlier version up to the current one. Table and column names come from the DAO
 * builder constants where they exist, so renaming one there changes the SQL here too.
 */
package com.zenvaria.app.readingpen.booyue.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DBNAME = "readingDB";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, so each increase
     * needs a matching step there and in onCreate.
     */
    private static final int VERSION = 4;    //数据库版本

    public DBHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(getReadingBookSQL()); //已阅读图书表
        db.execSQL(getReadingRecordSQL());   //阅读记录表
        // The migration steps must follow the two create statements because they alter those
        // tables; a fresh database thus passes through the same changes as an upgraded one.
        versionTwo(db); // 跟v1版本区别：多了阅读时间表和家庭模式时间表
        addNewColumnsReadingRecord(db); // 跟v2版本区别：多了阅读记录需要上传的时间戳字段
        addNewColumnsReadingBookVersion4(db);  //跟v3版本区别：多了图书商城来源的标记字段
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // These are not else-branches: from oldVersion 2 the second and third blocks both run,
        // adding upload_time_stamp and then from_bookmall, while the first is skipped because its
        // tables already exist.
        if (oldVersion <= 1) {
            versionTwo(db);
        }
        if (oldVersion <= 2) {
            addNewColumnsReadingRecord(db);
        }
        if (oldVersion <= 3) {
            addNewColumnsReadingBookVersion4(db);
        }
    }


    /**
     * table version 2
     */
    private void versionTwo(SQLiteDatabase db) {
        addNewColumnsReadingBook(db);
        db.execSQL(getReadingTimeSQL());//阅读时间表
        db.execSQL(getFamilyTimeSQL());//家庭模式时间段表
    }

    /**
     * 获取图书表的SQL
     */
    private String getReadingBookSQL() {
        // book_code carries no unique constraint while id is the primary key; insertOrUpdate and
        // insertIfNotExist check exist before inserting to keep one row per code.
        return "create table " + ReadingBookDAO.TABLE_NAME + "("
                + "_id integer,"
                + "id text PRIMARY KEY,"
                + "book_code text,"                       //图书的唯一标识，不能重复
                + "name text,"
                + "cover_img text,"
                + "index_html text,"                     //index.html路径
                + "download_zip_path text,"               //原来的zip包下载到本地的地址
                + "zip_path text,"                    //zip下载路径
                + "reading_times integer" +  ")";
    }

    /**
     * 添加新列
     */
    private void addNewColumnsReadingBook(SQLiteDatabase db) {
        db.execSQL(getReadingBookAlertSql("need_blt"));
        db.execSQL(getReadingBookAlertSql("version"));
        db.execSQL(getReadingBookAlertSql("category_id"));
        db.execSQL(getReadingBookAlertSql("type"));
    }

    /**
     * 添加新列
     */
    private void addNewColumnsReadingBookVersion4(SQLiteDatabase db) {
        // Typed integer so the boolean written by ReadingBookBuilder.deconstruct is stored as 1 or
        // 0 and queryBookmallBook can match it.
        db.execSQL("ALTER TABLE " + ReadingBookDAO.TABLE_NAME + " ADD " + ReadingBookDAO.ReadingBookBuilder.FROM_BOOK_MALL + " integer");
    }

    /**
     * Every column added through this helper gets text type; the name is concatenated into the
     * SQL, and the callers above pass only fixed names.
     */
    private String getReadingBookAlertSql(String colname) {
        return "ALTER TABLE " + ReadingBookDAO.TABLE_NAME + " ADD " + colname + " text";
    }

    private String getReadingTimeSQL() {
        // _id autoincrements, so each inserted time gets a fresh key.
        return "create table " + "readingTime" + "("
                + "_id" + " integer PRIMARY KEY AUTOINCREMENT,"
                + "time" + " integer" + ")";
    }

    private String getFamilyTimeSQL() {
        // ID is BaseColumns._ID, so the key column is named _id and autoincrements;
        // FamilyTimeBuilder.deconstruct leaves it out and SQLite assigns it.
        return "create table " + FamilyTimeDAO.TABLE_NAME + "("
                + FamilyTimeDAO.FamilyTimeBuilder.ID + " integer PRIMARY KEY AUTOINCREMENT,"
                + FamilyTimeDAO.FamilyTimeBuilder.START_TIME + " text,"
                + FamilyTimeDAO.FamilyTimeBuilder.END_TIME + " text" + ")";
    }

    /**
     * version 3 : add new column named upload_time_stamp
     * */
    private void addNewColumnsReadingRecord(SQLiteDatabase database){
        // Runs in onCreate after getReadingRecordSQL has made the table, and in onUpgrade for
        // databases at version 2 or lower.
        database.execSQL("ALTER TABLE " + "readingRecord" + " ADD " + "upload_time_stamp" + " text");
    }


    /**
     * 获取阅读详情信息表
     */
    private String getReadingRecordSQL() {
        return "create table " + "readingRecord" + "("
                + "_id" + " integer,"
                + "id" + " text PRIMARY KEY,"
                + "book_id" + " text,"
                + "img" + " text,"
                + "content_code" + " text,"
                + "reading_times" + " integer" + ")";
    }
}
