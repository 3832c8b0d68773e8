/*
 * Keeps the live-match push switches and a quiet-mode flag in a dedicated SharedPreferences file,
 * accessed through one lazily built helper. The match switch acts as a master switch in
 * PushSettings.getLiveMessageProvider. The four finer switches decide which filtered types that
 * provider gets. All match switches default to true, while quiet mode defaults to false.
 */
package com.qihoo.lotterymate.push;

import android.content.SharedPreferences;

import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.sharedPref.SharedPreferencesHelper;

public class LiveSharedPrefrence {
    private static final String SETTINGS_PUSH_MATCH = "settings.push.match";
    private static final String SETTINGS_PUSH_MATCH_30BF = "settings.push.match.30bf";
    private static final String SETTINGS_PUSH_MATCH_START = "settings.push.match.start";
    private static final String SETTINGS_PUSH_MATCH_GOAL = "settings.push.match.goal";
    private static final String SETTINGS_PUSH_MATCH_END = "settings.push.match.end";
    private static final String SETTINGS_PUSH_MODE = "settings.push.mode";
    private static final String NAME = "com.qihoo.lotterymate.live";
    private static SharedPreferencesHelper sHelper;

    /**
     * The helper is created on first use from App.getContext, so the application context must
     * exist before any setting is read or written.
     */
    private static SharedPreferencesHelper getHelper() {
        if (sHelper == null) {
            SharedPreferences sp = SharedPreferencesHelper.createSharedPreferences(App.getContext(), NAME);
            sHelper = new SharedPreferencesHelper(sp);
        }
        return sHelper;
    }

    //屏蔽模式
    public static void setPushMode(boolean isQuietMode) {
        getHelper().setBoolean(SETTINGS_PUSH_MODE, isQuietMode);
    }
    public static boolean isQuietMode() {
        return getHelper().getBoolean(SETTINGS_PUSH_MODE, false);
    }

    //比赛推送开关
    public static void setPushMatch(boolean pushMatch) {
        getHelper().setBoolean(SETTINGS_PUSH_MATCH, pushMatch);
    }
    /**
     * When this returns false, getLiveMessageProvider returns null and never consults the four
     * finer switches below.
     */
    public static boolean isPushMatch() {
        return getHelper().getBoolean(SETTINGS_PUSH_MATCH, true);
    }
    //开赛30分钟Bf推送开关
    public static void setPushMatch30BF(boolean pushMatch30BF) {
        getHelper().setBoolean(SETTINGS_PUSH_MATCH_30BF, pushMatch30BF);
    }
    /**
     * Each of these finer switches, when true, adds one filtered type to the live provider in
     * getLiveMessageProvider.
     */
    public static boolean isPushMatch30BF() {
        return getHelper().getBoolean(SETTINGS_PUSH_MATCH_30BF, true);
    }
    //开场推送开关
    public static void setPushMatchStart(boolean pushMatchStart) {
        getHelper().setBoolean(SETTINGS_PUSH_MATCH_START, pushMatchStart);
    }
    public static boolean isPushMatchStart() {
        return getHelper().getBoolean(SETTINGS_PUSH_MATCH_START, true);
    }
    //进球推送开关
    public static void setPushMatchGoal(boolean pushMatchGoal) {
        getHelper().setBoolean(SETTINGS_PUSH_MATCH_GOAL, pushMatchGoal);
    }
    public static boolean isPushMatchGoal() {
        return getHelper().getBoolean(SETTINGS_PUSH_MATCH_GOAL, true);
    }
    //完场推送开关
    public static void setPushMatchEnd(boolean pushMatchEnd) {
        getHelper().setBoolean(SETTINGS_PUSH_MATCH_END, pushMatchEnd);
    }
    public static boolean isPushMatchEnd() {
        return getHelper().getBoolean(SETTINGS_PUSH_MATCH_END, true);
    }
}
