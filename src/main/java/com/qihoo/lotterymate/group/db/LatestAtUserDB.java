/*
 * Keeps, for each owner user, a short history of the users they have @-mentioned in a SQLite
 * table, one row per owner and target pair holding the target's JSON and an update time. addUser
 * either refreshes an existing pair's row in place, or first deletes the owner's oldest rows so
 * that the owner stays within EACH_USER_RECORD_MAX_COUNT and then inserts a new row.
 * getLatestAttentionUserList reads the owner's rows newest first and parses each JSON into an
 * AttentionUserItem. Both methods open the database through BaseDB and close it in their finally
 * blocks.
 */
package com.qihoo.lotterymate.group.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.qihoo.lotterymate.db.BaseDB;
import com.qihoo.lotterymate.group.model.AttentionUserItem;
import com.qihoo.lotterymate.server.utils.Log;

import java.util.ArrayList;

public class LatestAtUserDB extends BaseDB {

    public static final String TABLE_NAME = "latest_at_users";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_USER = "user";
    public static final String COLUMN_BEING_AT_USER = "user_at";
    public static final String COLUMN_UPDATE_TIMESTAMP = "time";
    public static final String COLUMN_INFO_JSON = "info_json";

    /**
     * Cap on rows per owner. addUser trims to this before inserting a new pair, so the read side
     * needs no LIMIT.
     */
    public static final int EACH_USER_RECORD_MAX_COUNT = 5;//每个用户最多保留5条@记录

    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                    "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY," +
                    COLUMN_USER + " TEXT," +
                    COLUMN_BEING_AT_USER + " TEXT," +
                    COLUMN_UPDATE_TIMESTAMP + " TEXT," +
                    COLUMN_INFO_JSON + " TEXT" +
                    ")";

    public LatestAtUserDB(Context context) {
        super(context);
    }

    /**
     * 添加一个新的的@记录
     *
     * @param ownerQid    //当前用户
     * @param beingAtQid  //被At的用户
     * @param beingAtJson 被At用户的json数据
     */
    public void addUser(String ownerQid, String beingAtQid, String beingAtJson) {
        // Only the owner and the JSON are checked, so a null or empty beingAtQid still goes on to
        // the query.
        if (TextUtils.isEmpty(ownerQid) || TextUtils.isEmpty(beingAtJson)) {
            return;
        }
        openWritableDB();

        Cursor cursor = null;
        try {
            // Looks for an existing row with the same owner and target, to decide between update
            // and insert.
            cursor = writableDatabase.query(TABLE_NAME, null, COLUMN_USER + " = ? AND " + COLUMN_BEING_AT_USER + " = ?", new String[]{ownerQid, beingAtQid}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                //被at的用户信息存在则更新
                cursor.moveToFirst();
                ContentValues values = new ContentValues();
                // Passing the existing primary key makes replace overwrite that row instead of
                // adding a second row for the same pair.
                values.put(COLUMN_ID, cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
                values.put(COLUMN_USER, ownerQid);
                values.put(COLUMN_BEING_AT_USER, beingAtQid);
                values.put(COLUMN_INFO_JSON, beingAtJson);
                // A fresh timestamp makes this pair the newest, so it sorts first on read and is
                // deleted last when the owner's rows are trimmed.
                values.put(COLUMN_UPDATE_TIMESTAMP, System.currentTimeMillis());

                writableDatabase.replace(TABLE_NAME, null, values);
            } else {
                // The first cursor is closed before the variable is reused, because the finally
                // block only closes the last cursor held.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                // 查询是否有超过当前用户最大的记录数量（超过则删除最开始一条）
                cursor = writableDatabase.query(TABLE_NAME, null, COLUMN_USER + " = ?", new String[]{ownerQid}, null, null, COLUMN_UPDATE_TIMESTAMP + " ASC");
                // Rows come back oldest first, so trimming starts at the front of this cursor.
                if (cursor != null && cursor.getCount() >= EACH_USER_RECORD_MAX_COUNT) {
                    // One extra slot is made for the row inserted below; with 5 rows, 5 - 5 + 1 =
                    // 1 is deleted, leaving 4, and the insert brings it back to 5.
                    int deleteRecorderCount = cursor.getCount() - EACH_USER_RECORD_MAX_COUNT + 1;//本次将要插入的 +1
                    if (cursor.moveToFirst()) {
                        while (deleteRecorderCount > 0) {
                            String user = cursor.getString(cursor.getColumnIndex(COLUMN_USER));
                            String beingAtuUser = cursor.getString(cursor.getColumnIndex(COLUMN_BEING_AT_USER));

                            // Deleting by owner and target removes every row of that pair, not
                            // only the row the cursor points at.
                            writableDatabase.delete(TABLE_NAME, COLUMN_USER + " = ? AND " + COLUMN_BEING_AT_USER + " = ?", new String[]{user, beingAtuUser});

                            cursor.moveToNext();

                            deleteRecorderCount--;
                        }
                    }
                }

                //被at的用户信息不存在则插入
                ContentValues values = new ContentValues();
                values.put(COLUMN_USER, ownerQid);
                values.put(COLUMN_BEING_AT_USER, beingAtQid);
                values.put(COLUMN_INFO_JSON, beingAtJson);
                values.put(COLUMN_UPDATE_TIMESTAMP, System.currentTimeMillis());

                writableDatabase.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            // Errors are swallowed and only their cause is logged, so the caller cannot tell a
            // failed write from a successful one.
            Log.d(getClass(), e.getCause());
        } finally {
            closeWritableDB();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 查询当前用户最近@过的用户记录
     *
     * @param ownerQid //当前用户
     * @return
     */
    public ArrayList<AttentionUserItem> getLatestAttentionUserList(String ownerQid) {
        // An empty owner gives null, while an owner with no rows gives an empty list.
        if (TextUtils.isEmpty(ownerQid)) {
            return null;
        }
        openReadableDB();

        ArrayList<AttentionUserItem> result = null;
        Cursor cursor = null;

        try {
            // The list is created inside the try, so a failure partway through returns the rows
            // parsed before the error.
            result = new ArrayList<AttentionUserItem>();

            //每个用户最多只保留5条@记录，所以不需要limit
            cursor = readableDatabase.query(TABLE_NAME, null, COLUMN_USER + " = ?", new String[]{ownerQid}, null, null, COLUMN_UPDATE_TIMESTAMP + " DESC");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String attentionJson = cursor.getString(cursor.getColumnIndex(COLUMN_INFO_JSON));
                    // Rows with empty JSON are skipped, so the list can be shorter than the row
                    // count.
                    if (!TextUtils.isEmpty(attentionJson)) {
                        AttentionUserItem attentionUserItem = JSON.parseObject(attentionJson, AttentionUserItem.class);
                        result.add(attentionUserItem);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(getClass(), e.getCause());
        } finally {
            closeReadableDB();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }
}
