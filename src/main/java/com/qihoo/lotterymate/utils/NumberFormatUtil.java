/*
 * Static helpers that turn strings into numbers with a fixed fallback instead of an exception, and
 * that format numbers to one or two decimal places in the device locale.
 */
package com.qihoo.lotterymate.utils;

import android.text.TextUtils;

import java.util.Locale;

public class NumberFormatUtil {

	/**
	 * Trims before parsing, so " 42 " gives 42, while null, "", "4.2" or an out-of-range value
	 * give 0.
	 */
	public static int ParseIntegerDefaultZero(String value){
		int returnValue  = 0;
		if (!TextUtils.isEmpty(value)) {
			try {
				returnValue = Integer.parseInt(value.trim());
			} catch (Exception e) {
			}
		}
		return returnValue;
	}

	/**
	 * @return 解析失败，返回-1
	 */
	public static int ParseIntegerDefaultMinus(String value){
		// A literal "-1" cannot be told apart from a failure.
		int returnValue  = -1;
		if (!TextUtils.isEmpty(value)) {
			try {
				returnValue = Integer.parseInt(value.trim());
			} catch (Exception e) {
			}
		}
		return returnValue;
	}
	
	/**
	 * @return -1 解析失败，其他解析到的值
	 */
	public static long parseLongFromStringDefaultMinus(String strlong) {	
		long longGotFromString = -1;
		if(!TextUtils.isEmpty(strlong)) {
			try{
				// No trim here: Long.valueOf rejects surrounding spaces, so " 7" gives -1.
				longGotFromString = Long.valueOf(strlong);
			} catch (Exception e) {
			}
		}
		return longGotFromString;
	}
	
	
	public static double parseDoubleDefaaultZero(String value){
		double returnValue  = 0d;
		if (!TextUtils.isEmpty(value)) {
			try {
				// Double.parseDouble skips surrounding whitespace itself, and "abc" gives 0.
				returnValue = Double.parseDouble(value);
			} catch (Exception e) {
			}
		}
		return returnValue;
	}
	
	public static CharSequence formatSp(double betSp) {
		// Uses the default locale's decimal separator, so 3.456 gives "3.46", or "3,46" in a
		// locale that writes decimals with a comma.
		return String.format(Locale.getDefault(), "%.2f", betSp);
	}

	public static CharSequence formatMoney(double money) {
		return String.format(Locale.getDefault(), "%.2f", money);
	}
	
	public static String formatMoney1(double money) {
		// One decimal place, so 12.34 gives "12.3".
		return String.format(Locale.getDefault(), "%.1f", money);
	}

	public static String formatScale(float value) {
		return String.format(Locale.getDefault(), "%.1f", value);
	}
}
