/*
 * Keeps app-wide settings and cached values in one SharedPreferences store and exposes them only
 * through static getters and setters that all go through the lazily created helper. Flags, strings
 * and integers are written under fixed keys, and each getter supplies its own default when nothing
 * is stored yet. Splash advert, quiz and pop configuration objects are stored as fastjson strings,
 * with an empty string standing for no object, and the location goes through the helper's
 * serializable support. A random code from 1 to 100 is generated on first read and then persisted
 * so later reads return the same number.
 */
package com.qihoo.lotterymate.sharedPref;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.activity.setting.SettingActivity;
import com.qihoo.lotterymate.model.AppConfigModel;
import com.qihoo.lotterymate.model.AppLocation;

import java.util.Random;

/**
 * App基础信息 ShardPref操作类
 */
public class AppSharedPrefrence {

    /**
     * Shared by every accessor in this class; stays null until the first call to getHelper creates
     * it.
     */
    private static SharedPreferencesHelper sHelper;
    /**
     * Name of the preferences store, which keeps these values apart from the database store in the
     * sibling class.
     */
    private static final String NAME = "com.qihoo.lotterymate.app";

    /**
     * The key strings are what sits on disk, so editing any of them would leave values saved under
     * the old text unread, even where the constant's name and its text differ.
     */
    private static final String SETTINGS_DISPLAY_TEXTSIZE = "settings.display.textsize";
    private static final String SETTINGS_DISPLAY_NOPIC = "settings.display.nopic";
    private static final String SETTINGS_PUSH_SOCIAL_PRAISE = "settings.push.social.praise";
    private static final String SETTINGS_PUSH_SOCIAL_AT = "settings.push.social.at";
    private static final String SETTINGS_PUSH_SOCAIL_REPLY = "settings.push.social.replay";
    private static final String SETTINGS_PUSH_TEAM_MSG = "settings.push.team.msg";

    private static final String SETTINGS_SPLASH_IMAGE = "settings.splash.image";
    private static final String SETTINGS_DEVICEID = "settings.deviceid";
    private static final String SETTINGS_DEVICE_M2 = "settings.device_m2";
    private static final String SETTINGS_IS_FIRST_INSTALL = "settings.install.isfirstinstall";
    private static final String SETTINGS_IS_SHOW_GUIDE = "settings.install.isshowguide";
    private static final String SETTINGS_VERSION_LOCAL = "settings.version.local";
    private static final String SETTINGS_SPLASH_ADVERTISE_JSON = "settings.splash_advertis.json";
    private static final String SETTINGS_SPLASH_QUIZ_JSON = "settings.splash_quiz.json";
    private static final String SETTINGS_SPLASH_POP_JSON = "settings.splash_pop.json";

    private static final String KEY_FIND_ACCOUNT_INFO = "find_account_info";
    private static final String APP_RANDOM_CODE = "app.random.code";

    private static final String KEY_NEED_REFRESH_MAINPAGE="need_refresh_mainpage";

    private static final String SETTINGS_TEAM_MEMBER_REMIND_SHOW = "settings.team_member_remind_show";
    private static final String SETTINGS_TEAM_MATCH_REMIND_SHOW = "settings.team_match_remind_show";
    private static final String SETTINGS_TEAM_POST_REMIND_SHOW = "settings.team_post_remind_show";
    private static final String KEY_APP_LOCATION="app.location";
	private static final String KEY_ASSETS_DATABASE_MANAGER_VERSION = "assets.database.manager.version";;
    /**
     * Builds the helper on the first call using the application context from App.getContext(), so
     * that context must be available before any setting is read or written. Later calls reuse the
     * same instance.
     */
    private static SharedPreferencesHelper getHelper() {
        if (null == sHelper) {
            SharedPreferences sp = SharedPreferencesHelper.createSharedPreferences(App.getContext(),
                    NAME);
            sHelper = new SharedPreferencesHelper(sp);
        }
        return sHelper;
    }

    /**
     * 帖子显示字体大小  -- 对应手机端逻辑
     * @param textsize
     */
    public static void setDisplayTextSize(SettingActivity.AppTextSize textsize) {
        // A null size is ignored, so the previously saved size stays in effect.
        if (textsize != null) {
            getHelper().setString(SETTINGS_DISPLAY_TEXTSIZE, textsize.toString());
        }
    }

    public static SettingActivity.AppTextSize getDisplayTextSize() {
        // The enum is stored by its toString text and matched back by comparing against each
        // value's toString. A missing key yields MIDDLE's text, and text that matches no value
        // also falls through to MIDDLE.
        String text = getHelper().getString(SETTINGS_DISPLAY_TEXTSIZE,
                SettingActivity.AppTextSize.MIDDLE.toString());
        SettingActivity.AppTextSize[] array = SettingActivity.AppTextSize.values();
        for (SettingActivity.AppTextSize temp : array) {
            if (text.equals(temp.toString())) {
                return temp;
            }
        }
        return SettingActivity.AppTextSize.MIDDLE;
    }

