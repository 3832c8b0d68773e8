/*
 * Caches one push room IP string in a private preferences file, together with the time it was
 * saved, so that it is reused for at most a day. The writer stores both values in one commit; the
 * reader hands back the IP only while that timestamp is fresh, and otherwise deletes both entries
 * and returns null.
 */
package com.qihoo.lottery.pushsdk.sharedpref;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.lottery.pushsdk.api.PushSdkController;

public class PushSdkSharedPrefrence {
	private static final String SHAREDPREF_NAME = "qihoo_pushsdk";
	private static final String PUSH_MSG_IP_CACHE = "room_ip";
	private static final String PUSH_MSG_IP_CACHE_TIMESTAMP = "miop_room_ip_cache_timestamp";
	
	private static SharedPreferencesHelper sHelper = null;
	
	private PushSdkSharedPrefrence() {
	}
	
	/**
	 * Builds the helper on first use, so the push controller must already hold a context by then.
	 */
	private static SharedPreferencesHelper getHelper() {
		if (sHelper == null) {
			SharedPreferences sp = SharedPreferencesHelper.createSharedPreferences(PushSdkController.getInstance().getContext(), SHAREDPREF_NAME);
			sHelper = new SharedPreferencesHelper(sp);
		}
		return sHelper;
	}
	
	public static void setPushRoomIp(String ip){
		// A null or empty IP is ignored, which keeps the previously cached IP and its time.
		if (!TextUtils.isEmpty(ip)) {
			SharedPreferences.Editor editor = getHelper().getEditor();
			editor.putString(PUSH_MSG_IP_CACHE, ip);
			// stored as a string so that SharedPreferencesHelper.getLong can read it back
			editor.putString(PUSH_MSG_IP_CACHE_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
			editor.commit();
		}
	}
	
	public static String getPushRoomIp(){
		String ip = getHelper().getString(PUSH_MSG_IP_CACHE, null);
		if (TextUtils.isEmpty(ip)) {
			ip = null;
		} else {
			long timestamp = getHelper().getLong(PUSH_MSG_IP_CACHE_TIMESTAMP, 0);
			// The limit is 1000*60*60*24 = 86,400,000 ms, one day; a missing timestamp or a clock
			// set back by more than a day also expires the cache.
			if(timestamp==0 || Math.abs(System.currentTimeMillis()-timestamp) > 1000*60*60*24){
				getHelper().getEditor().remove(PUSH_MSG_IP_CACHE).remove(PUSH_MSG_IP_CACHE_TIMESTAMP).commit();
				ip = null;
			}
		}
		return ip;
	}
	
}
