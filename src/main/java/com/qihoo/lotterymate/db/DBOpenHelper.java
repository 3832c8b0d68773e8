/*
 * Creates and versions the app's SQLite schema. On first creation it runs the nationalregion.sql
 * asset script and then the table definitions. On a version change it records the new version and
 * rebuilds the tables. The other methods are query helpers that take an already open database and
 * close only the cursors they create.
 */
package com.qihoo.lotterymate.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo.lotterymate.server.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DBOpenHelper extends SQLiteOpenHelper {
	
	public static final int DEFAULT_VERSION = 1;
	private Context mContext;

// ----- 	-----	------	-----	构造方法	-------	------	-------	--------
	
	public DBOpenHelper(Context context, String name, int version) {
		super(context, name, null, version);
		mContext = context;
	}
	
// ----- 	-----	------	-----	继承方法	-------	------	-------	--------

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(getClass(), "database is created");
		// The asset script runs before the table definitions. An unreadable asset is ignored, but
		// a failing statement in it is not caught here.
		executeAssetsSQL(db, "nationalregion.sql");
		createAllTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(getClass(), "ver:" + oldVersion);
		// A stored version of zero or less is only set to DEFAULT_VERSION. Any other mismatch, up
		// or down, sets the new version and then calls dropAllTables followed by createAllTables.
		if (oldVersion <= 0) {
			db.setVersion(DEFAULT_VERSION);
		} else if (oldVersion < newVersion) {
			Log.d(getClass(), "db 升级!");
			db.setVersion(newVersion);
			dropAllTables(db);
			createAllTables(db);
		} else if (oldVersion > newVersion) {
			Log.d(getClass(), "db 回滚!");
			db.setVersion(newVersion);
			dropAllTables(db);
			createAllTables(db);
		}
	}
	
	/**
	 * 创建所有的表
	 * @param db
	 */
	public void createAllTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS failed_follow( _id INTEGER PRIMARY KEY,match_ids TEXT,state  INTEGER,date TEXT,timestamp TEXT)");
		db.execSQL(NewsListReadStateDB.CREATE_TABLE);
	}
	
	public void dropAllTables(SQLiteDatabase db) {
	}
	
	// 判断某一行是否存在
	public boolean isRowExisted(SQLiteDatabase database, String tableName, String pk, long id) {
		Cursor cursor = null;
		try {
			// The numeric id is written straight into the where clause, so pk "_id" with id 5
			// gives "_id=5". Any query error yields false.
			cursor = database.query(tableName, null, pk + "=" + id, null, null, null, null);
			int count = cursor.getCount();
			if (count > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.d(getClass(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	
	public boolean isRowExisted(SQLiteDatabase database, String tableName, String pk, String id) {
		Cursor cursor = null;
		try {
			// Here the id is bound as a ? argument, so it is compared as a value rather than
			// spliced into the SQL.
			cursor = database.query(tableName, null, pk + "=?", new String[]{id}, null, null, null);
			int count = cursor.getCount();
			if (count > 0) {
				return true;
			}
			return false;
		} catch (Exception e) {
			Log.d(getClass(), e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	/**
	 * 判断数据库中某表是否存在
	 * @param database
	 * @param tableName
	 * @return
	 */
	public boolean tabbleIsExist(SQLiteDatabase database, String tableName) {
		boolean result = false;
		if(tableName == null){
			return false;
		}
		Cursor cursor = null;
		try {
			// Counts sqlite_master entries of type table that match the trimmed name. A null name,
			// no result row or any exception leaves the result false.
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
			cursor = database.rawQuery(sql, new String[]{tableName.trim()});
			if(cursor.moveToNext()){
				int count = cursor.getInt(0);
				if(count>0){
					result = true;
				}
			}
		} catch (Exception e) {
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * 执行Assets目录下的sql脚本文件
	 * @param db
	 * @param sqlName  sql文件名(带后缀)
	 */
	public void executeAssetsSQL(SQLiteDatabase db, String sqlName) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(sqlName)));
			String line;
			String buffer = "";
			// Lines are joined with no separator. Once a trimmed line ends with ";", the collected
			// text runs with every semicolon removed. For example, "CREATE TABLE t(" then "a
			// INTEGER);" runs as "CREATE TABLE t(a INTEGER)". Text after the last ";" never runs,
			// and words split across lines are glued together, so each script line must carry its
			// own spacing.
			while ((line = reader.readLine()) != null) {
				buffer += line;
				if (line.trim().endsWith(";")) {
					db.execSQL(buffer.replace(";", ""));
					buffer = "";
				}
			}
		} catch (IOException e) {
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
			}
		}
	}

}
