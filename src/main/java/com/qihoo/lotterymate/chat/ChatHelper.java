/*
 * Keeps a process-wide cache of chat user names and icons keyed by qid. Every cache method locks
 * on the class, and lookups of unknown users return empty strings. isClosed checks whether a
 * "yyyy-MM-dd HH:mm:ss" time is more than two days before the current time from GameLiveHelper.
 */
package com.qihoo.lotterymate.chat;

import android.text.TextUtils;

import com.qihoo.lotterymate.match.GameLiveHelper;
import com.qihoo.lotterymate.utils.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天管理。
 */
public final class ChatHelper {

  private static final Map<String, User> sUserMap = new HashMap<String, User>();

  private ChatHelper() {
  }

  public static synchronized void clearUsers() {
    sUserMap.clear();
  }

  public static synchronized void setUser(final String qid,
      final String name, final String icon) {
    // All three values must be non-empty, otherwise the call is ignored and any earlier entry for
    // the qid stays.
    if (TextUtils.isEmpty(qid) || TextUtils.isEmpty(name)
        || TextUtils.isEmpty(icon)) {
      return;
    }
    sUserMap.put(qid, new User(name, icon));
  }

  public static synchronized String getUserName(final String qid) {
    User user = sUserMap.get(qid);
    return user != null && !TextUtils.isEmpty(user.name) ? user.name : "";
  }

  public static synchronized String getUserIcon(final String qid) {
    User user = sUserMap.get(qid);
    return user != null && !TextUtils.isEmpty(user.icon) ? user.icon : "";
  }

  /**
   * 指定时间距今，是否满两天。
   */
  public static boolean isClosed(final String time) {
    boolean closed = true;
    if (!TextUtils.isEmpty(time)) {
      long now = GameLiveHelper.getCurrentTime();
      Date date = DateUtils.parse(time, "yyyy-MM-dd HH:mm:ss");
      // 2*24*60*60*1000 is 172,800,000 ms, which fits in an int. An empty or unparseable time
      // stays closed.
      if (date != null && (now - date.getTime() <= 2 * 24 * 60 * 60 * 1000)) {
        closed = false;
      }
    }
    return closed;
  }

  private static class User {

    /** 用户名称 */
    public String name;
    /** 用户头像 */
    public String icon;

    public User(String name, String icon) {
      this.name = name;
      this.icon = icon;
    }
  }
}
