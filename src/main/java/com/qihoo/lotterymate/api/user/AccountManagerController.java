/*
 * Holds account configuration constants and a lazily created singleton that owns one
 * QihooAccountManager built from the application context. Callers reach the shared instance
 * through getInstance, and getAm creates the manager on its first call and reuses it after that.
 * getSign builds the signature for single sign-on requests from a parameter map and KEY_SIGN.
 */
package com.qihoo.lotterymate.api.user;

import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.api.DebugSwitch;
import com.qihoo.lotterymate.utils.StringUtil;
import com.qihoo360.accounts.sso.cli.QihooAccountManager;

import java.util.HashMap;
import java.util.Map;

public class AccountManagerController {
	/**
	 * This is not final, so single sign-on is on in non-debug builds and can still be switched at
	 * runtime.
	 */
	public static boolean ACCOUNT_SSO_LOGIN = !DebugSwitch.IS_DEBUG;				//是否开启单点登录，如果开启：true
	
	public static final String ACCOUNT_DES_KEY = "ACCOUNT_DES_KEY_PLACEHOLDER";	//账号管理提供的DES key
	public static final String KEY_DES = "DES_KEY_PLACEHOLDER";					//直接登陆360账号的DES key
	public static final String KEY_SIGN = "SIGN_KEY_PLACEHOLDER";					//单点登录的签名key

	public static final String SSO_LOGIN_ACCOUNTS_KEY = "accounts"; 				//单点登录的json中的key

	public static String INIT_USER_KEY = "init_user";
	public static String USER_OP_KEY = "user_op";

	public static int USER_LOGIN = 1;
	public static int USER_REGISTER = 2;

	//判断邮箱是否注册
	public static int NO_EMAIL = 1;
	public static int EMAIL_ACTIVIE = 2;
	public static int EMAIL_NO_ACTIVIE = 3;

	//手机注册类型
	public static String MOBILE_REGISTER_TYPE_KEY = "mobile_reg_type";
	public static int UP_SMS = 1 ;				//上行短信
	public static int DOWN_SMS = 2 ; 			//下行短信

	/**
	 * Registration picks from the codes above: email registration uses EMAIL_NO_ACTIVIE (3) and
	 * mobile registration uses DOWN_SMS (2).
	 */
	public static final int ACCOUNT_REGISTER_EMAIL_ACTIVE = AccountManagerController.EMAIL_NO_ACTIVIE;
	public static final int ACCOUNT_REGISTER_MOBILE_TYPE = AccountManagerController.DOWN_SMS;

	public static final boolean ACCOUNT_REGISTER_NEED_EMAIL = true;

	private int mAmRestart = 3;
	private QihooAccountManager mAm;

	private AccountManagerController() {
		App.getContext();
	}

	private static AccountManagerController mInstance=null;

	public static synchronized AccountManagerController getInstance(){
		if(mInstance==null){
			mInstance = new AccountManagerController();
		}
		return mInstance;
	}

	/**
	 * Creates the manager on the first call; later calls return the same object.
	 */
	public QihooAccountManager getAm() {
		if (mAm == null) {
			mAm = new QihooAccountManager(App.getContext());
		}
		return mAm;
	}

	public boolean getAMReady() {
		// This goes through getAm, so asking whether the manager is ready also creates it.
		return getAm() != null;
	}

	/**
	 * 单点登录接口的签名：按key排序的k=v&...&key=KEY_SIGN 的MD5
	 */
	public static String getSign(HashMap<String, String> params) {
		// Example: {b=2, a=1} becomes "a=1&b=2&key=" plus KEY_SIGN before hashing, and an empty
		// map hashes only the key=KEY_SIGN part.
		StringBuilder strBuf = new StringBuilder();
		for (Map.Entry<String, String> entry : StringUtil.hashMapSort(params)) {
			strBuf.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
		}
		strBuf.append("key").append("=").append(KEY_SIGN);
		return StringUtil.MD5Encode(strBuf.toString());
	}


}