    public static void setDisplayNopic(boolean isPush) {
        getHelper().setBoolean(SETTINGS_DISPLAY_NOPIC, isPush);
    }

    public static boolean isDisplayNopic() {
        // Defaults to true when the user has never changed this setting.
        return getHelper().getBoolean(SETTINGS_DISPLAY_NOPIC, true);
    }

    /**
     * Each of the push toggles below defaults to true, so notifications are on until explicitly
     * switched off.
     */
    public static void setPushSocialPraise(boolean isPush) {
        getHelper().setBoolean(SETTINGS_PUSH_SOCIAL_PRAISE, isPush);
    }

    public static boolean isPushSocialPraise() {
        return getHelper().getBoolean(SETTINGS_PUSH_SOCIAL_PRAISE, true);
    }

    public static void setPushSocialAt(boolean isPush) {
        getHelper().setBoolean(SETTINGS_PUSH_SOCIAL_AT, isPush);
    }

    public static boolean isPushSocialAt() {
        return getHelper().getBoolean(SETTINGS_PUSH_SOCIAL_AT, true);
    }

    public static void setPushSocialReply(boolean isPush) {
        getHelper().setBoolean(SETTINGS_PUSH_SOCAIL_REPLY, isPush);
    }

    public static boolean isPushSocialReply() {
        return getHelper().getBoolean(SETTINGS_PUSH_SOCAIL_REPLY, true);
    }

    public static String getDeviceID() {
        // Returns an empty string, not null, before any device ID has been saved.
        return getHelper().getString(SETTINGS_DEVICEID, "");
    }

    public static void setDeviceM2(String devID) {
        // Null or empty IDs are skipped, so a blank value can never overwrite an ID that was
        // already stored.
        if (null != devID && !"".equals(devID)) {
            getHelper().setString(SETTINGS_DEVICE_M2, devID);
        }
    }

    public static String getDeviceM2() {
        return getHelper().getString(SETTINGS_DEVICE_M2, "");
    }

    public static void setDeviceID(String devID) {
        if (null != devID && !"".equals(devID)) {
            getHelper().setString(SETTINGS_DEVICEID, devID);
        }
    }

    public static void setSplashImage(String imgUrl) {
        // Empty or null URLs are ignored and the last stored image stays.
        if (!TextUtils.isEmpty(imgUrl)) {
            getHelper().setString(SETTINGS_SPLASH_IMAGE, imgUrl);
        }
    }

    public static String getSplashImage() {
        return getHelper().getString(SETTINGS_SPLASH_IMAGE, "");
    }

    public static void setIsFirstInstall(boolean isFirst) {
        getHelper().setBoolean(SETTINGS_IS_FIRST_INSTALL, isFirst);
    }

    public static boolean isFristInstall() {
        // Reads true until something calls setIsFirstInstall(false).
        return getHelper().getBoolean(SETTINGS_IS_FIRST_INSTALL, true);
    }

    /**
     * 是否已经显示过引导界面
     *
     * @param isShowGuide
     */
    public static void setIsShowGuide(boolean isShowGuide) {
        getHelper().setBoolean(SETTINGS_IS_SHOW_GUIDE, isShowGuide);
    }

    public static boolean isShowGuide() {
        // Unlike most flags here, this one defaults to false, meaning the guide has not been shown
        // yet.
        return getHelper().getBoolean(SETTINGS_IS_SHOW_GUIDE, false);
    }

    public static void saveVersionLocal(int versionCode) {
        getHelper().setInteger(SETTINGS_VERSION_LOCAL, versionCode);
    }

    public static int getVersionLocal() {
        // Returns 0 when no version code has ever been saved.
        return getHelper().getInteger(SETTINGS_VERSION_LOCAL, 0);
    }

    public static void setSplashAdvertiseJson(AppConfigModel.BootAdConf adConf) {
        // Storing an empty string for null acts as a clear, because getSplashAdvertise turns an
        // empty string back into null.
        if (adConf == null) {
            getHelper().setString(SETTINGS_SPLASH_ADVERTISE_JSON, "");
        } else {
            String JsonString = JSON.toJSONString(adConf);
            getHelper().setString(SETTINGS_SPLASH_ADVERTISE_JSON, JsonString);
        }
    }

    /**
     * 获取开机启动屏幕的广告信息
     * @return
     */
    public static AppConfigModel.BootAdConf getSplashAdvertise() {
        String json = getHelper().getString(SETTINGS_SPLASH_ADVERTISE_JSON, "");
        // An empty stored string, whether never set or cleared with null, yields null instead of
        // being parsed.
        return TextUtils.isEmpty(json) ? null :
                JSON.parseObject(json, AppConfigModel.BootAdConf.class);
    }

    /**
     * 设置答题标记
     * @param quizConf
     */
    public static void setSplashQuizJson(AppConfigModel.QuizConf quizConf) {
        // Same convention as the advert config: null is saved as an empty string, which
        // getQuizConf reads back as null.
        if (quizConf == null) {
            getHelper().setString(SETTINGS_SPLASH_QUIZ_JSON, "");
        } else {
            String JsonString = JSON.toJSONString(quizConf);
            getHelper().setString(SETTINGS_SPLASH_QUIZ_JSON, JsonString);
        }
    }

