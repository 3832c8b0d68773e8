/*
 * Keeps report records in a SQLite database until they are sent. The save methods add rows to
 * table data. packData folds every such row, in one transaction, into a single JSON payload,
 * stores it as a row of table record and returns it. getPendingData lists record rows oldest
 * first, and deleteRecord removes them by body. Each public method that reads or writes the tables
 * is synchronized on the one instance, so packing never interleaves with a save.
 */
package com.qihoo.sdk.report.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.common.KeyValueStore;
import com.qihoo.sdk.report.config.ReportConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The report records kept on the device until they are sent. Table "data" holds each record by
 * kind ("data" for the client data, "event", "social", "terminate", "exception", "activity");
 * table "record" holds each payload handed to the uploader and not yet confirmed by the server.
 */
public class ReportStorage extends SQLiteOpenHelper {

    private static final String DB_NAME = "qh_stat.db";

    ReportStorage(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT NOT NULL, alias TEXT,"
                + " level TEXT, type INTEGER, body TEXT NOT NULL)");
        db.execSQL("CREATE TABLE record (_id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A null alias is stored as an empty string, so packData files alias-grouped records that have
     * no alias under the key "". A null level is stored as SQL NULL.
     */
    private void insert(String kind, String alias, JSONObject obj, long type, DataUploadLevel level) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("alias", alias == null ? "" : alias);
        values.put("level", level == null ? null : level.name());
        values.put("type", type);
        values.put("body", obj.toString());
        getWritableDatabase().insert("data", null, values);
    }

    /**
     * @param type 3 marks a survival report; the uploader adds any type above 0 to the record
     */
    public synchronized void saveCustomData(Context context, JSONObject obj, long type, DataUploadLevel level) {
        insert("data", null, obj, type, level);
    }

    public synchronized void save(Context context, String kind, JSONObject obj, DataUploadLevel level) {
        // Type 0 keeps packData from adding a type field to these records.
        insert(kind, null, obj, 0, level);
    }

    public synchronized void saveWithAlias(Context context, String kind, String alias, JSONObject obj, DataUploadLevel level) {
        insert(kind, alias, obj, 0, level);
    }

    /**
     * Moves every stored record into one payload, {kind:[obj...]} or, for records with an alias,
     * {kind:{alias:[obj...]}}, kept in table "record" until sent. Null when nothing is stored.
     */
    public synchronized String packData(Context context) throws JSONException {
        // The transaction makes the payload insert and the delete of the packed rows land
        // together. An interrupted pack therefore leaves the data rows in place rather than losing
        // or duplicating them.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            JSONObject payload = new JSONObject();
            // Stays -1 when the table is empty, which is how an empty pack is detected below.
            long maxId = -1;
            Cursor cursor = db.query("data", new String[] {"_id", "kind", "alias", "type", "body"}, null, null, null, null, "_id");
            try {
                while (cursor.moveToNext()) {
                    // Rows come in _id order, so the last id read is the highest.
                    maxId = cursor.getLong(0);
                    String kind = cursor.getString(1);
                    String alias = cursor.getString(2);
                    JSONObject obj = new JSONObject(cursor.getString(4));
                    if (cursor.getLong(3) > 0) {
                        obj.put("type", cursor.getLong(3));
                    }
                    // Example: exception rows with aliases a, a and empty give
                    // {"exception":{"a":[o1,o2],"":[o3]}}. Other kinds go straight into an array
                    // under their kind.
                    if (kind.equals("exception") || kind.equals("activity")) {
                        JSONObject byAlias = payload.optJSONObject(kind);
                        if (byAlias == null) {
                            byAlias = new JSONObject();
                            payload.put(kind, byAlias);
                        }
                        arrayOf(byAlias, alias).put(obj);
                    } else {
                        arrayOf(payload, kind).put(obj);
                    }
                }
            } finally {
                cursor.close();
            }
            if (maxId < 0) {
                // Returning before setTransactionSuccessful rolls the transaction back, though
                // nothing was written.
                return null;
            }
            String body = payload.toString();
            ContentValues values = new ContentValues();
            values.put("body", body);
            db.insert("record", null, values);
            // Deleting up to maxId removes exactly the rows that went into this payload.
            db.delete("data", "_id <= ?", new String[] {String.valueOf(maxId)});
            db.setTransactionSuccessful();
            return body;
        } finally {
            db.endTransaction();
        }
    }

    private static JSONArray arrayOf(JSONObject parent, String key) throws JSONException {
        JSONArray array = parent.optJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            parent.put(key, array);
        }
        return array;
    }

    public synchronized boolean hasPendingData(Context context) {
        // A limit of 1 is enough, since only whether any row exists matters.
        Cursor cursor = getReadableDatabase().query("record", new String[] {"_id"}, null, null, null, null, null, "1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public synchronized List getPendingData(Context context) {
        List<String> list = new ArrayList<String>();
        // Oldest payload first, by _id.
        Cursor cursor = getReadableDatabase().query("record", new String[] {"body"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized void saveRecord(Context context, String data) {
        ContentValues values = new ContentValues();
        values.put("body", data);
        getWritableDatabase().insert("record", null, values);
    }

    public synchronized void deleteRecord(Context context, String data) {
        // Matches on the whole body, so every row with an identical body is removed at once.
        getWritableDatabase().delete("record", "body = ?", new String[] {data});
    }

    /**
     * Writes to the key-value store under the key config, the same key
     * ReportPreferences.getReportConfig reads; no table is touched.
     */
    public void saveConfig(Context context, ReportConfig config) {
        KeyValueStore.put(context, "config", config.toString());
    }
}
