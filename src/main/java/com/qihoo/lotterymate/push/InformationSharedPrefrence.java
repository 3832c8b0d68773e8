/*
 * Keeps four boolean switches for information-related push notifications in their own
 * SharedPreferences file, each read and written through one lazily created helper. Every getter
 * defaults to true, so a switch is on until it is turned off. PushSettings consults
 * isPushInformation when deciding whether to create an InformationProvider.
 */
package com.qihoo.lotterymate.push;

import android.content.SharedPreferences;

import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.sharedPref.SharedPreferencesHelper;

public class InformationSharedPrefrence {
    private static final String SETTINGS_PUSH_RESERVE = "settings.push.reserve";
    private static final String SETTINGS_PUSH_INFORMATION = "settings.push.information";
    private static final String SETTINGS_PUSH_SPECIAL = "settings.push.special";
    private static final String SETTINGS_PUSH_MORNING_REPORT = "settings.push.morningreport";
    private static final String NAME = "com.qihoo.lotterymate.information";
    private static SharedPreferencesHelper sHelper;
    /**
     * The helper is built on the first call from App.getContext and reused afterwards, so all
     * setters and getters share the one preferences file named NAME.
     */
    private static SharedPreferencesHelper getHelper() {
        if (sHelper == null) {
            SharedPreferences sp = SharedPreferencesHelper.createSharedPreferences(App.getContext(), NAME);
            sHelper = new SharedPreferencesHelper(sp);
        }
        return sHelper;
    }

    //晨报
    public static void setPushMorningReport(boolean pushMorningReport) {
        getHelper().setBoolean(SETTINGS_PUSH_MORNING_REPORT, pushMorningReport);
    }
    public static boolean isPushMorningReport() {
        return getHelper().getBoolean(SETTINGS_PUSH_MORNING_REPORT, true);
    }
    //专家爆料
    public static void setPushSpecial(boolean pushSpecial) {
        getHelper().setBoolean(SETTINGS_PUSH_SPECIAL, pushSpecial);
    }
    public static boolean isPushSpecial() {
        return getHelper().getBoolean(SETTINGS_PUSH_SPECIAL, true);
    }
    //推荐预约
    public static void setPushReserve(boolean pushReserve) {
        getHelper().setBoolean(SETTINGS_PUSH_RESERVE, pushReserve);
    }
    public static boolean isPushReserve() {
        return getHelper().getBoolean(SETTINGS_PUSH_RESERVE, true);
    }
    //资讯通知
    public static void setPushInformation(boolean pushInformation) {
        getHelper().setBoolean(SETTINGS_PUSH_INFORMATION, pushInformation);
    }
    /**
     * A false value here makes PushSettings.getInformationProvider return null, so no provider is
     * created for the information push type.
     */
    public static boolean isPushInformation() {
        return getHelper().getBoolean(SETTINGS_PUSH_INFORMATION, true);
    }
}
