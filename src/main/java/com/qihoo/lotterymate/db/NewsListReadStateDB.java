/*
 * Records which news items were read in each block, one row per block_id. Its read_ids column
 * holds the ids between commas, such as ",12,34,". addReadRecord inserts or extends that row and
 * isEverRead searches it, each opening a database handle for one call.
 */
package com.qihoo.lotterymate.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.qihoo.lotterymate.server.utils.Log;

public class NewsListReadStateDB extends BaseDB {
	public static final String TABLE_NAME = "NewsReadStateDB";
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS NewsReadStateDB( " +
			"block_id INTEGER PRIMARY KEY," +
			"read_ids TEXT)";
	
	public static final String COLUMN_BLOCK_ID = "block_id";
	public static final String COLUMN_READ_IDS = "read_ids";

// ----- 	-----	------	-----	构造方法	-------	------	-------	--------
	
	public NewsListReadStateDB(Context context) {
		super(context);
	}

// ----- 	-----	------	-----	成员方法	-------	------	-------	--------
	
	/**
	 * 记录看过得阅读ID
	 * @param blockID 版块ID
	 * @param newsID 文章ID
	 */
	public void addReadRecord(int blockID, int newsID) {
		openWritableDB();
		Cursor cursor = null;
		try {
			// The row is looked up by block id. A match is updated; otherwise a new row is
			// inserted with just this id.
			cursor = writableDatabase.query(TABLE_NAME, null, COLUMN_BLOCK_ID + " = ?", new String[]{"" + blockID}, null, null, null);
			// 如果存在改blockID所对应的记录
			if (cursor != null && cursor.moveToFirst()) {
				String readIDs = cursor.getString(cursor.getColumnIndex(COLUMN_READ_IDS));
				ContentValues cv = new ContentValues();
				cv.put(COLUMN_BLOCK_ID, blockID);
				// 如果是新读的新闻
				if (TextUtils.isEmpty(readIDs)) {
					// Wrapping every id in commas makes the search exact: with ",134," stored,
					// looking for ",34," does not match. Adding news 34 to ",12," gives ",12,34,".
					// Adding 12 again leaves the string unchanged, though the update still runs.
					readIDs = "," + newsID + ",";
				} else if (!readIDs.contains("," + newsID + ",")) {
					readIDs += newsID + ",";
				}
				cv.put(COLUMN_READ_IDS, readIDs);
				writableDatabase.update(TABLE_NAME, cv, COLUMN_BLOCK_ID + " = ?", new String[]{"" + blockID});
			} else {
				ContentValues cv = new ContentValues();
				cv.put(COLUMN_BLOCK_ID, blockID);
				String readIDs = "," + newsID + ",";
				cv.put(COLUMN_READ_IDS, readIDs);
				writableDatabase.insert(TABLE_NAME, null, cv);
			}
		} catch (Exception e) {
			Log.d(getClass(), e);
		} finally {
			closeReadableDB();
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * 判断该文章是否已被阅读
	 * @param blockID
	 * @param newsID
	 * @return
	 */
	public boolean isEverRead(int blockID, int newsID) {
		openReadableDB();
		Cursor cursor = null;
		try {
			cursor = readableDatabase.query(TABLE_NAME, null, COLUMN_BLOCK_ID + " = ?", new String[]{"" + blockID}, null, null, null);
			// 如果存在改blockID所对应的记录
			if (cursor != null && cursor.moveToFirst()) {
				String readIDs = cursor.getString(cursor.getColumnIndex(COLUMN_READ_IDS));
				// Returns true only when the block row exists and its list holds the id between
				// commas. No row, an empty list or an exception all give false.
				if (!TextUtils.isEmpty(readIDs) && readIDs.contains("," + newsID + ",")) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.d(getClass(), e.getCause());
		} finally {
			closeReadableDB();
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	
}
