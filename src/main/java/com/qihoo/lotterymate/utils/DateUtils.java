/*
 * Parses, formats and compares dates for match listings: fixed-pattern string conversions, weekday
 * names in two forms, interval arithmetic between two dates, a match-day rule that rolls over at
 * 11:30, and elapsed-minute labels for live matches. calInterval is the shared core; the
 * elapsed-time labels and the three live-window checks all ask it for minute intervals, taking the
 * end time from a server timestamp or GameLiveHelper.getCurrentTime. Most parsing methods catch
 * ParseException, log it and return null, the input string or an empty string rather than throw.
 * The public SimpleDateFormat constants are single shared instances reused by every call that
 * names them.
 */
package com.qihoo.lotterymate.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.MatchState;
import com.qihoo.lotterymate.match.GameLiveHelper;
import com.qihoo.lotterymate.server.utils.Log;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Lint is silenced for the whole class because several formatters below are built from a pattern
 * alone, without a Locale argument.
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (value 1) maps to index 0; this long
	 * form is chosen by getWeekShort when type is 0.
	 */
	public final static String[] DAY_NAMES = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
			"星期六" };
	/**
	 * Short weekday form, picked by getWeekShort for any type other than 0.
	 */
	public final static String[] DAY_NAMES1 = { "周日", "周一", "周二", "周三", "周四", "周五",
			"周六" };

	/**
	 * The "standard" date-time pattern that getDayString(String), both detailed getMatchDuringTime
	 * overloads, getWeekAndTime, getMounthDayTime and formatStandardString parse with.
	 */
	public final static SimpleDateFormat FORMAT_DATE_TIME = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	public final static SimpleDateFormat FORMAT_DATE = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());

	public final static SimpleDateFormat FORMAT_TIME = new SimpleDateFormat(
			"HH:mm:ss", Locale.getDefault());

	/**
	 * Same pattern as FORMAT_DATE but private, and only formatDateOnlyString uses it.
	 */
	private final static SimpleDateFormat FORMAT_DATE_ONLY = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());

	// 短横线
	public static final String SHORT_HOR_LINE = "-";
	/**
	 * 比赛日期通常就是当天，但时间在00:00~11:30之间，比赛日期就是前一天
	 */
	// 比赛日期分割点
	public static final int MATCH_DATE_DIVIDER_HOUR = 11; // 11点
	/**
	 * Together with the hour, sets the 11:30 cut-off read by both getMatchDate overloads: 11:29
	 * belongs to the previous match day, 11:30 to the same day.
	 */
	public static final int MATCH_DATE_DIVIDER_MIN = 30; // 30分

	// 日期类型：年
	public static final String TYPE_YEAR = "y";
	// 日期类型：月
	public static final String TYPE_MONTH = "m";
	// 日期类型：日
	public static final String TYPE_DAY = "d";
	// 日期类型：时
	public static final String TYPE_HOUR = "h";
	// 日期类型：分
	public static final String TYPE_MINUTE = "mi";
	// 日期类型：秒
	public static final String TYPE_SECOND = "s";

	/**
	 * 获得给定类型的两个时间之间的时间差。
	 * 
	 * @param sDate
	 *            开始时间
	 * @param eDate
	 *            结束时间
	 * @param type
	 *            类型：D--天数；H--小时；分钟（mi）；S--秒；M--月；Y--年
	 * @return 时间差。开始时间大于结束时间时为负数；如果输入的时间为空或者未定义的类型，则返回0。
	 */
	public static int calInterval(Date sDate, Date eDate, String type) {

		// Zero is the result both for a null date and for a type string that matches no branch.
		int interval = 0;

		if (sDate == null || eDate == null)
			return interval;

		boolean negative = false;
		// Dates are swapped so every branch computes a forward difference from the earlier to the
		// later date; the flag restores the sign at the end.
		if (compareDate(sDate, eDate) > 0) {

			Date dTest = sDate;
			sDate = eDate;
			eDate = dTest;
			negative = true;

		}

		Calendar sCalendar = Calendar.getInstance(); // 用于存放开始时间

		sCalendar.setTime(sDate);
		int sYears = sCalendar.get(Calendar.YEAR); // 获得年份
		int sMonths = sCalendar.get(Calendar.MONTH) + 1; // 获得月份
		// Day of year rather than day of month, so the day-based branches can add 365 per year
		// difference plus this field difference.
		int sDays = sCalendar.get(Calendar.DAY_OF_YEAR); // 获得天数
		int sHours = sCalendar.get(Calendar.HOUR_OF_DAY); // 获得小时
		int sMinute = sCalendar.get(Calendar.MINUTE); // 获得分钟
		int sSecond = sCalendar.get(Calendar.SECOND); // 获得秒数

		Calendar eCalendar = Calendar.getInstance(); // 用于存放结束时间

		eCalendar.setTime(eDate);
		int eYears = eCalendar.get(Calendar.YEAR); // 获得年份
		int eMonths = eCalendar.get(Calendar.MONTH) + 1; // 获得月份
		int eDays = eCalendar.get(Calendar.DAY_OF_YEAR); // 获得天数
		int eHours = eCalendar.get(Calendar.HOUR_OF_DAY); // 获得小时
		int eMinute = eCalendar.get(Calendar.MINUTE); // 获得分钟
		int eSecond = eCalendar.get(Calendar.SECOND); // 获得秒数

		// Types are trimmed and compared case-insensitively; minutes need "mi", so "m" or "M"
		// selects months, never minutes.
		if (cTrim(type).equals("Y") || cTrim(type).equals("y")) {

			// Only the month fields adjust the year count: 2019-12-31 to 2020-01-01 gives 1, then
			// month 1 < 12 drops it to 0.
			interval = eYears - sYears;

			// 比较月份，小于则消除一个年头
			if (eMonths < sMonths) {

				interval -= 1;

			}

		} else if (cTrim(type).equals("M") || cTrim(type).equals("m")) {

			// Months ignore the day: 2020-11-30 to 2021-02-01 gives 12 + (2 - 11) = 3.
			interval = (eYears - sYears) * 12;

			interval += eMonths - sMonths;

		} else if (cTrim(type).equals("D") || cTrim(type).equals("d")) {

			// Calendar days ignoring time of day: 2019-12-31 23:00 to 2020-01-01 01:00 gives 365 +
			// (1 - 365) = 1; the loop then adds one per leap year from the start year up to, not
			// including, the end year.
			interval = (eYears - sYears) * 365;

			interval += eDays - sDays;

			// 把闰年多出的天数加上，
			for (; sYears < eYears; sYears++) {

				if (isLeapYear(sYears)) {

					interval += 1;

				}

			}

		} else if (cTrim(type).equals("H") || cTrim(type).equals("h")) {

			interval = (eYears - sYears) * 365;

			interval += eDays - sDays;

			// 把闰年多出的天数加上，
			for (; sYears < eYears; sYears++) {

				if (isLeapYear(sYears)) {

					interval += 1;

				}

			}

			// Hours scale the day count and add only the hour-field difference, so 10:59 to 11:00
			// counts as 1 hour.
			interval *= 24;

			interval += eHours - sHours;

		} else if (cTrim(type).toLowerCase(Locale.getDefault()).equals(TYPE_MINUTE)) {

			// Minutes build days, then hours, then minutes, ignoring seconds: 19:30:59 to 19:45:00
			// gives 15.
			interval = (eYears - sYears) * 365;

			interval += eDays - sDays;

			// 把闰年多出的天数加上，
			for (; sYears < eYears; sYears++) {

				if (isLeapYear(sYears)) {

					interval += 1;

				}

			}

			interval *= 24;

			interval += eHours - sHours;

			interval *= 60;

			interval += eMinute - sMinute;

		} else if (cTrim(type).equals("S") || cTrim(type).equals("s")) {

			// Seconds extend the same chain with a final scale by 60 and the second-field
			// difference.
			interval = (eYears - sYears) * 365;

			interval += eDays - sDays;

			// 把闰年多出的天数加上，
			for (; sYears < eYears; sYears++) {

				if (isLeapYear(sYears)) {

					interval += 1;

				}

			}

			interval *= 24;

			interval += eHours - sHours;

			interval *= 60;

			interval += eMinute - sMinute;

			interval *= 60;

			interval += eSecond - sSecond;

		}

		// Undoes the earlier swap, so a start after the end yields a negative count.
		if (negative) {

			interval = -interval;

		}

		return interval;

	}

	/**
	 * 比较两个日期的大小。
	 * 
	 * @param sDate
	 *            前一个日期
	 * @param eDate
	 *            后一个日期
	 * @return int -100--错误；-1--前一日期小；0--相同；1--前一日期大
	 */
	private static int compareDate(Date sDate, Date eDate) {

		// -100 marks a null date; calInterval never reaches it because it checks for null first.
		int tInt = -100;

		if (sDate == null || eDate == null) {

			return tInt;

		}

		Calendar sC = Calendar.getInstance();

		sC.setTime(sDate);

		Calendar eC = Calendar.getInstance();

		eC.setTime(eDate);

		// Calendar.compareTo compares the millisecond instants and gives a negative, zero or
		// positive value.
		tInt = sC.compareTo(eC);

		return tInt;

	}

	/**
	 * 除去字符串首尾处的空格
	 * 
	 * @param tStr
	 *            处理的字符串。如果为null，则认为是空字符串。
	 * @return 处理后的字符串
	 */
	public static String cTrim(String tStr) {

		// A null type becomes "", so calInterval's equals checks never throw and fall through to
		// the zero result.
		String ttStr = "";

		if (tStr != null) {

			ttStr = tStr.trim();

		}

		return ttStr;

	}

	/**
	 * 是否是闰年
	 * 
	 * @param anYear
	 *            年
	 * @return true--是闰年；false--不是闰年
	 */
	private static boolean isLeapYear(int anYear) {

		// Gregorian rule: 2000 and 2024 are leap years, 1900 is not.
		return anYear % 400 == 0 || (anYear % 4 == 0 && anYear % 100 != 0);

	}

	public static boolean isDaytime() {
		// True from 09:00 through 22:59; the locale argument does not change the time zone, which
		// stays the default.
		int hourOfDay = Calendar.getInstance(Locale.CHINESE).get(
				Calendar.HOUR_OF_DAY);
		return hourOfDay > 8 && hourOfDay < 23;
	}

	/**
	 * Fields are read in the default time zone; e.g. a timestamp at 2021-03-01 10:15 yields
	 * "2021-02-28".
	 */
	public static String getMatchDate(long dateMillionSecond) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTimeInMillis(dateMillionSecond);
		String strDate = null;
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		// 当前时间判断
		int cur_hour = calendar.get(Calendar.HOUR_OF_DAY);
		int cur_min = calendar.get(Calendar.MINUTE);
		int offset = 0;
		// Before 11:00 the previous day, after 11:59 the same day, and inside the 11 o'clock hour
		// the minute decides.
		if (cur_hour < MATCH_DATE_DIVIDER_HOUR) {
			// 0:00 ~ 11:00表示前一天
			offset = -1;
		} else if (cur_hour > MATCH_DATE_DIVIDER_HOUR) {
			// 12:00 ~ 23:59表示当前天
			offset = 0;
		} else {
			// 分钟大于等于30表示当前天，小于30表示前一天
			offset = cur_min >= MATCH_DATE_DIVIDER_MIN ? 0 : -1;
		}
		// Calendar.add rolls across month and year ends, so 2021-01-01 09:00 becomes 2020-12-31;
		// fields are reread only after that roll-back.
		if (offset < 0) {
			// 负数，即为前一天
			calendar.add(Calendar.DATE, offset);
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
			day = calendar.get(Calendar.DATE);
		}

		// Pads one-digit months and days by hand, so March 5 becomes "2021-03-05".
		strDate = new StringBuilder().append(year).append("-")
				.append((month > 9) ? month : ("0" + month)).append("-")
				.append((day > 9) ? day : ("0" + day)).toString();

		return strDate;
	}

	/**
	 * Same 11:30 rule as the long overload, but the input is a "yyyy-MM-dd HH:mm:ss" string, and
	 * unparsable text yields "".
	 */
	public static String getMatchDate(String strDate) {
		try {
			String matchDate = null;
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
			Date date = dateFormat.parse(strDate);
			if (date != null) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				// 当前时间判断
				int cur_hour = calendar.get(Calendar.HOUR_OF_DAY);
				int cur_min = calendar.get(Calendar.MINUTE);
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DATE);
				int offset = 0;
				if (cur_hour < MATCH_DATE_DIVIDER_HOUR) {
					// 0:00 ~ 11:00表示前一天
					offset = -1;
				} else if (cur_hour > MATCH_DATE_DIVIDER_HOUR) {
					// 12:00 ~ 23:59表示当前天
					offset = 0;
				} else {
					// 分钟大于等于30表示当前天，小于30表示前一天
					offset = cur_min >= MATCH_DATE_DIVIDER_MIN ? 0 : -1;
				}
				if (offset != 0) {
					// 负数，即为前一天
					calendar.add(Calendar.DATE, offset);
				}
				// Fields are reread here unconditionally, whether or not the day was rolled back.
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH) + 1;
				day = calendar.get(Calendar.DATE);
				matchDate = new StringBuilder().append(year).append("-")
						.append((month > 9) ? month : ("0" + month)).append("-")
						.append((day > 9) ? day : ("0" + day)).toString();
			}
			return matchDate;
		} catch (ParseException e) {
			Log.d(DateUtils.class, e);
			return "";
		}
	}

	/**
	 * 将yyyy-MM-dd HH:mm:ss格式转为yyyy-MM-dd
	 */
	public static String getMatchDateSimple(String strDate) {
		try {
			// Drops the time with no 11:30 rule: "2021-03-01 10:15:00" gives "2021-03-01", where
			// getMatchDate gives "2021-02-28".
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
			Date date = dateFormat.parse(strDate);
			return getDayStringNoDot(date);
		} catch (ParseException e) {
			Log.d(DateUtils.class, e);
			return "";
		}
	}

	/**
	 * date格式：yyyy-MM-dd
	 */
	public static String getWeekWithDate(String date) {
		// Returns the input unchanged when it does not parse; otherwise the long weekday name,
		// matching DAY_NAMES.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINESE);
		Date mDate = null;
		try {
			mDate = dateFormat.parse(date);
		} catch (ParseException e) {
			Log.d(DateUtils.class, e);
		}
		if (null == mDate) {
			return date;
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(mDate);
			int week = calendar.get(Calendar.DAY_OF_WEEK);
			String strWeek = "";
			switch (week) {
			case Calendar.SUNDAY:
				strWeek = "星期日";
				break;
			case Calendar.MONDAY:
				strWeek = "星期一";
				break;
			case Calendar.TUESDAY:
				strWeek = "星期二";
				break;
			case Calendar.WEDNESDAY:
				strWeek = "星期三";
				break;
			case Calendar.THURSDAY:
				strWeek = "星期四";
				break;
			case Calendar.FRIDAY:
				strWeek = "星期五";
				break;
			case Calendar.SATURDAY:
				strWeek = "星期六";
				break;
			}
			return strWeek;
		}
	}

	/**
	 * 将日期转为字符串
	 * 
	 * @param date
	 *            日期
	 * @return yyyy.MM.dd
	 */
	public static String getDayString(Date date) {
		// Dotted form, e.g. "2021.03.05".
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd",
				Locale.CHINESE);
		return format.format(date);
	}

	/**
	 * 将日期转为字符串
	 * 
	 * @param date
	 *            日期
	 * @return yyyy-MM-dd
	 */
	public static String getDayStringNoDot(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINESE);
		return format.format(date);
	}

	/**
	 * Current device time as hours and minutes, e.g. "19:30".
	 */
	public static String getCurTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm",
				Locale.getDefault());
		return formatter.format(new Date());
	}

	public static int[] getDayInt(String dateString) {
		// Delegates with the "yyyy-MM-dd HH:mm" pattern.
		return getDayInt(dateString, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 将字符串转为日期数组; 顺序为year/month/day/hour/min
	 * 
	 * @param dateString
	 *            时间字符串
	 * @return [year,month,day,hour,min]
	 */
	public static int[] getDayInt(String dateString, String formatString) {
		// Null for empty input or a parse failure; otherwise five ints with a one-based month,
		// e.g. "2021-03-05 19:30" gives {2021, 3, 5, 19, 30}.
		int[] dateArray = null;
		Date date = null;
		if (!TextUtils.isEmpty(dateString)) {
			SimpleDateFormat format = null;
			try {
				format = new SimpleDateFormat(formatString, Locale.CHINESE);
				date = format.parse(dateString);
			} catch (ParseException e) {
				return dateArray;
			}
		}
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			dateArray = new int[] { calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH),
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE) };
		}
		return dateArray;
	}

	/**
	 * date格式：yyyyMMdd
	 */
	public static String getWeek(String date) {
		// Compact yyyyMMdd input, long weekday name; unparsable input comes back unchanged.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd",
				Locale.CHINESE);
		Date mDate = null;
		try {
			mDate = dateFormat.parse(date);
		} catch (ParseException e) {
			Log.d(DateUtils.class, e);
		}
		if (null == mDate) {
			return date;
		}
		return getWeekShort(mDate, 0);
	}

	/**
	 * date格式：yyyyMMdd
	 */
	public static String getWeekShortText(String date) {
		// Catching every Exception also covers a null argument, which then returns ""; other
		// unparsable text comes back unchanged.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd",
				Locale.CHINESE);
		Date mDate = null;
		try {
			mDate = format.parse(date);
		} catch (Exception e) {
			Log.d(DateUtils.class, e);
		}
		if (null == mDate) {
			return TextUtils.isEmpty(date) ? "" : date;
		}
		return getWeekShort(mDate, 1);
	}

	/**
	 * DAY_OF_WEEK runs 1 to 7, so the index runs 0 to 6; type 0 picks long names, any other value
	 * short ones.
	 */
	public static String getWeekShort(Date mDate, int type) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mDate);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		String strWeek = "";
		switch (type) {
		case 0:
			strWeek = DAY_NAMES[week - 1];
			break;
		default:
			strWeek = DAY_NAMES1[week - 1];
			break;
		}
		return strWeek;
	}

	/**
	 * date格式：yyyy-MM-dd
	 */
	public static String getWeek1(String date) {
		// Short weekday name for yyyy-MM-dd input; getWeekAndTime passes full date-time strings
		// here, which still parse because parsing stops after the date and ignores trailing text.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINESE);
		Date mDate = null;
		try {
			mDate = dateFormat.parse(date);
		} catch (ParseException e) {
			Log.d(DateUtils.class, e);
		}
		if (null == mDate) {
			return date;
		}
		return getWeekShort(mDate, 1);
	}

	/**
	 * 时间字符串转时间
	 * 
	 * @param matchTime
	 *            格式为yyyy-MM-dd HH:mm:ss
	 */
	public static Date parseStringToDate(String matchTime) {
		// Null on failure; the isLiveTime checks pass that null to calInterval, which then reports
		// 0 minutes.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		Date date = null;
		try {
			date = sdf.parse(matchTime);
		} catch (ParseException e) {
			Log.d(DateUtils.class, e);
		}
		return date;
	}

	/**
	 * 无时分秒 yyyy-MM-dd
	 */
	public static Date parseNoTimeStringToDate(String matchTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		Date date = null;
		try {
			date = sdf.parse(matchTime);
		} catch (ParseException e) {
			Log.d(DateUtils.class, e);
		}
		return date;
	}

	/**
	 * 时间字符串转时间
	 * 
	 * @param time
	 *            格式为MM-dd HH:mm
	 */
	public static Date parseShortStringToDate(String time) {
		// The pattern has no year, so SimpleDateFormat fills in 1970 for every parsed value.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm",
				Locale.getDefault());
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			Log.d(DateUtils.class, e);
		}
		return date;
	}

	/**
	 * 
	 * 将标准格式化时间转换为自定义月-日、时:分
	 * 
	 * @param dateStandard
	 *            标准的格式化时间
	 * @return 将月-日、时:分放在数组中 如果dateStandard为null ，返回null；
	 *         dateStandard非null但格式转换失败，返回null
	 * @see android.text.format.DateFormat#format(CharSequence, Date)
	 */
	public static String[] getDayString(String dateStandard) {
		// Two-element result: month-day and time of day, e.g. "03-05" and "19:30".
		String[] ss = null;
		try {
			if (dateStandard != null) {
				Date date = FORMAT_DATE_TIME.parse(dateStandard);
				ss = new String[2];
				ss[0] = DateFormat.format("MM-dd", date).toString();
				ss[1] = DateFormat.format("kk:mm", date).toString();
			}
		} catch (ParseException e) {
			Log.d(DateUtils.class, e);
		}
		return ss;
	}

	/* 用开赛时间获取已进行时间 */
	public static String getMatchDuringTime(Context context, int matchState,
			String startTime, long timestamp) {
		// The end time is the server timestamp when positive, else the device clock; start
		// 19:30:00 and end 20:05:40 gives "35'". A negative interval falls back to the state text.
		String date = null;
		Date dateEnd = new Date();
		Log.d(DateUtils.class, "server:" + timestamp + " local:"
				+ dateEnd.getTime());
		if (timestamp > 0) {
			dateEnd.setTime(timestamp);
		}
		try {
			// 开始时间
			Date dateStart = FORMAT_DATE_TIME.parse(startTime);
			int interval_minute = calInterval(dateStart, dateEnd,
					DateUtils.TYPE_MINUTE);
			if (interval_minute < 0) {
				// 数据为负 时间不对
				date = MatchState.getStateText(context, matchState);
			} else {
				date = interval_minute + "'";
			}
		} catch (ParseException e) {
			Log.d(DateUtils.class, e);
			date = MatchState.getStateText(context, matchState);
		}
		return date;
	}

	/* 用开赛时间\半场开赛时间 获取已进行时间 */
	public static String getMatchDuringTime(Context context, int matchState,
			String startTime, String halfTime, long timestamp) {
		return getMatchDuringTime(context, matchState, startTime, halfTime,
				timestamp, false);
	}

	/**
	 * First-half minutes count from startTime, second-half minutes from halfTime plus 45;
	 * isNeedStateText prefixes the state text to the label.
	 */
	public static String getMatchDuringTime(Context context, int matchState,
			String startTime, String halfTime, long timestamp,
			boolean isNeedStateText) {
		String date = null;
		Date dateEnd = new Date();
		Log.d(DateUtils.class, "server:" + timestamp + " local:"
				+ dateEnd.getTime());
		if (timestamp > 0) {
			dateEnd.setTime(timestamp);
		}
		try {
			switch (matchState) {
			case MatchState.FIRST_HALF:
				// 上半场开始时间
				Date dateStart = FORMAT_DATE_TIME.parse(startTime);
				int interval_minute = calInterval(dateStart, dateEnd,
						DateUtils.TYPE_MINUTE);
				// From 45 elapsed minutes on, the over45 resource string replaces the number.
				if (interval_minute >= 45) {
					date = (isNeedStateText ? MatchState.getStateText(context,
							matchState) : "")
							+ context.getResources().getString(R.string.over45);
				} else if (interval_minute < 0) {
					// 数据为负 时间不对
					date = isNeedStateText ? MatchState.getStateText(context,
							matchState) : "";
				} else {
					date = (isNeedStateText ? MatchState.getStateText(context,
							matchState) : "")
							+ interval_minute + "'";
				}
				break;
			case MatchState.HALF_TIME:
				date = context.getResources().getString(R.string.half_time);
				break;
			case MatchState.SECOND_HALF:
				// 下半场开始时间
				Date dateStart2 = FORMAT_DATE_TIME.parse(halfTime);
				// Reuses the variable declared in the first-half case, legal because every case
				// shares the switch block scope.
				interval_minute = calInterval(dateStart2, dateEnd,
						DateUtils.TYPE_MINUTE);
				if (interval_minute >= 45) {
					date = (isNeedStateText ? MatchState.getStateText(context,
							matchState) : "")
							+ context.getResources().getString(R.string.over90);
				} else if (interval_minute < 0) {
					// 数据为负 时间不对
					date = isNeedStateText ? MatchState.getStateText(context,
							matchState) : "";
				} else {
					// Twenty minutes after halfTime shows "65'".
					date = (isNeedStateText ? MatchState.getStateText(context,
							matchState) : "")
							+ (interval_minute + 45) + "'";
				}
				break;
			case MatchState.PLUS:
				// No time is computed for added time; the label is fixed.
				date = isNeedStateText ? context.getResources().getString(
						R.string.over90) : "90+";
				break;
			default:
				date = isNeedStateText ? MatchState.getStateText(context,
						matchState) : "";
				break;
			}
		} catch (ParseException e) {
			// An unparsable start or half time yields the state text or "", as the flag asks.
			Log.d(DateUtils.class, e);
			date = isNeedStateText ? MatchState.getStateText(context,
					matchState) : "";
		}
		return date;
	}

	/* 获取两个MM-dd HH:mm格式时间之间的毫秒差（绝对值） */
	public static long getInterval(String date1, String date2) {
		// Both values parse into 1970, so "03-01 19:00" and "03-01 20:30" give 5,400,000 ms.
		Date dateFront = parseShortStringToDate(date1);
		Date dateRear = parseShortStringToDate(date2);
		return Math.abs(dateFront.getTime() - dateRear.getTime());
	}

	/**
	 * 将标准格式化时间转换为自定义 今天/明天、周几 时:分
	 * 
	 * @param dateStandard
	 *            标准的格式化时间
	 * @return 如果dateStandard为null ，返回null；
	 */
	public static String getWeekAndTime(String dateStandard) {
		// "今天" and "明天" come from comparing yyyy-MM-dd strings of now and now plus 24 hours; other
		// days get getWeek1's short weekday, e.g. "明天19:30".
		String s = null;
		try {
			if (dateStandard != null) {
				Date now = new Date();
				Date date = FORMAT_DATE_TIME.parse(dateStandard);
				String nowDay = DateFormat.format("yyyy-MM-dd", now).toString();
				String dateDay = DateFormat.format("yyyy-MM-dd", date)
						.toString();
				String week = "";
				if (nowDay.equals(dateDay)) {
					week = "今天";
				} else {
					Date tomorrow = new Date(now.getTime() + 24 * 3600 * 1000);
					String tomorrowDay = DateFormat.format("yyyy-MM-dd", tomorrow)
							.toString();
					if (tomorrowDay.equals(dateDay)) {
						week = "明天";
					} else {
						week = getWeek1(dateStandard);
					}
				}
				String time = DateFormat.format("kk:mm", date).toString();
				s = week + time;
			}
		} catch (ParseException e) {
			Log.d(DateUtils.class, e);
		}
		return s;
	}

	/**
	 * Any exception, including a bad pattern, yields null.
	 */
	public static Date parse(String time, String format) {
		Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format,
					Locale.getDefault());
			date = sdf.parse(time);
		} catch (Exception e) {
		}
		return date;
	}

	/**
	 * Null for any formatting failure, including a null date.
	 */
	public static String format(Date time, String format) {
		String s = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format,
					Locale.getDefault());
			s = sdf.format(time);
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * 转换日期格式。
	 */
	public static String format(String time, String oldFormat, String newFormat) {
		// Null when either the parse or the format step fails.
		Date date = parse(time, oldFormat);
		return format(date, newFormat);
	}

	/**
	 * 将标准格式化时间转换为自定义月-日 时:分
	 * 
	 * @param dateStandard
	 *            标准的格式化时间
	 * @return 如果dateStandard为null ，返回"--"；格式转换失败，返回null
	 */
	public static String getMounthDayTime(String dateStandard) {
		// "--" for null input, null when parsing fails.
		String s = "--";
		try {
			if (dateStandard != null) {
				Date date = FORMAT_DATE_TIME.parse(dateStandard);
				SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
				s = format.format(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			s = null;
		}
		return s;
	}

	/**
	 * 判断是否是开赛时间 开赛时间前10分钟或者开赛两小时之内
	 */
	public static boolean isLiveTime(String matchTime) {
		// min is minutes from kickoff to now and is negative before kickoff; the window is
		// exclusive, so 9 minutes before kickoff is live and 10 before is not.
		Date dateMatchTime = DateUtils.parseStringToDate(matchTime);
		Date dateLocal = new Date(GameLiveHelper.getCurrentTime());
		// 本地时间和开赛时间间隔
		int min = DateUtils.calInterval(dateMatchTime, dateLocal,
				DateUtils.TYPE_MINUTE);
		Log.d(DateUtils.class, "开赛时间与本地时间间隔" + min + "分钟");
		return -10 < min && 120 > min;
	}
	
	/**
	 * 判断是否是开赛时间 开赛时间前10分钟
	 */
	public static boolean isLiveTimeStart(String matchTime) {
		Date dateMatchTime = DateUtils.parseStringToDate(matchTime);
		Date dateLocal = new Date(GameLiveHelper.getCurrentTime());
		// 本地时间和开赛时间间隔
		int min = DateUtils.calInterval(dateMatchTime, dateLocal,
				DateUtils.TYPE_MINUTE);
		Log.d(DateUtils.class, "开赛时间与本地时间间隔" + min + "分钟");
		// True from 9 minutes before kickoff onward, with no upper bound.
		return -10 < min;
	}

	/**
	 * 判断是否已超过开赛两小时
	 */
	public static boolean isLiveTimeEnd(String matchTime) {
		Date dateMatchTime = DateUtils.parseStringToDate(matchTime);
		Date dateLocal = new Date(GameLiveHelper.getCurrentTime());
		// 本地时间和开赛时间间隔
		int min = DateUtils.calInterval(dateMatchTime, dateLocal,
				DateUtils.TYPE_MINUTE);
		Log.d(DateUtils.class, "开赛时间与本地时间间隔" + min + "分钟");
		// True only beyond 120 minutes; exactly 120 satisfies neither this nor isLiveTime.
		return 120 < min;
	}

	/**
	 * 从FORMAT_DATE_TIME格式转化为SimpleDateFormat(format)格式
	 */
	public static String formatStandardString(String dateStandard, String format) {
		String s = null;
		try {
			// "" when either argument is null, null when the standard string fails to parse.
			if (dateStandard != null && format != null) {
				Date date = FORMAT_DATE_TIME.parse(dateStandard);
				SimpleDateFormat newFormat = new SimpleDateFormat(format);
				s = newFormat.format(date);
			} else {
				s = "";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 从yyyy-MM-dd格式转化为SimpleDateFormat(format)格式
	 */
	public static String formatDateOnlyString(String dateStandard, String format) {
		String s = null;
		try {
			if (dateStandard != null && format != null) {
				// Same null and failure results as formatStandardString, but the input is
				// date-only.
				Date date = FORMAT_DATE_ONLY.parse(dateStandard);
				SimpleDateFormat newFormat = new SimpleDateFormat(format);
				s = newFormat.format(date);
			} else {
				s = "";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 从时间戳秒转化为SimpleDateFormat(format)格式
	 */
	public static String formatTimestampString(long timestamp, String format) {
		// The timestamp is in seconds and is scaled to milliseconds; Timestamp is a Date subclass,
		// so SimpleDateFormat accepts it. Non-positive values or an empty pattern give "".
		if (timestamp > 0 && !TextUtils.isEmpty(format)) {
			java.sql.Timestamp time = new Timestamp(timestamp * 1000);
			SimpleDateFormat newFormat = new SimpleDateFormat(format);
			return newFormat.format(time);
		}
		return "";
	}

	/**
	 * 获取当前日期，格式为：yyyy-MM-dd
	 */
	public static String getCurDateStr() {
		// Today's device date as yyyy-MM-dd.
		return getDayStringNoDot(new Date(System.currentTimeMillis()));
	}
}
