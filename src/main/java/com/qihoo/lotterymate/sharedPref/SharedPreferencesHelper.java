/*
 * Wraps one SharedPreferences file with typed getters and setters that commit each write at once.
 * It also keeps a static registry of every file opened through createSharedPreferences, so that
 * clearAllData can wipe them together, except the names in IGNORE_LIST. Longs are stored as
 * decimal strings, and Serializable objects are stored as uppercase hex strings of their Java
 * serialization bytes. Reads fall back to the caller's default when a value is missing or cannot
 * be decoded. The static helpers chain object to bytes to hex on write, and hex to bytes to object
 * on read.
 */
package com.qihoo.lotterymate.sharedPref;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.lotterymate.server.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 共享偏好设置辅助类
 */
public class SharedPreferencesHelper {

	/**
	 * Maps each file name to its preferences instance and is filled only by
	 * createSharedPreferences, so clearAllData reaches only files opened that way; opening the
	 * same name again replaces the earlier entry.
	 */
	private static HashMap<String,SharedPreferences> sharedPrefMap=new HashMap<String, SharedPreferences>();
	
	/**
	 * 表示不需要清空的文件key名。
	 * 在clearAllData的时候不会清空这些共享变量的setting配置。
	 */
	private static String[] IGNORE_LIST= {
			UserDataSharedPrefrence.NAME
			};

	/**
	 * Wraps a file that is already open; every accessor goes through this instance, so passing
	 * null fails at the first read or write.
	 */
	public SharedPreferencesHelper(SharedPreferences sp) {
		mSharedPreferences = sp;
	}

	public SharedPreferences getSharedPreferences() {
		return mSharedPreferences;
	}

	/**
	 * Rejects a null context or an empty name with IllegalArgumentException, then opens the file
	 * privately and registers it for clearAllData.
	 */
	public static SharedPreferences createSharedPreferences(Context context,String name) {
		if(context == null || TextUtils.isEmpty(name)) {
			throw new IllegalArgumentException("context is null || name is null || name is empty");
		}
		// Using the application context means the static map never holds on to a shorter-lived
		// context such as an Activity.
		SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		sharedPrefMap.put(name, sharedPref);
		return sharedPref;
	}

	/**
	 * 清除所有的东西！
	 */
	public static void clearAllData() {
		// Walks every registered file and clears each one whose name is not in IGNORE_LIST, so the
		// user data file keeps its contents.
		Set<String> nameSet=sharedPrefMap.keySet();
		List<String> ignoreList=Arrays.asList(IGNORE_LIST);
		for(String name:nameSet) {
			if(!ignoreList.contains(name)) {
				SharedPreferences sharedPref=sharedPrefMap.get(name);
				// commit writes synchronously, so the files are empty on disk when this returns.
				sharedPref.edit().clear().commit();
			}
		}
	}

	/**
	 * @return 获取数据的编辑器
	 */
	public SharedPreferences.Editor getEditor() {
		return getSharedPreferences().edit();
	}

	/**
	 * 获取指定key的String值，如果没有就返回缺省值
	 */
	public String getString(String key, String def) {
		SharedPreferences sp = getSharedPreferences();
		return sp.getString(key, def);
	}

	/**
	 * 设置指定key的String值
	 */
	public void setString(String key, String val) {
		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor e = sp.edit();
		e.putString(key, val);
		e.commit();
	}

	/**
	 * 获取指定key的bool值，如果没有就返回缺省值
	 */
	public boolean getBoolean(String key, boolean def) {
		SharedPreferences sp = getSharedPreferences();
		return sp.getBoolean(key, def);
	}

	/**
	 * 设置指定key的bool值
	 */
	public void setBoolean(String key, boolean val) {
		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(key, val);
		e.commit();
	}

	/**
	 * 获取指定key的int值，如果没有，返回缺省值
	 */
	public int getInteger(String key, int def) {
		SharedPreferences sp = getSharedPreferences();
		return sp.getInt(key, def);
	}

	/**
	 * 设置指定key的int值
	 */
	public void setInteger(String key, int val) {
		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor e = sp.edit();
		e.putInt(key, val);
		e.commit();
	}

	/**
	 * Reads the stored string and parses it as a long. A missing key gives parseLong(null), which
	 * throws, so def is returned; the same happens for non-numeric text. For example, after
	 * setLong(k, 1234) the value is stored as "1234" and read back as 1234.
	 */
	public long getLong(String key, long def) {
		SharedPreferences sharedPreferences = getSharedPreferences();
		try {
			String val = sharedPreferences.getString(key, null);
			def = Long.parseLong(val);
		} catch(Exception e) {
			;
		}
		return def;
	}

	public void setLong(String key, long val) {
		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor e = sp.edit();
		e.putString(key, String.valueOf(val));
		e.commit();
	}

	/**
	 * Returns the deserialized object, or the supplied default when the key is missing or the hex
	 * or bytes cannot be decoded.
	 */
	public Object getSerializable(String key, Serializable serializable) {
		SharedPreferences sharedPreferences = getSharedPreferences();
		String hex = sharedPreferences.getString(key, null);
		Object obj = hexString2Object(hex);
		return obj != null ? obj : serializable;
	}

