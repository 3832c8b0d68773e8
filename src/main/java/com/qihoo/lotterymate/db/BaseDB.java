/*
 * Gives database helpers a shared base over one SQLite file opened through DBOpenHelper. The open
 * methods store the current handle in writableDatabase or readableDatabase, and the close methods
 * release it. Callers open a handle, run their query, and close it in a finally block, so each
 * handle lives for a single operation.
 */
package com.qihoo.lotterymate.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qihoo.lotterymate.server.utils.Log;

public abstract class BaseDB {
	
	public static final String DATABASE_NAME = "lottery_db";
	public static final int CURRENT_VERSION = 1;
	
	protected SQLiteDatabase writableDatabase;
	protected SQLiteDatabase readableDatabase;
	protected Context context;
	protected DBOpenHelper myDBOpenHelper;

// ----- 	-----	------	-----	构造方法	-------	------	-------	--------
	
	public BaseDB(Context context) {
		// The application context is kept so the helper does not hold on to a short-lived
		// Activity.
		this.context = context.getApplicationContext();
		myDBOpenHelper = new DBOpenHelper(this.context, DATABASE_NAME, CURRENT_VERSION);
	}

// ----- 	-----	------	-----	成员方法	-------	------	-------	--------
	
	/**
	 * 判断某个表是否为空
	 * @param tableName
	 * @return
	 */
	public boolean isTableEmpty(String tableName) {
		Cursor cursor = null;
		try {
			openReadableDB();
			// Every row is queried, but a successful moveToFirst is enough to report the table as
			// non-empty. An exception, such as a missing table, is logged and reported as empty.
			cursor = readableDatabase.query(tableName, null, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst())
				return false;
			return true;
		} catch (Exception e) {
			Log.d(getClass(), e);
			return true;
		} finally {
			if (cursor != null)
				cursor.close();
			closeReadableDB();
		}
	}
	
	/**
	 * 删除某个表中所有数据
	 * @param tableName
	 * @return
	 */
	public boolean removeAllEntries(String tableName) {
		try {
			openWritableDB();
			// A null where clause deletes every row. Any exception makes the method return false
			// instead of true.
			writableDatabase.delete(tableName, null, null);
			return true;
		} catch (Exception e) {
		} finally {
			closeWritableDB();
		}
		return false;
	}
	
	/** 打开数据库 ***/
	public synchronized SQLiteDatabase openWritableDB() {
		// Each call replaces the stored handle, so a later closeWritableDB closes whichever handle
		// was opened last.
		writableDatabase = myDBOpenHelper.getWritableDatabase();
		return writableDatabase;
	}
	
	public synchronized SQLiteDatabase openReadableDB() {
		readableDatabase = myDBOpenHelper.getReadableDatabase();
		return readableDatabase;
	}
	
	/** 关闭数据库 ***/
	public void closeWritableDB() {
		if (writableDatabase != null) {
			writableDatabase.close();
			writableDatabase = null;
		}
	}
	
	public void closeReadableDB() {
		if (readableDatabase != null) {
			readableDatabase.close();
			readableDatabase = null;
		}
	}
	
}
