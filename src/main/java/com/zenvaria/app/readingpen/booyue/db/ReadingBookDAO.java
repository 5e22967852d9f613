/*
 * Stores downloaded books in the readingBook table, with lookups, updates and deletes keyed by
 * book_code. One cached instance owns a DBHelper and a main-thread Handler. The synchronous
 * methods catch SQLiteException, print it and return an empty, null or false result. The callback
 * overloads of queryByBookcode run the same lookup on a new background thread and post the result
 * back to the main thread. ReadingBookBuilder maps ReadingBook fields to columns for the insert,
 * update and read paths.
 */
package com.zenvaria.app.readingpen.booyue.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.BaseColumns;

import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;

import java.util.ArrayList;
import java.util.List;

public class ReadingBookDAO {
	public static final String TABLE_NAME = "readingBook";
	private DBHelper dbHelper;
	private Handler handler;
	private static ReadingBookDAO dao;

	private ReadingBookDAO(Context context) {
		this.dbHelper = new DBHelper(context);
		// Bound to the main looper so callbacks posted from the worker threads below run on the UI
		// thread, whichever thread made the request.
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * The first call builds the instance from the application context; later calls return it and
	 * ignore their argument.
	 */
	public static ReadingBookDAO getInstance(Context context) {
		if (dao == null) {
			dao = new ReadingBookDAO(context.getApplicationContext());
		}
		return dao;
	}

	/**
	 * 插入或更新
	 * 
	 * @param info
	 */
	public void insertOrUpdate(ReadingBook info) {
		// Two separate statements rather than one atomic upsert: exist decides, so a row with the
		// same book_code is updated instead of duplicated.
		if (exist(info.getBookcode())) {
			update(info);
		} else {
			insert(info);
		}
	}

	/**
	 * 插入图书
	 * 
	 * @param info
	 */
	public void insert(ReadingBook info) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = ReadingBookBuilder.deconstruct(info);
			// A primary-key clash on id makes SQLiteDatabase.insert return -1 instead of throwing,
			// so that case reaches no catch block.
			db.insert(TABLE_NAME, null, values);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike insertOrUpdate, an existing row with this code is left untouched.
	 */
	public void insertIfNotExist(ReadingBook info) {
		if (!exist(info.getBookcode())) {
			insert(info);
		}
	}

	/**
	 * 更新图书信息
	 * 
	 * @param info
	 */
	public void update(ReadingBook info) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = ReadingBookBuilder.deconstruct(info);
			// Every mapped column, id included, is overwritten on each row whose book_code
			// matches; no match changes nothing.
			db.update(TABLE_NAME, values, ReadingBookBuilder.BOOK_CODE + "=?", new String[] { info.getBookcode() });
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据唯一值查询图书信息
	 * 
	 * @param bookcode
	 *            :图书的唯一值
	 * @return
	 */
	public ReadingBook queryByBookcode(String bookcode) {
		ReadingBook info = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.query(TABLE_NAME, null, ReadingBookBuilder.BOOK_CODE + "=?", new String[] { bookcode }, null, null, null);
			// Only the first matching row is built; null is returned when nothing matches or the
			// query throws.
			if (cursor != null && cursor.moveToFirst()) {
				if (!cursor.isAfterLast()) {
					info = ReadingBookBuilder.build(cursor);
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return info;
	}

	/**
	 * Returns at once; the callback later runs on the main thread with the query result.
	 */
	public void queryByBookcode(final String bookcode, final DBCallback<ReadingBook> callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Lowered priority keeps the lookup from competing with the UI thread.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				ReadingBook book = queryByBookcode(bookcode);
				// The single result is wrapped to fit DBCallback: one element when found, an empty
				// list when not, never null.
				final List<ReadingBook> unpack = new ArrayList<ReadingBook>();
				if (book != null) {
					unpack.add(book);
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						callback.onCallback(unpack);
					}
				});
			}
		}).start();
	}

	public void queryByBookcode(final String bookcode, final int code, final ExtraDBCallback<ReadingBook> callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				ReadingBook book = queryByBookcode(bookcode);
				final List<ReadingBook> unpack = new ArrayList<ReadingBook>();
				if (book != null) {
					unpack.add(book);
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						// code and bookcode arrive in extData in that order, with code boxed as an
						// Integer, so a shared callback can pair each result with its request.
						callback.onCallback(unpack, code, bookcode);
					}
				});
			}
		}).start();
	}

	/**
	 * 查询所有的图书数据
	 * 
	 * @return
	 */
	public List<ReadingBook> queryAll() {
		List<ReadingBook> infos = new ArrayList<ReadingBook>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			// Rows come in table order with no sort; an error partway through still returns the
			// rows built so far.
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					ReadingBook info = ReadingBookBuilder.build(cursor);
					infos.add(info);
					cursor.moveToNext();
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return infos;
	}

	/**
	 * 根据唯一值删除图书数据
	 * 
	 * @param bookcode
	 *            :图书的唯一值
	 * @return
	 */
	public boolean delete(String bookcode) {
		int result = -1;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String whereClause = ReadingBookBuilder.BOOK_CODE + "=?";
			String[] whereArgs = new String[] { bookcode };
			result = db.delete(TABLE_NAME, whereClause, whereArgs);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		// Every row sharing the code is removed; the result is true when at least one row went,
		// and stays -1, giving false, if the delete throws.
		return result > 0 ? true : false;
	}

	/**
	 * 更新index.html的文件路径
	 * 
	 * @param bookcode
	 *            :图书的唯一值
	 * @param path
	 */
	public void updateIndexHtmlPath(String bookcode, String path) {
		try {
			ContentValues values = new ContentValues(1);
			// Only index_html is changed; the other columns of the matching rows keep their
			// values.
			values.put(ReadingBookBuilder.INDEX_HTML, path);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String whereClause = ReadingBookBuilder.BOOK_CODE + "=?";
			String[] whereArgs = new String[] { bookcode };
			db.update(TABLE_NAME, values, whereClause, whereArgs);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断该图书是否存在
	 * 
	 * @param bookcode
	 *            :图书的唯一值
	 * @return
	 */
	public boolean exist(String bookcode) {
		boolean result = false;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Only book_code is selected because just the row count matters; any query error
			// returns false, which makes insertOrUpdate insert.
			cursor = db.query(TABLE_NAME, new String[] { ReadingBookBuilder.BOOK_CODE }, ReadingBookBuilder.BOOK_CODE + "=?", new String[] { bookcode }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 数据表列名与对应的属性映手
	 * 
	 * 
	 */
	public static class ReadingBookBuilder {
		public static final String _ID = BaseColumns._ID;
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String COVER_IMG = "cover_img";
		public static final String INDEX_HTML = "index_html"; // index.html的文件路径
		public static final String DOWNLOAD_ZIP_PATH = "download_zip_path"; // 记录压缩文件的地址
		public static final String BOOK_CODE = "book_code"; // 图书唯一值
		public static final String READING_TIMES = "reading_times";
		public static final String NEED_BLT = "need_blt";
		public static final String VERSION = "version";
		public static final String CATEGORY_ID = "category_id";
		public static final String TYPE = "type";
		public static final String ZIP_PATH = "zip_path"; // 记录下载图书时请求返回资源链接地址
		public static final String FROM_BOOK_MALL = "from_bookmall";//从图书商城来的

		public static ContentValues deconstruct(ReadingBook info) {
			// Thirteen columns are written; _id is left out, so it stays null in new rows.
			ContentValues values = new ContentValues(13);
			values.put(ReadingBookBuilder.ID, info.getId());
			values.put(ReadingBookBuilder.NAME, info.getTitle());
			values.put(ReadingBookBuilder.READING_TIMES, info.getReadcount());
			values.put(ReadingBookBuilder.COVER_IMG, info.getCoverpath());
			values.put(ReadingBookBuilder.INDEX_HTML, info.getDecompressFilePath());
			values.put(ReadingBookBuilder.ZIP_PATH, info.getZipPath());
			values.put(ReadingBookBuilder.DOWNLOAD_ZIP_PATH, info.getPath());
			values.put(ReadingBookBuilder.BOOK_CODE, info.getBookcode());
			values.put(ReadingBookBuilder.NEED_BLT, info.getCheckbt());
			values.put(ReadingBookBuilder.VERSION, info.getVersion());
			values.put(ReadingBookBuilder.CATEGORY_ID, info.getCategory_id());
			values.put(ReadingBookBuilder.TYPE, info.getType());
			// The boolean is stored as 1 or 0 in the integer from_bookmall column; build turns it
			// back with > 0.
			values.put(ReadingBookBuilder.FROM_BOOK_MALL, info.isFromBookMall());
			return values;
		}

		public static ReadingBook build(Cursor c) {
			ReadingBook info = new ReadingBook();
			// Each field is fetched by column name, so the cursor must select every mapped column,
			// as the null projections in this class do.
			info.setId(c.getString(c.getColumnIndex(ReadingBookBuilder.ID)));
			info.setTitle(c.getString(c.getColumnIndex(ReadingBookBuilder.NAME)));
			info.setReadcount(c.getInt(c.getColumnIndex(ReadingBookBuilder.READING_TIMES)));
			info.setCoverpath(c.getString(c.getColumnIndex(ReadingBookBuilder.COVER_IMG)));
			info.setDecompressFilePath(c.getString(c.getColumnIndex(ReadingBookBuilder.INDEX_HTML)));
			info.setZipPath(c.getString(c.getColumnIndex(ReadingBookBuilder.ZIP_PATH)));
			info.setPath(c.getString(c.getColumnIndex(ReadingBookBuilder.DOWNLOAD_ZIP_PATH)));
			info.setBookcode(c.getString(c.getColumnIndex(ReadingBookBuilder.BOOK_CODE)));
			info.setCheckbt(c.getInt(c.getColumnIndex(ReadingBookBuilder.NEED_BLT)));
			info.setVersion(c.getInt(c.getColumnIndex(ReadingBookBuilder.VERSION)));
			info.setCategory_id(c.getString(c.getColumnIndex(ReadingBookBuilder.CATEGORY_ID)));
			info.setType(c.getInt(c.getColumnIndex(ReadingBookBuilder.TYPE)));
			info.setFromBookMall(c.getInt(c.getColumnIndex(ReadingBookBuilder.FROM_BOOK_MALL)) > 0);
			return info;
		}

	}

	/**
	 * 查询从图书商城下载到本地的书籍
	 *
	 * @param categoryId 图书分类id
	 * @return
     */
	public List<ReadingBook> queryBookmallBook(String categoryId) {
		List<ReadingBook> infos = new ArrayList<ReadingBook>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String selection = ReadingBookBuilder.FROM_BOOK_MALL + "=? AND " + ReadingBookBuilder.CATEGORY_ID + "=?";
			// from_bookmall has integer affinity, so SQLite converts the text "1" and it matches
			// rows stored as true.
			String[] selectionArgs = new String[] { "1", categoryId };
			cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
			// Starting before the first row, moveToNext visits every row and does nothing on an
			// empty result.
			while (cursor.moveToNext()) {
				ReadingBook info = ReadingBookBuilder.build(cursor);
				infos.add(info);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return infos;
	}
}