	public void setSerializable(String key, Serializable val) {
		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor e = sp.edit();
		// The value is stored as the hex text of the object's serialized bytes.
		String hex = object2HexString(val);
		e.putString(key, hex);
		e.commit();
	}

	public void clear() {
		SharedPreferences sp = getSharedPreferences();
		sp.edit().clear().commit();
	}

	////////////////////////////////////////////////////////////////////////////////

	protected static Object hexString2Object(String hex) {
		Object obj = null;
		if (hex == null) {
			obj = null;
		} else {
			byte[] bytes = hexString2ByteArray(hex);
			obj = byteArray2Object(bytes);
		}
		return obj;
	}

	protected static String object2HexString(Object obj) {
		String str = null;
		if ((obj != null) && (obj instanceof Serializable)) {
			byte[] bytes = object2ByteArray(obj);
			str = byteArray2HexString(bytes);
		} else {
			str = null;
		}
		return str;
	}

	/**
	 * Any failure while reading an object is swallowed and null is returned; both streams are
	 * closed in finally whether or not the read succeeded.
	 */
	protected static Object byteArray2Object(byte[] bytes) {
		Object obj = null;
		if (bytes != null) {
			ByteArrayInputStream bais = null;
			ObjectInputStream ois = null;
			try {
				bais = new ByteArrayInputStream(bytes);
				ois = new ObjectInputStream(bais);
				obj = ois.readObject();
			} catch (Exception e) {
				;
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException ioe) {
						Log.d(SharedPreferencesHelper.class, ioe);
					}
				}
				if (bais != null) {
					try {
						bais.close();
					} catch (IOException ioe) {
						Log.d(SharedPreferencesHelper.class, ioe);
					}
				}
			}
		}
		return obj;
	}

	/**
	 * Serializes the object with Java serialization; a write failure is logged and leaves the
	 * result null.
	 */
	protected static byte[] object2ByteArray(Object obj) {
		byte[] bytes = null;
		if ((obj != null) && (obj instanceof Serializable)) {
			ByteArrayOutputStream baos = null;
			ObjectOutputStream oos = null;
			try {
				baos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(baos);
				oos.writeObject(obj);
				bytes = baos.toByteArray();
			} catch (Exception ex) {
				Log.d(SharedPreferencesHelper.class, ex);
			} finally {
				if (oos != null) {
					try {
						oos.close();
					} catch (IOException ioe) {
						Log.d(SharedPreferencesHelper.class, ioe);
					}
				}
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException ioe) {
						Log.d(SharedPreferencesHelper.class, ioe);
					}
				}
			}
		}
		return bytes;
	}


	/**
	 * Digit table indexed by nibble value from 0 to 15.
	 */
	protected final static char[] MAP = "0123456789ABCDEF".toCharArray();

	/**
	 * Null gives null and an empty array gives "". Otherwise each byte becomes two uppercase
	 * digits.
	 */
	protected static String byteArray2HexString(byte[] bytes) {
		String str = null;
		if (bytes == null) {
			str = null;
		} else if (bytes.length == 0) {
			str = "";
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				// Masking with 0xFF turns the signed byte into 0..255. For example, byte -1
				// becomes 255, which is written as "FF", and 0x3A splits into 3 and 10, written as
				// "3A".
				int v = bytes[i] & 0xFF;
				int b0 = (v >> 4) % 16;
				int b1 = (v) % 16;
				sb.append(MAP[b0]);
				sb.append(MAP[b1]);
			}
			str = sb.toString();
		}
		return str;
	}

	/**
	 * Returns null for null input, for an odd length, or for any character that is not a hex
	 * digit; "" gives an empty array.
	 */
	protected static byte[] hexString2ByteArray(String hex) {
		byte[] bytes = null;
		if (hex == null) {
			bytes = null;
		} else {
			// Upper-casing first lets lowercase digits a-f pass the 'A'..'F' checks below.
			hex = hex.toUpperCase(Locale.getDefault());
			int len = hex.length();
			if ((len % 2) != 0) {
				bytes = null;
			} else {
				if (len == 0) {
					bytes = new byte[0];
				} else {
					bytes = new byte[len / 2];
					int b0 = 0;
					int b1 = 0;
					int v = 0;
					char c0 = '\0';
					char c1 = '\0';
					for (int i = 0; i < bytes.length; i++) {
						c0 = hex.charAt(i * 2);
						c1 = hex.charAt(i * 2 + 1);
						if ('0' <= c0 && c0 <= '9') {
							b0 = c0 - '0';
						} else if ('A' <= c0 && c0 <= 'F') {
							b0 = c0 - 'A' + 10;
						} else {
							bytes = null;
							break;
						}
						if ('0' <= c1 && c1 <= '9') {
							b1 = c1 - '0';
						} else if ('A' <= c1 && c1 <= 'F') {
							b1 = c1 - 'A' + 10;
						} else {
							bytes = null;
							break;
						}
						// High nibble shifted left plus low nibble; "7F" gives 7·16 + 15 = 127.
						v = (b0 << 4) + b1;
						bytes[i] = (byte)v;
					} // end of for
				} // end of if (len == 0) 
			} // end of if (len % 2) != 0
		} // end of if (hex == null)
		return bytes;
	}

	/**
	 * Set by the constructor and read by every instance accessor.
	 */
	protected SharedPreferences mSharedPreferences = null;
}
