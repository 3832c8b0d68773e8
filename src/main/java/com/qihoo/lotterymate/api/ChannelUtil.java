/*
 * Works out the app's distribution channel once per process and keeps it in sAppChannel. The
 * lookup first reads a value saved in the sdk_apk_info preferences. If that is empty, it asks
 * Reader to read the channel from the installed APK file and saves what it finds. If that still
 * gives nothing, or gives a value starting with qch_default, the APK's META-INF entries are
 * searched instead, with DEFAULT_CHANNEL as the last fallback.
 */
package com.qihoo.lotterymate.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.qihoo.channel.Reader;
import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.server.utils.Log;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {

   /**
    * Returned by the META-INF lookup when no entry matching the key and holding an underscore is
    * found.
    */
   private static String DEFAULT_CHANNEL = "100001";

	private static String KEY_META_CHANNEL = "qihooch";
	private static final String PRE_FIX_NP = "qch_np_";
	private static final String SDK_APK_INFO = "sdk_apk_info";
	private static final String SDK_APK_CHANNEL = "sdk_apk_channel";
	/**
	 * Process-wide cache; once it is set, later calls skip both the preferences and the APK reads.
	 */
	private static String sAppChannel = null;
	


	public static String getChannel() {
		if (sAppChannel != null)
			return sAppChannel;

		Context context = App.getContext();
		return getAppChannel(context);
	}

	/**
	 * 获取app 渠道号
	 * 
	 * @param context
	 * @return
	 */
	private static String getAppChannel(Context context) {
		if (sAppChannel != null) {
			return sAppChannel;
		}

		String channel = getApkChannel(context);

		if (TextUtils.isEmpty(channel) || channel.startsWith("qch_default")) // 从apk中取不到渠道号则从META-INF中取
			channel = getChannelFromMetaInfo(context, KEY_META_CHANNEL);

		// The META-INF lookup never returns null, so the value is cached here even when it came
		// from a fallback, and the lookup runs at most once per process.
		sAppChannel = channel;

		Log.d("getAppChannel=" + sAppChannel);
		return sAppChannel;
	}

	private static String getApkChannel(Context context) {
		String channel = loadApkChannel(context);
		Log.d(ChannelUtil.class, "loadApkChannel=" + channel);
		if (TextUtils.isEmpty(channel)) {
			String sourceDir = context.getApplicationInfo().sourceDir;
			if (!TextUtils.isEmpty(sourceDir)) {
				// 从apk中获取渠道号，获取到的保存在SharedPreferences中
				String ch = null;
				try {
					// Any exception from the reader leaves ch null, so nothing is saved and the
					// META-INF fallback is used.
					ch = Reader.loadChannel(sourceDir);
				} catch (Exception e) {
				}

				if (!TextUtils.isEmpty(ch)) {
					// A reader result like err7 becomes qch_default7, which is saved but still
					// sends getAppChannel to the META-INF fallback, on this launch and on later
					// ones. A bare err is kept unchanged.
					if (ch.startsWith("err")
							&& ch.length() > "err".length()) {
						ch = "qch_default"
								+ ch.substring("err".length());
					}
					if (!TextUtils.isEmpty(ch)) {
						channel = ch;
						saveApkChannel(context, channel);
						Log.d(ChannelUtil.class, "saveApkChannel=" + channel);
					}
				}
			}
		}

		Log.d(ChannelUtil.class, "readApkChannel=" + channel);
		return channel;
	}

	private static String getChannelFromMetaInfo(Context context, String key) {
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		String startId = "META-INF/" + key;
		String ret = "";
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				if (entryName.startsWith(startId)) {
					ret = entryName;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// For an entry META-INF/qihooch_abc_1 the first split part is META-INF/qihooch, so the
		// channel is abc_1. With no match ret is empty, the split gives one element and the
		// default is used.
		String[] split = ret.split("_");
		String sChannel;
		if (split != null && split.length >= 2) {
			String channel = split[0];
			sChannel = ret.substring(channel.length() + 1);
		} else {
			sChannel = DEFAULT_CHANNEL;
		}
		Log.d(ChannelUtil.class, "META-INF channel = " + ret);

		return sChannel;
	}


	private static String loadApkChannel(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SDK_APK_INFO,
				Context.MODE_PRIVATE);
		return sp.getString(SDK_APK_CHANNEL, null);
	}

	private static boolean saveApkChannel(Context context, String channel) {
		SharedPreferences sp = context.getSharedPreferences(SDK_APK_INFO,
				Context.MODE_PRIVATE);
		return sp.edit().putString(SDK_APK_CHANNEL, channel).commit();
	}

}
