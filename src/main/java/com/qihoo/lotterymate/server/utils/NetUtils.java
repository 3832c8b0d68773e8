/*
 * Static helpers that ask ConnectivityManager about the active network and classify it, plus a
 * reader that drains an Apache HttpEntity into a string. The network methods share
 * getActiveNetworkInfo, which gives null for a missing context, service or network, and each of
 * them treats that null as no connection. The variants without arguments use ServerApplication's
 * context.
 */
package com.qihoo.lotterymate.server.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.qihoo.lotterymate.server.ServerApplication;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.zip.GZIPInputStream;

/**
 * Network state helpers and the body reader of the HTTP engine.
 */
public class NetUtils {

	/**
	 * Shared null guard: callers get null rather than an exception when there is no context, no
	 * ConnectivityManager or no active network.
	 */
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetworkInfo(ServerApplication.getContext());
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected() {
		NetworkInfo info = getActiveNetworkInfo(ServerApplication.getContext());
		// A connected mobile network gives false here even though isNetworkAvailable gives true.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * "wifi", "2g", "3g", "4g", "mobile" or "none".
	 */
	public static String getCurrentNetType(Context context) {
		// Checked in this order: disconnected first, then Wi-Fi, then the mobile subtype.
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Any other subtype, including unknown or newer ones and non-Wi-Fi types such as Ethernet,
		// falls through to "mobile".
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			// CDMA is grouped with 2G, while the EVDO variants count as 3G.
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return "2g";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return "3g";
			// Only LTE maps to "4g".
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4g";
			default:
				return "mobile";
		}
	}

	public static String getActiveNet() {
		return getCurrentNetType(ServerApplication.getContext());
	}

	/**
	 * The proxy host a WAP access point needs, or "" for a direct connection.
	 */
	@SuppressWarnings("deprecation")
	public static String checkNetInfo(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Wi-Fi, other network types and no network never use a proxy.
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return "";
		}
		String apn = info.getExtraInfo();
		// The APN name is matched by substring, ignoring case, so both "ABCWAP" and "xwap" match.
		if (apn == null || !apn.toLowerCase().contains("wap")) {
			return "";
		}
		String host = android.net.Proxy.getDefaultHost();
		// A WAP APN with no system default proxy still gives a direct connection.
		return host == null ? "" : host;
	}

	public static String getLocalIpAddress() {
		try {
			// Returns the first non-loopback IPv4 address in interface order; IPv6 addresses are
			// skipped.
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a null interface enumeration, which makes Collections.list
			// throw, is logged in debug mode and ends in "".
			Log.d(NetUtils.class, e);
		}
		return "";
	}

	/**
	 * Reads the whole body, unzipping it when the server sent it gzip-encoded.
	 */
	public static String toString(HttpEntity entity, String charset) throws IOException {
		// A missing entity and a missing content stream both give an empty string.
		if (entity == null) {
			return "";
		}
		InputStream in = entity.getContent();
		if (in == null) {
			return "";
		}
		Header encoding = entity.getContentEncoding();
		// The gzip check is a substring match on the Content-Encoding value, ignoring case.
		if (encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
			in = new GZIPInputStream(in);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 4 KB chunks into memory, so the whole body must fit in memory.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoded only after the stream ends, so a multi-byte character split across chunks
			// still decodes correctly. An unknown charset name throws
			// UnsupportedEncodingException, which is an IOException.
			return out.toString(charset);
		} finally {
			// When the gzip wrapper is in use, closing it also closes the entity stream.
			in.close();
		}
	}
}
