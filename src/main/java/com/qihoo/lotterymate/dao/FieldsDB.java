/*
 * Searches a table of places by a keyword matched with LIKE against six name and address columns.
 * Each place has a name, address, province, city, phone and coordinates. The search can be
 * narrowed to one province id and is capped by a row limit. When a current position is given, the
 * query also selects a squared coordinate difference and orders by it, and each built Field gets a
 * distance and display text. Every query gets the database from the shared AssetsDatabaseManager,
 * maps cursor rows to Field objects through getField, and hands the database back in finally.
 */
package com.qihoo.lotterymate.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qihoo.lotterymate.model.Field;
import com.qihoo.lotterymate.server.utils.Log;
import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.ArrayList;
import java.util.List;

public class FieldsDB {


    /**
     * Scratch buffer shared by getColumns and getWhereString; each clears it first and takes
     * toString before the other runs, so the built strings do not mix.
     */
    private StringBuffer mStringBuffer = new StringBuffer();


    private AssetsDatabaseManager mManager;

    /**
     * Returned as-is by getFieldListWithConditions, so a caller holding an earlier result sees it
     * cleared and refilled by the next search.
     */
    private ArrayList<Field> listResult = new ArrayList<>();



    public FieldsDB() {
        mManager = AssetsDatabaseManager.getManager();
    }

    public List<Field> getLikeListWithKeyword(String keyword) {
        return getLikeListWithKeyword(keyword, null, null);
    }

    public List<Field> getLikeListWithKeyword(String keyword, String provId) {
        return getLikeListWithKeyword(keyword, provId, null);
    }

    /**
     * Passes -1 for both coordinates, which the helpers read as "no position": no distance column,
     * no ordering and no distance text.
     */
    public List<Field> getLikeListWithKeyword(String keyword, String provId, String limit) {
        return getFieldListWithConditions(keyword, provId, limit, -1d, -1d);
    }

    public List<Field> getFieldListWithConditions(String keyword, String provId, String limit, double curLat, double curLon) {
        // An empty or null limit becomes 100 rows; the limit is passed as text into the LIMIT
        // clause.
        if (TextUtils.isEmpty(limit)) limit = "100";

        listResult.clear();
        Long t = System.currentTimeMillis();
        SQLiteDatabase db = mManager.getDatabase(Constant.FIELDS_DB);
        Cursor cursor = null;

        try {
            // Java evaluates these arguments left to right; the WHERE text and the argument array
            // must line up, with the province id placeholder first and then the six LIKE
            // placeholders.
            cursor = db.query(Constant.FIELDS_TABEL, getColumns(curLat, curLon),
                    getWhereString(provId),
                    getSelectionArgs(keyword, provId)
                    , null, null, getOrderBy(curLat, curLon), limit);
            while (cursor.moveToNext()) {
                listResult.add(getField(cursor, curLat, curLon));
            }
        } catch (Exception e) {
            // Any query or read failure is only logged; rows added before it stay in the list that
            // is returned.
            Log.d(FieldsDB.class, e.getMessage());
        } finally {
            // The database is handed back on every path, including after an exception.
            mManager.closeDatabase(Constant.FIELDS_DB);
            if (cursor != null) cursor.close();
            Log.d(FieldsDB.class, "查询耗时:" + (System.currentTimeMillis() - t) + "ms 数据条数 " + listResult.size());
        }
        return listResult;
    }

    public Field getFieldById(String id) {
        // An empty id returns null without touching the database.
        if (TextUtils.isEmpty(id)) return null;

        SQLiteDatabase db = mManager.getDatabase(Constant.FIELDS_DB);
        Cursor cursor = null;
        Field field = null;
        try {
            cursor = db.query(Constant.FIELDS_TABEL, getColumns(-1, -1), KEY_ID + "=?", new String[]{id}, null, null, null);
            // If more than one row has this id, the last row read wins; no matching row leaves
            // null.
            while (cursor.moveToNext()) {
                field = getField(cursor, -1, -1);
            }
        } catch (Exception e) {
            Log.d(FieldsDB.class, e.getMessage());
            return null;
        } finally {
            mManager.closeDatabase(Constant.FIELDS_DB);
            if (cursor != null) cursor.close();
        }
        return field;
    }

    private Field getField(Cursor cursor, double lat, double lon) {
        Field field = new Field();
        field.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
        field.setTel(cursor.getString(cursor.getColumnIndex(KEY_TEL)));
        field.setProvince(cursor.getString(cursor.getColumnIndex(KEY_PROVINCE)));
        field.setProvId(cursor.getString(cursor.getColumnIndex(KEY_PROV_ID)));
        field.setCity(cursor.getString(cursor.getColumnIndex(KEY_CITY)));
        field.setCityId(cursor.getString(cursor.getColumnIndex(KEY_CITY_ID)));
        field.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
        field.setArea(cursor.getString(cursor.getColumnIndex(KEY_AREA)));
        field.setAddr(cursor.getString(cursor.getColumnIndex(KEY_ADDR)));
        field.setLongitude(cursor.getDouble(cursor.getColumnIndex(KEY_LONGITUDE)));
        field.setLatitude(cursor.getDouble(cursor.getColumnIndex(KEY_LATITUDE)));
        // Both coordinates must differ from -1, the same check getColumns and getOrderBy use, so
        // the sort and this text come from the same position.
        if (lat != -1 && lon != -1) {
            double distance = QHLocation.getDistance(lat, lon, field.getLatitude(), field.getLongitude());
            field.setDistance(distance);
            String distanceStr = "";
            // The distance is treated as metres: 850.7 gives "850米" because the cast truncates,
            // while 1234.0 gives 1.234 formatted as "1.2km" (String.format uses the default
            // locale).
            if (distance < 1000) {
                distanceStr = (int) distance + "米";
            } else {
                distanceStr = String.format("%.1f", distance / 1000.0) + "km";
            }
            field.setDistanceStr(distanceStr);
        }
        return field;
    }

