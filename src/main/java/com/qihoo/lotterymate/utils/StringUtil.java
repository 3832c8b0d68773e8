package com.qihoo.lotterymate.utils;

import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers: signing and packing of request fields, display defaults, password checks.
 */
public class StringUtil {

	public static String MD5Encode(String str) {
		return MD5Tool.md5(str);
	}

	public static String MD5EncodeWallet(String str) {
		return MD5Tool.md5(str);
	}

	/**
	 * The entries sorted by key, the order a signature is computed in.
	 */
	public static List<Map.Entry<String, String>> hashMapSort(Map<String, String> map) {
		List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
			@Override
			public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
				return a.getKey().compareTo(b.getKey());
			}
		});
		return entries;
	}

	/**
	 * Packs the fields (already signed by the caller) into the one "parad" value: the sorted
	 * k=v pairs joined with "&", values as the caller gave them, DES-encrypted with the key.
	 */
	public static String getParard(Map<String, String> map, String key) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : hashMapSort(map)) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return DesUtil.encryptDES(sb.toString(), key);
	}

	public static String getStrWithEmpty(String str) {
		return TextUtils.isEmpty(str) ? "无" : str;
	}

	public static String getStrWithZero(String str) {
		return TextUtils.isEmpty(str) ? "0" : str;
	}

	/**
	 * Length in half-width units: a character outside ASCII counts two.
	 */
	public static int getStringWordLength(String str) {
		if (str == null) {
			return 0;
		}
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			len += str.charAt(i) < 128 ? 1 : 2;
		}
		return len;
	}

	public static String formatHtmlString(String str) {
		return TextUtils.isEmpty(str) ? str : Html.fromHtml(str).toString();
	}

	/**
	 * The characters of str, each kept once, in the order they first appear.
	 */
	public static String RemoveSameStr(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			if (sb.indexOf(String.valueOf(str.charAt(i))) < 0) {
				sb.append(str.charAt(i));
			}
		}
		return sb.toString();
	}

	/**
	 * True for a run such as "123456" or "fedcba": every character one above, or every one below,
	 * the one before.
	 */
	public static boolean isContinuousStr(String str) {
		if (str == null || str.length() < 2) {
			return false;
		}
		int step = str.charAt(1) - str.charAt(0);
		if (step != 1 && step != -1) {
			return false;
		}
		for (int i = 2; i < str.length(); i++) {
			if (str.charAt(i) - str.charAt(i - 1) != step) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The first run of exactly len digits in the text, or null.
	 */
	public static String findDigitalInString(String str, int len) {
		Matcher matcher = Pattern.compile("(?<!\\d)\\d{" + len + "}(?!\\d)").matcher(str);
		return matcher.find() ? matcher.group() : null;
	}

	/**
	 * The text with the part inside it coloured.
	 */
	public static SpannableString setSeparatorColor(String text, int color, String part) {
		int start = TextUtils.isEmpty(part) ? -1 : text.indexOf(part);
		if (start < 0) {
			return new SpannableString(text);
		}
		return CommonUtils.setSubStrColor(text, start, start + part.length(), color);
	}
}
