/*
 * Stores follow records that failed as rows in a local SQLite table, so they can be read back in
 * groups and then removed. addRecord stamps each row with the current millisecond time as text,
 * and deleteRecord later uses that stamp to find the rows to remove, so a caller should delete
 * with models that came from getTopGroupData. Every method locks on this instance and opens and
 * closes the database around its own work, so no connection is kept between calls.
 */
package com.qihoo.lotterymate.match.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.qihoo.lotterymate.db.BaseDB;
import com.qihoo.lotterymate.match.model.FollowDataModel;
import com.qihoo.lotterymate.server.utils.Log;

import java.util.ArrayList;

public class FollowMatchFailedDB extends BaseDB {

    /**
     * 表名
     */
    public static final String TABLE_NAME = "failed_follow";

    /**
     * 递增ID
     */
    private static final String COLUMN_ID = "_id";

    /**
     * 比赛ID
     */
    private static final String COLUMN_MATCH_IDS = "match_ids";

    private static final String COLUMN_STATE = "state";

    /**
     * 日期
     */
    private static final String COLUMN_DATE = "date";

    /**
     * 时间戳
     */
    private static final String COLUMN_TIMESTAMP = "timestamp";

    /**
     * 建表语句
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + " "
            + COLUMN_ID + " INTEGER PRIMARY KEY," + COLUMN_MATCH_IDS + " TEXT,"
            + COLUMN_STATE + "  INTEGER," + COLUMN_DATE + " TEXT," + COLUMN_TIMESTAMP
            + " TEXT" + ")";


    public FollowMatchFailedDB(Context context) {
        super(context);
    }

    public void addRecord(FollowDataModel model) {

        synchronized (this) {

            if (model != null) {
                openWritableDB();
                try {
                    ContentValues value = new ContentValues();
                    value.put(COLUMN_DATE, model.getDate());
                    value.put(COLUMN_MATCH_IDS, model.getMatchIDs());
                    value.put(COLUMN_STATE, model.getState());
                    // The insert time in milliseconds, stored as text, is the only key
                    // deleteRecord matches on; any rows written in the same millisecond share it.
                    value.put(COLUMN_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
                    writableDatabase.insert(TABLE_NAME, null, value);
                } catch (Exception e) {
                    Log.d(getClass(), e);
                } finally {
                    closeWritableDB();
                }
            }
        }
    }


    public void deleteRecord(ArrayList<FollowDataModel> models) {

        synchronized (this) {

            // Returns before opening the database when there is nothing to delete.
            if (models == null || models.size() == 0) {
                return;
            }
            openWritableDB();
            try {
                for (FollowDataModel model : models) {
                    final String whereClause = COLUMN_TIMESTAMP + " = ?";
                    final String[] whereArgs = new String[]{model.getTimeStamp()};
                    // Removes every row whose timestamp equals the model's, so duplicate stamps
                    // are deleted together; errors stop the loop, leaving later models undeleted.
                    writableDatabase.delete(TABLE_NAME, whereClause, whereArgs);
                }
            } catch (Exception e) {
                Log.d(getClass(), e);
            } finally {
                closeWritableDB();
            }
        }
    }


    /**
     * 读取从第一条开始、state和date相同的连续记录
     *
     * @return 记录列表，无记录或出错时为null
     */
    public ArrayList<FollowDataModel> getTopGroupData() {

        Cursor cursor = null;
        synchronized (this) {

            openReadableDB();
            try {
                // No ORDER BY is given, so "first" means the order SQLite returns the rows in.
                cursor = readableDatabase.query(TABLE_NAME, null, null, null, null, null, null);

                // An empty table returns null, not an empty list; the finally block still closes
                // the database and cursor.
                if (!cursor.moveToFirst()) {
                    return null;
                }

                ArrayList<FollowDataModel> list = new ArrayList<>();

                // The -1 and empty-string sentinels switch both checks off for the first row,
                // which always starts the group.
                int state = -1;
                String date = "";
                do {

                    // The state check only applies once the group's state is positive, so a group
                    // with state 0 is split by date alone. Example: rows (1,A),(1,A),(2,A) return
                    // the first two rows.
                    if (state > 0 && !(state == cursor.getInt(cursor.getColumnIndex(COLUMN_STATE)))) {
                        break;
                    }

                    // Stops at the first row whose date differs from the group's date, once a
                    // non-empty date has been seen.
                    if (!TextUtils.isEmpty(date) && !date.equals(cursor.getString(cursor.getColumnIndex(COLUMN_DATE)))) {
                        break;
                    }

                    state = cursor.getInt(cursor.getColumnIndex(COLUMN_STATE));
                    date = cursor.getString(cursor.getColumnIndex(COLUMN_DATE));

                    FollowDataModel model = new FollowDataModel();

                    model.setDate(cursor.getString(cursor
                            .getColumnIndex(COLUMN_DATE)));
                    model.setMatchIDs(cursor.getString(cursor
                            .getColumnIndex(COLUMN_MATCH_IDS)));
                    model.setState(cursor.getInt(cursor
                            .getColumnIndex(COLUMN_STATE)));
                    model.setDate(cursor.getString(cursor.getColumnIndex(COLUMN_DATE)));
                    model.setTimeStamp(cursor.getString(cursor.getColumnIndex(COLUMN_TIMESTAMP)));

                    list.add(model);

                } while (cursor.moveToNext());

                return list;

            } catch (Exception e) {
                Log.d(getClass(), e);
            } finally {
                closeReadableDB();
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Reached only when an exception was logged above.
        return null;
    }

    public void clear() {
        synchronized (this) {
            openWritableDB();
            try {
                // A null where clause deletes all rows in the table.
                writableDatabase.delete(TABLE_NAME, null, null);
            } catch (Exception e) {
                Log.d(getClass(), e);
            } finally {
                closeWritableDB();
            }
        }
    }
}