    public static AppConfigModel.QuizConf getQuizConf() {
        String json = getHelper().getString(SETTINGS_SPLASH_QUIZ_JSON, "");
        return TextUtils.isEmpty(json) ? null :
                JSON.parseObject(json, AppConfigModel.QuizConf.class);
    }

    public static void setSplashPopJson(AppConfigModel.PopConf popConf) {
        // Null clears the stored pop config, and getSplashPop then returns null.
        if (popConf == null) {
            getHelper().setString(SETTINGS_SPLASH_POP_JSON, "");
        } else {
            String JsonString = JSON.toJSONString(popConf);
            getHelper().setString(SETTINGS_SPLASH_POP_JSON, JsonString);
        }
    }

    public static AppConfigModel.PopConf getSplashPop() {
        String json = getHelper().getString(SETTINGS_SPLASH_POP_JSON, "");
        return TextUtils.isEmpty(json) ? null :
                JSON.parseObject(json, AppConfigModel.PopConf.class);
    }

    public static void saveFindAccountInfo(String info) {
        // Only null is skipped; an empty string is still written and replaces any earlier info.
        if (info != null) getHelper().setString(KEY_FIND_ACCOUNT_INFO, info);
    }

    public static String getFindAccountInfo() {
        return getHelper().getString(KEY_FIND_ACCOUNT_INFO, "");
    }

    /**
     * 获取一个随机数(1-100)，首次生成后存储到本地
     *
     * @return
     */
    public static int getAppRandomCode() {
        // A stored value of 0 or less, including the 0 default when the key is absent, means no
        // code has been generated yet.
        int code = getHelper().getInteger(APP_RANDOM_CODE, 0);
        if (code <= 0) {
            // nextInt(100) gives 0 to 99 and the +1 shifts this to 1 to 100; for example a draw of
            // 41 yields 42, which is saved and returned on every later call.
            int rand = new Random().nextInt(100) + 1;
            code = rand;
            setAppRandomCode(rand);
        }
        return code;
    }


    public static void setAppRandomCode(int code) {
        getHelper().setInteger(APP_RANDOM_CODE, code);
    }



    public static void setTeamMemberRemindShow(boolean show) {
        getHelper().setBoolean(SETTINGS_TEAM_MEMBER_REMIND_SHOW, show);
    }

    public static Boolean isTeamMemberRemindShow() {
        // Returns a boxed Boolean that defaults to true; the match and post reminder flags below
        // default to true as well.
        return getHelper().getBoolean(SETTINGS_TEAM_MEMBER_REMIND_SHOW, true);
    }

    public static void setMatchRemindShow(boolean show) {
        getHelper().setBoolean(SETTINGS_TEAM_MATCH_REMIND_SHOW, show);
    }

    public static boolean isMatchRemindShow() {
        return getHelper().getBoolean(SETTINGS_TEAM_MATCH_REMIND_SHOW, true);
    }

    public static void setPostRemindShow(boolean show) {
        getHelper().setBoolean(SETTINGS_TEAM_POST_REMIND_SHOW, show);
    }

    public static boolean isPostRemindShow() {
        return getHelper().getBoolean(SETTINGS_TEAM_POST_REMIND_SHOW, true);
    }

    /**
     * 设置团队消息推送开关
     * @param isPush
     */
    public static void setPushTeamMsg(boolean isPush) {
        getHelper().setBoolean(SETTINGS_PUSH_TEAM_MSG, isPush);
    }

    public static boolean isPushTeamMsg() {
        return getHelper().getBoolean(SETTINGS_PUSH_TEAM_MSG, true);
    }


    public static boolean isNeedRefresh(){

        // Defaults to false, so the main page is refreshed only after setNeedRefresh(true) has
        // been called.
        return getHelper().getBoolean(KEY_NEED_REFRESH_MAINPAGE, false);
    }

    public static void setNeedRefresh(boolean needFresh) {
        getHelper().setBoolean(KEY_NEED_REFRESH_MAINPAGE, needFresh);
    }

    public static void setAppLocation(AppLocation location){
        // The location goes through the helper's serializable storage rather than a JSON string
        // like the splash configs.
        getHelper().setSerializable(KEY_APP_LOCATION,location);
    }

    public static AppLocation getAppLocation(){
      // The stored object is cast to AppLocation, and null is returned when nothing has been
      // saved.
      return   (AppLocation) getHelper().getSerializable(KEY_APP_LOCATION,null);
    }

    public static String getAssetsDatabaseManagerVersion(){
        return getHelper().getString(KEY_ASSETS_DATABASE_MANAGER_VERSION, "");
    }
	public static void setAssetsDatabaseManagerVersion(String versionName){
		// Empty or null version names are ignored, so the last saved version is kept.
		if(!TextUtils.isEmpty(versionName)){
			getHelper().setString(KEY_ASSETS_DATABASE_MANAGER_VERSION, versionName);
		}
	}
}
