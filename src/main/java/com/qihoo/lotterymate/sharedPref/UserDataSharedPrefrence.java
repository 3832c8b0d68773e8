/*
 * Keeps the signed-in user's data in one preferences file whose name is in
 * SharedPreferencesHelper's IGNORE_LIST, so clearAllData leaves it untouched. All accessors go
 * through a static helper that is created on first use. The login account is saved as JSON
 * encrypted with DesUtil and is read back by decrypting it and parsing selected fields. Saved
 * login details (user name, password hash and password length) are written only together and only
 * when the length is between 6 and 20. Turning the save switch off clears them.
 */
package com.qihoo.lotterymate.sharedPref;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.model.user.UserAccount;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.DesUtil;
import com.qihoo.lotterymate.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 存userdata中用得的一些数据
 *
 */
public class UserDataSharedPrefrence {
	public static final String 			NAME = "com.qihoo.lotterymate.app.user";
	/**
	 * Created by getHelper on first use and reused afterwards.
	 */
	private static SharedPreferencesHelper	sHelper = null;
	private final static String LOGIN_STATE = "login_state";
	private final static String LATEST_ACCOUNT = "latest_account";
	private static final String 	LATEST_USER_Q_STRING = "latest_q";
	private static final String 	LATEST_USER_T_STRING = "latest_t";
	private final static String LOGIN_ACCOUNT_JSON = "login_account_json";
	private final static String SAVED_USERNAME = "savedUsername";
	private final static String SAVED_PASSWORD = "savedPassword";
	private final static String SAVED_PASSWORD_LENGTH = "savedPasswordLength";
	private final static String SAVED_SWITCH = "savedSwitch";//登录界面保存密码开关
	private final static String FIND_ACCOUNT_INFO = "find_account_info";
	private final static String LAST_LOGIN_USER_QID = "lastLoginUserQid";
	private final static String USER_TEAM_ID = "userTeamId";

	/**
	 * The first call opens and registers the file through createSharedPreferences, which throws if
	 * App.getContext() returns null.
	 */
	private static SharedPreferencesHelper getHelper() {
		if(sHelper == null) {
			SharedPreferences sp = SharedPreferencesHelper.createSharedPreferences(App.getContext(), NAME);
			sHelper = new SharedPreferencesHelper(sp);
		}
		return sHelper;
	}

	/**
	 * 是否已经登录过
	 */
	public static boolean isLoggedIn() {
		return getHelper().getBoolean(LOGIN_STATE, false);
	}

	public static void setLoggedState(boolean isLoggedIn) {
		getHelper().setBoolean(LOGIN_STATE, isLoggedIn);
	}

	//登陆账号
	public static void saveLoginUserAccount(UserAccount account) {
		if(account == null) return;

		setLatestUserAccount(account.getUserName());

		JSONObject jo = account.toJSONObject();
		if(jo == null)
			return;

		String str = jo.toString();
		if(TextUtils.isEmpty(str))
			return;

		/**
		 * DES加密
		 */
		str = DesUtil.encryptDES(str, "CHANGEME");
		if(TextUtils.isEmpty(str))
		{
			Log.d("encrypt is empty");
			return;
		}

		getHelper().setString(LOGIN_ACCOUNT_JSON, str);
	}

	/**
	 * Reverses saveLoginUserAccount. It returns null when nothing is stored, when decryption gives
	 * an empty string, or when parsing throws. Only area, gender, signature, avatar URL, user name
	 * and qid are restored into the new UserAccount.
	 */
	public static  UserAccount getLoginUserAccount() {
		String str =  getHelper().getString(LOGIN_ACCOUNT_JSON, "");
		if(TextUtils.isEmpty(str)) {
			return null;
		}
		str = DesUtil.decryptDES(str, "CHANGEME");//解密
		if(TextUtils.isEmpty(str))
			return null;
		try {
			UserAccount account = new UserAccount();
			JSONObject jsonObject = new JSONObject(str);
			JsonUtils.getJsonString(jsonObject, "qihooaccount");
			account.setArea(JsonUtils.getJsonString(jsonObject, "area"));
			account.setGender(JsonUtils.getJsonString(jsonObject, "gender"));
			account.setSignature(JsonUtils.getJsonString(jsonObject, "signature"));
			account.setAvatorUrl(JsonUtils.getJsonString(jsonObject, "header_image_url"));
			account.setUserName(JsonUtils.getJsonString(jsonObject, "user_name"));
			account.setQid(JsonUtils.getJsonString(jsonObject, "qid"));
			return account;
		}
		catch(Exception e) {
			Log.d("AppSharedPrefrence",e.getCause());
			return null;
		}
	}

