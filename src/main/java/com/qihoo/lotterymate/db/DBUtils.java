/*
 * Copies a database file shipped in the assets into the app's private files directory unless a
 * file already exists at dbFilePath. Returns true when the file was already there or the copy
 * finished, and false if any step threw.
 */
package com.qihoo.lotterymate.db;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DBUtils {

	/**
	 * 如果数据库文件不存在，则将数据库文件的内容转存到内存,返回执行结果
	 * @param mContext
	 * @param dbFilePath 目标数据库文件路径
	 * @param assetFileName Assets中的源文件名
	 * @param dbName 目标文件名
	 */
	public static boolean copyAssetDBToMemory(Context mContext, String dbFilePath, String assetFileName, String dbName) {
		boolean result = false;
		try {
			// The existence check uses dbFilePath, but the copy is written to dbName through
			// openFileOutput. The copy is skipped only when both name the same file.
			if (!new File(dbFilePath).exists()) {
				InputStream is = mContext.getAssets().open(assetFileName);
				try {
					FileOutputStream fos = mContext.openFileOutput(dbName, Context.MODE_PRIVATE);
					try {
						byte[] buffer = new byte[1024 * 1024];
						int count = 0;
						while ((count = is.read(buffer)) > 0) {
							fos.write(buffer, 0, count);
						}
					} finally {
						fos.close();
					}
				} finally {
					is.close();
				}
				result = true;
			}else{
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
}
