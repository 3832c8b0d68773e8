/*
 * Process-wide holder of read-only SQLite databases shipped in assets. initManager must run before
 * getManager, which otherwise returns null. getDatabase serves an open cached handle; on first use
 * it copies the asset into the app's database path, opens the file read-only and caches it by file
 * name. closeDatabase closes a handle and drops it from the cache.
 */
package com.qihoo.lotterymate.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.qihoo.lotterymate.server.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 打开assets下随包发布的数据库: 第一次使用时复制到应用的数据库目录, 之后按文件名缓存已打开的库
 */
public class AssetsDatabaseManager {

    private static AssetsDatabaseManager mInstance = null;

    private final Context context;
    private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

    private AssetsDatabaseManager(Context context) {
        this.context = context;
    }

    public static void initManager(Context context) {
        if (mInstance == null) {
            // Later calls are ignored; the application context is kept, so the singleton holds no
            // activity.
            mInstance = new AssetsDatabaseManager(context.getApplicationContext());
        }
    }

    public static AssetsDatabaseManager getManager() {
        return mInstance;
    }

    /**
     * 返回null表示assets中没有这个库或复制失败
     */
    public synchronized SQLiteDatabase getDatabase(String dbfile) {
        // A cached handle that was closed elsewhere is reopened below and replaces the old entry.
        SQLiteDatabase db = databases.get(dbfile);
        if (db != null && db.isOpen()) {
            return db;
        }
        File file = context.getDatabasePath(dbfile);
        // A file already in place is never copied again, so a changed asset with the same name is
        // not picked up.
        if (!file.exists() && !copyAssetsToFile(dbfile, file)) {
            return null;
        }
        // openDatabase throws SQLiteException if the file cannot be opened as a database.
        db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        databases.put(dbfile, db);
        return db;
    }

    public synchronized void closeDatabase(String dbfile) {
        SQLiteDatabase db = databases.remove(dbfile);
        if (db != null) {
            db.close();
        }
    }

    private boolean copyAssetsToFile(String assetsName, File dest) {
        // Copying to a .tmp file and then renaming it keeps a half-written copy from sitting under
        // the real name, where exists() would accept it.
        File tmp = new File(dest.getPath() + ".tmp");
        // On first run the databases directory may not exist yet.
        tmp.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetsName);
             OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            Log.d(AssetsDatabaseManager.class, "copy " + assetsName + " failed: " + e.getMessage());
            tmp.delete();
            return false;
        }
        // A failed rename returns false, so getDatabase returns null.
        return tmp.renameTo(dest);
    }
}