    private String[] getColumns(double lat, double lon) {
        String[] arrays = null;
        if (lat != -1 && lon != -1) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < COLUMNS.length; i++) {
                list.add(COLUMNS[i]);
            }
            // squared coordinate difference, used only to sort by nearness
            mStringBuffer.delete(0, mStringBuffer.length());
            // With lat 39.9 and lon 116.4 this yields
            // "(116.4-longitude)*(116.4-longitude)+(39.9-latitude)*(39.9-latitude) as distance";
            // the numbers are written into the SQL text rather than bound, and the value is in
            // squared degrees, not metres.
            mStringBuffer
                    .append("(").append(lon).append("-").append(KEY_LONGITUDE).append(")*(")
                    .append(lon).append("-").append(KEY_LONGITUDE).append(")")
                    .append("+")
                    .append("(").append(lat).append("-").append(KEY_LATITUDE).append(")*(")
                    .append(lat).append("-").append(KEY_LATITUDE).append(")")
                    .append(" as ").append(KEY_DISTANCE);
            list.add(mStringBuffer.toString());
            Log.d(FieldsDB.class, "AS 子句 : " + mStringBuffer.toString());
            arrays = list.toArray(new String[list.size()]);
        } else {
            // Without a position the static COLUMNS array itself is returned, so the query has no
            // distance column.
            arrays = COLUMNS;
        }
        return arrays;
    }

    private String getOrderBy(double curLat, double curLon) {
        if (curLat != -1 && curLon != -1) {
            // Sorts ascending by the alias built in getColumns, nearest first; the alias exists
            // only under the same -1 check used here.
            return KEY_DISTANCE;
        }
        return null;
    }

    private String getWhereString(String provId) {
        mStringBuffer.delete(0, mStringBuffer.length());
        if (TextUtils.isEmpty(provId)) {
            mStringBuffer.append(WHERE_LIKE);
        } else {
            // The parentheses make the AND apply to the whole OR group; without them only the
            // first LIKE term would be tied to the province.
            mStringBuffer.append(KEY_PROV_ID).append("=").append("?")
                    .append(" AND ")
                    .append("(").append(WHERE_LIKE).append(")");
        }
        Log.d(FieldsDB.class, "Where 子句 : " + mStringBuffer.toString());
        return mStringBuffer.toString();
    }

    private String[] getSelectionArgs(String keyword, String provId) {
        List<String> list = new ArrayList<>();
        // The province id goes first because its placeholder comes first in getWhereString.
        if (!TextUtils.isEmpty(provId)) list.add(provId);
        for (int i = 0; i < WHERE_ARGS; i++) {
            // Each of the six LIKE placeholders gets the same contains-pattern; an empty keyword
            // gives "%%", which matches every non-null value, and a null keyword becomes the
            // literal "%null%".
            list.add("%" + keyword + "%");
        }
        return list.toArray(new String[list.size()]);
    }


    private static final String KEY_ID = "id";

    private static final String KEY_AID = "aid";

    private static final String KEY_PID = "pid";

    private static final String KEY_NAME_PY = "namePy";

    private static final String KEY_NAME_FST_PY = "nameFstPy";

    private static final String KEY_ADDR = "addr";

    private static final String KEY_PROV_ID = "provid";
    private static final String KEY_CITY_ID = "cityid";
    private static final String KEY_AREA = "area";
    private static final String KEY_CLZ = "clz";
    private static final String KEY_EFLAG = "eflag";
    private static final String KEY_EXPAND = "expand";
    private static final String KEY_PROVINCE = "province";
    private static final String KEY_CITY = "city";
    private static final String KEY_TEL = "tel";


    private static final String KEY_ADDR_FST_PY = "addrFstPy";
    private static final String KEY_ADDR_PY = "addrPy";
    private static final String KEY_NAME = "name";


    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_UP_TIME = "upTime";

    private static final String KEY_IN_TIME = "inTime";
    private static final String KEY_DATA_SOURCE_ID = "datasourceid";

    private static final String KEY_DISTANCE = "distance";

    private static final String LIKE = " LIKE ?";
    private static final String LIKE_OR = " LIKE ? OR ";
    /**
     * Expands to six "column LIKE ?" terms joined by OR, over addr, addrFstPy, addrPy, name,
     * nameFstPy and namePy.
     */
    private static final String WHERE_LIKE = KEY_ADDR + LIKE_OR
            + KEY_ADDR_FST_PY + LIKE_OR + KEY_ADDR_PY + LIKE_OR
            + KEY_NAME + LIKE_OR + KEY_NAME_FST_PY + LIKE_OR + KEY_NAME_PY + LIKE;
    /**
     * getField looks columns up by name, so this order does not matter, but every column it reads
     * must be listed here.
     */
    private static final String[] COLUMNS = {KEY_ID, KEY_TEL, KEY_PROVINCE, KEY_PROV_ID,
            KEY_CITY, KEY_CITY_ID, KEY_AREA, KEY_ADDR, KEY_NAME, KEY_LONGITUDE, KEY_LATITUDE};

    /**
     * Must equal the number of "?" in WHERE_LIKE, or the bound argument count no longer matches
     * the query.
     */
    private static final int WHERE_ARGS = 6;

}
