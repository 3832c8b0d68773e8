/*
 * Wraps one SharedPreferences file with typed getters and setters, each setter committing its
 * single write at once, and keeps a static name-to-file registry so clearAllData can wipe every
 * file opened through createSharedPreferences. Longs are kept as decimal strings. Serializable
 * objects are Java-serialized to bytes, and the bytes are encoded as an uppercase hex string;
 * reading reverses the chain from hex to bytes to object. Conversion failures come back as null,
 * and the getters then fall back to the caller's default.
 */
package com.qihoo.lottery.pushsdk.sharedpref;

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
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class SharedPreferencesHelper {
	/**
	 * Holds only files opened through createSharedPreferences, keyed by file name; clearAllData
	 * walks it.
	 */
	private static HashMap<String, SharedPreferences> sharedPrefMap = new HashMap<String, SharedPreferences>();

	protected SharedPreferences mSharedPreferences;

	public SharedPreferencesHelper(SharedPreferences sp) {
		mSharedPreferences = sp;
	}

	public SharedPreferences getSharedPreferences() {
		return mSharedPreferences;
	}

	public static SharedPreferences createSharedPreferences(Context context, String name) {
		if (context == null || TextUtils.isEmpty(name)) {
			throw new IllegalArgumentException("context is null || name is null || name is empty");
		}
		// The application context is used, so the returned preferences do not hold on to an
		// activity passed in.
		SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		// Opening the same name again replaces the earlier map entry, so each name appears once.
		sharedPrefMap.put(name, sharedPref);
		return sharedPref;
	}

	public static void clearAllData() {
		Set<String> nameSet = sharedPrefMap.keySet();
		for (String name : nameSet) {
			SharedPreferences sharedPref = sharedPrefMap.get(name);
			sharedPref.edit().clear().commit();
		}
	}

	public SharedPreferences.Editor getEditor() {
		return getSharedPreferences().edit();
	}

	public String getString(String key, String def) {
		SharedPreferences sp = getSharedPreferences();
		return sp.getString(key, def);
	}

	public void setString(String key, String val) {
		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor e = sp.edit();
		e.putString(key, val);
		e.commit();
	}
	
	public boolean getBoolean(String key, boolean def) {
		SharedPreferences sp = getSharedPreferences();
		return sp.getBoolean(key, def);
	}

	public void setBoolean(String key, boolean val) {
		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(key, val);
		e.commit();
	}

	public int getInteger(String key, int def) {
		SharedPreferences sp = getSharedPreferences();
		return sp.getInt(key, def);
	}

	public void setInteger(String key, int val) {
		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor e = sp.edit();
		e.putInt(key, val);
		e.commit();
	}

	// longs are stored as strings
	public long getLong(String key, long def) {
		SharedPreferences sharedPreferences = getSharedPreferences();
		try {
			String val = sharedPreferences.getString(key, null);
			// A missing key gives a null string and parseLong throws; that exception, like any
			// other here, is swallowed and def is returned unchanged.
			def = Long.parseLong(val);
		} catch (Exception e) {
		}
		return def;
	}

	public void setLong(String key, long val) {
		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor e = sp.edit();
		e.putString(key, String.valueOf(val));
		e.commit();
	}

	public Object getSerializable(String key, Serializable serializable) {
		String hex = getSharedPreferences().getString(key, null);
		Object obj = hexString2Object(hex);
		// A missing key, bad hex or a failed deserialization all give null here, so the caller's
		// fallback is returned.
		return obj != null ? obj : serializable;
	}

	public void setSerializable(String key, Serializable val) {
		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor e = sp.edit();
		String hex = object2HexString(val);
		e.putString(key, hex);
		e.commit();
	}

	public void clear() {
		SharedPreferences sp = getSharedPreferences();
		sp.edit().clear().commit();
	}

	/**
	 * Maps a value from 0 to 15 to its uppercase hex digit; byteArray2HexString indexes it with
	 * each half of a byte.
	 */
	protected final static char[] MAP = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	protected static Object hexString2Object(String hex) {
		Object o = null;
		if (hex != null) {
			byte[] bytes = hexString2ByteArray(hex);
			o = byteArray2Object(bytes);
		}
		return o;
	}

	protected static String object2HexString(Object obj) {
		String s = null;
		// Non-Serializable or null input gives a null string, not an exception.
		if (obj != null && obj instanceof Serializable) {
			byte[] bytes = object2ByteArray(obj);
			s = byteArray2HexString(bytes);
		}
		return s;
	}

	/**
	 * Any failure while reading the object is swallowed and yields null.
	 */
	protected static Object byteArray2Object(byte[] bytes) {
		Object o = null;
		if (bytes != null) {
			ByteArrayInputStream bais = null;
			ObjectInputStream ois = null;
			try {
				bais = new ByteArrayInputStream(bytes);
				ois = new ObjectInputStream(bais);
				o = ois.readObject();
			} catch (Exception e) {
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						Log.d(SharedPreferencesHelper.class, e);
					}
				}
				if (bais != null) {
					try {
						bais.close();
					} catch (IOException e) {
						Log.d(SharedPreferencesHelper.class, e);
					}
				}
			}
		}
		return o;
	}

	protected static byte[] object2ByteArray(Object obj) {
		byte[] bs = null;
		if (obj != null && obj instanceof Serializable) {
			ObjectOutputStream oos = null;
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(baos);
				oos.writeObject(obj);
				bs = baos.toByteArray();
			} catch (Exception e) {
				// On a write failure the exception is logged and null is returned.
				Log.d(SharedPreferencesHelper.class, e);
			} finally {
				if (oos != null) {
					try {
						oos.close();
					} catch (IOException e) {
						Log.d(SharedPreferencesHelper.class, e);
					}
				}
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException e) {
						Log.d(SharedPreferencesHelper.class, e);
					}
				}
			}
		}
		return bs;
	}

	protected static String byteArray2HexString(byte[] bytes) {
		String s = null;
		// A null array maps to null and an empty array to the empty string, so these two cases
		// stay apart after a round trip.
		if (bytes == null) {
			s = null;
		} else if (bytes.length == 0) {
			s = "";
		} else {
			StringBuffer sb = new StringBuffer();
			for (byte b : bytes) {
				// Masking turns a signed byte into 0 to 255, so the nibble indexes are never
				// negative; byte -1 becomes 255, giving MAP[15] twice, "FF".
				int a = b & 0xFF;
				int b0 = a >> 4;
				b0 = b0 % 16;
				int b1 = a % 16;
				sb.append(MAP[b0]);
				sb.append(MAP[b1]);
			}
			s = sb.toString();
		}
		return s;
	}

	protected static byte[] hexString2ByteArray(String hex) {
		byte[] bytes = null;
		if (hex == null) {
			bytes = null;
		} else {
			// Upper-casing lets lowercase hex digits be decoded too.
			hex = hex.toUpperCase(Locale.getDefault());
			final int len = hex.length();
			// Each byte needs two hex digits, so an odd length cannot be decoded and gives null.
			if (len % 2 != 0) {
				bytes = null;
			} else if (len == 0) {
				bytes = new byte[0];
			} else {
				bytes = new byte[len / 2];
				for (int i = 0; i < bytes.length; i++) {
					char c0 = hex.charAt(i * 2);
					char c1 = hex.charAt(i * 2 + 1);
					int b0, b1;
					if ('0' <= c0 && c0 <= '9') {
						b0 = c0 - '0';
					} else if ('A' <= c0 && c0 <= 'F') {
						b0 = c0 - 'A' + 10;
					} else {
						// Any character outside 0-9 and A-F discards the partly filled array and
						// returns null.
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
					// High nibble first: "C8" gives b0 = 12 and b1 = 8, so x = 192 + 8 = 200, and
					// the cast stores it as byte -56.
					int x = (b0 << 4) + b1;
					bytes[i] = (byte) x;
				}
			}
		}
		return bytes;
	}

}
