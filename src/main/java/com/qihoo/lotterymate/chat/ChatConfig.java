/*
 * Static settings for the chat connection and the current user. The host and port depend on the
 * debug switch. The qid, name and icon come from the user session and are empty strings when
 * nobody is logged in. time4View formats a message time relative to a given current year and day
 * of year.
 */
package com.qihoo.lotterymate.chat;

import android.text.TextUtils;

import com.qihoo.lotterymate.api.DebugSwitch;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.utils.DateUtils;

import java.util.Calendar;

/**
 * 聊天室参数。
 */
public final class ChatConfig {

  private ChatConfig() {
  }

  public static String getHost() {
    return DebugSwitch.IS_DEBUG ? "10.16.59.50" : "im.service.example";
  }

  public static int getPort() {
    return DebugSwitch.IS_DEBUG ? 7272 : 80;
  }

  public static String getQid() {
    return UserSessionManager.isUserLoggedIn()
        ? UserSessionManager.getInstance().getQID() : "";
  }

  public static String getUserName() {
    return UserSessionManager.isUserLoggedIn()
        ? UserSessionManager.getInstance().getCurAccount().getUserName() : "";
  }

  public static String getUserIcon() {
    String iconUrl = "";
    if (UserSessionManager.isUserLoggedIn()) {
      iconUrl = UserSessionManager.getInstance().getCurAccount().getAvatorUrl();
      // An avatar that is empty or the literal text "null" gives an empty icon. Otherwise the icon
      // cached in ChatHelper for this qid replaces the account avatar when the cache has one.
      if (!TextUtils.isEmpty(iconUrl) && !"null".equalsIgnoreCase(iconUrl)) {
        String qid = getQid();
        String url = ChatHelper.getUserIcon(qid);
        if (!TextUtils.isEmpty(url)) {
          iconUrl = url;
        }
      } else {
        iconUrl = "";
      }
    }
    return iconUrl;
  }

  /**
   * 取得时间的格式字符串。
   */
  public static String time4View(int nowYear, int nowDay, Calendar time) {
    // A null time yields null rather than a string.
    if (time == null) {
      return null;
    }

    int year = time.get(Calendar.YEAR);
    int day = time.get(Calendar.DAY_OF_YEAR);

    // The same year and day gives "HH:mm", and the previous day adds the 昨天 prefix. Across a new
    // year the previous day has a different year, so it gets the full-year format.
    if (nowYear == year) {
      if (nowDay == day) {
        //24小时制
        return DateUtils
            .formatTimestampString(time.getTimeInMillis() / 1000, "HH:mm");
      } else if (nowDay - day == 1) {
        return "昨天" + DateUtils.formatTimestampString(
            time.getTimeInMillis() / 1000, "HH:mm");
      } else {
        return DateUtils.formatTimestampString(time.getTimeInMillis() / 1000,
            "MM月dd日 HH:mm");
      }
    }

    return DateUtils.formatTimestampString(time.getTimeInMillis() / 1000,
        "yyyy年MM月dd日 HH:mm");
  }
}