	/**
	 * The setters in this group ignore empty input, so an empty string never overwrites a stored
	 * value.
	 */
	public static void setLatestUserAccount(String account) {
		if(!TextUtils.isEmpty(account)) {
			getHelper().setString(LATEST_ACCOUNT, account);
		}
	}
	public static String getLatestUserAccount() {
		return getHelper().getString(LATEST_ACCOUNT, "");
	}

	public static void setLatestUserQString(String qstr) {
		if(!TextUtils.isEmpty(qstr)) {
			getHelper().setString(LATEST_USER_Q_STRING, qstr);
		}
	}

	public static String getLatestUserQString() {
		return getHelper().getString(LATEST_USER_Q_STRING, "");
	}

	public static void setLatestUserTString(String tstr) {
		if(!TextUtils.isEmpty(tstr)) {
			getHelper().setString(LATEST_USER_T_STRING, tstr);
		}
	}

	public static String getLatestUserTString() {
		return getHelper().getString(LATEST_USER_T_STRING, "");
	}

	public static void saveFindAccountInfo(String str) {
		if(!TextUtils.isEmpty(str)) {
		    getHelper().setString(FIND_ACCOUNT_INFO, str);
		}
	}


	/**
	 * Each of these getters returns "" when nothing is saved.
	 */
	public static String getSavedUsername() {
		return  getHelper().getString(SAVED_USERNAME, "");
	}

	public static String getSavedPassword() {
		return  getHelper().getString(SAVED_PASSWORD, "");
	}

	/**
	 * Returns 0 when nothing is saved, which isSavedLoginInfoValueble treats as invalid.
	 */
	public static int getSavedPassWordLength() {
		return getHelper().getInteger(SAVED_PASSWORD_LENGTH,0);
	}

	/**
	 * 是否保存密码到本地
	 * @param b
	 */
	public static void setSavedSwitch(boolean b) {
		// Turning the switch off also wipes the saved credentials; turning it on changes nothing
		// else.
		getHelper().setBoolean(SAVED_SWITCH, b);
		if (!b) {
			cleanSavedLoginInfo();
		}
	}

	/**
	 * 是否保存密码到本地
	 */
	public static boolean getSavedSwitch(){
		// Defaults to true when the switch has never been set.
		return getHelper().getBoolean(SAVED_SWITCH, true);
	}

	/**
	 * 保存登录信息，密码长度需在6到20之间
	 */
	public static void setSavedLoginInfo(String userName, String md5Password,int passwordLength) {

		// All three values are written only when every check passes; a length of 5 or 21 writes
		// nothing at all.
		if(!TextUtils.isEmpty(userName)
				&&!TextUtils.isEmpty(md5Password)
				&&passwordLength>=6&&passwordLength<=20) {
			 getHelper().setString(SAVED_PASSWORD, md5Password);
			 getHelper().setString(SAVED_USERNAME, userName);
			 getHelper().setInteger(SAVED_PASSWORD_LENGTH, passwordLength);
		}
	}

	/**
	 * 清除本地存储的已保存登录密码相关的信息
	 */
	public static void cleanSavedLoginInfo() {
			// Overwrites with empty values and 0 rather than removing the keys; the getters still
			// return "" and 0, so isSavedLoginInfoValueble reports false.
			getHelper().setString(SAVED_PASSWORD, "");
			getHelper().setString(SAVED_USERNAME, "");
			getHelper().setInteger(SAVED_PASSWORD_LENGTH, 0);
	}


	/**
	 * Applies the same checks as setSavedLoginInfo to the stored values.
	 */
	public static boolean isSavedLoginInfoValueble(){
		return !TextUtils.isEmpty(getSavedUsername())
				&& !TextUtils.isEmpty(getSavedPassword())
				&& getSavedPassWordLength()>=6
				&& getSavedPassWordLength()<=20;
	}

	/**
	 * 保存登录用户的QID
	 * @param qid
	 */
	public static void saveLastLoginUserQid(String qid){
		// Unlike the latest-account setters, this has no empty check, so an empty string replaces
		// any stored qid.
		getHelper().setString(LAST_LOGIN_USER_QID,qid);
	}


	/**
	 * 如果没有，返回""
	 */
	public static String getLastLoginUserQid(){
			return getHelper().getString(LAST_LOGIN_USER_QID, "");
	}

	/**
	 * 保存用户所属tid
	 * @param teamId
	 */
	public static void saveTeamId(String teamId){
		// Stores whatever is passed, including an empty string.
		getHelper().setString(USER_TEAM_ID, teamId);
	}

	/**
	 * 如果没有，返回""
	 */
	public static String getTeamId(){
		return getHelper().getString(USER_TEAM_ID, "");
	}

}
