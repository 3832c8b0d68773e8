/*
 * Static helpers that keep the email registration fields (URL, name and password) in the
 * app-private "qihoo360_accounts_ui" preferences file, and a remember-password flag in the
 * separate "lottery_preference" file. The email methods take a Context from the caller, while
 * removeAccount and the remember-password methods use the application context from
 * UsercenterApplication.
 */
package com.qihoo360.accounts.ui.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo360.utils.UsercenterApplication;

public class AddAccountsPreference {
	
	private static final String KEY_EMAIL_URL = "emailUrl";
	
	private static final String KEY_EMAIL_NAME = "emailName";
	
	private static final String KEY_EMAIL_PASSWD = "emailPasswd";
	
	private static final String KEY_IS_REMEMBER_PSW = "isRememberPsw";
	
	private static final String LOTTERY_SP_NAME = "lottery_preference";
	
	
	public static final void setEmailUrl(Context context, String url) {
		// commit writes synchronously, and its success result is ignored here and in the other
		// setters.
		getRegisterSharedPreferences(context).edit().putString(KEY_EMAIL_URL, url).commit();
	}
	
	public static final String getEmailUrl(Context context) {
		// An unset value comes back as an empty string, so a caller cannot tell it apart from a
		// stored empty string.
		return getRegisterSharedPreferences(context).getString(KEY_EMAIL_URL, "");
	}
	
	public static final void setEmailName(Context context, String emailName) {
		getRegisterSharedPreferences(context).edit().putString(KEY_EMAIL_NAME, emailName).commit();
	}
	
	public static final String getEmailName(Context context) {
		return getRegisterSharedPreferences(context).getString(KEY_EMAIL_NAME, "");
	}
	
	public static final void setEmailPasswd(Context context, String emailPasswd) {
		getRegisterSharedPreferences(context).edit().putString(KEY_EMAIL_PASSWD, emailPasswd).commit();
	}
	
	public static final String getEmailPasswd(Context context) {
		return getRegisterSharedPreferences(context).getString(KEY_EMAIL_PASSWD, "");
	}
	
	public static final SharedPreferences getRegisterSharedPreferences(Context context) {
        return context.getSharedPreferences("qihoo360_accounts_ui", Context.MODE_PRIVATE);
    }
	
	
    /**
     * Removes the entry whose key is the username itself from the register file; a null or empty
     * username does nothing.
     */
    public static final void removeAccount(String username) {
		if (!TextUtils.isEmpty(username)) {
	        getRegisterSharedPreferences(UsercenterApplication.getContext())
	            .edit().remove(username).commit();
		}
    }
	
    public final static SharedPreferences getLotterySharePreference() {
        return UsercenterApplication.getContext().getSharedPreferences(
            AddAccountsPreference.LOTTERY_SP_NAME, Context.MODE_PRIVATE);
    }
    
    /**
     * 默认记住密码。
     */
    public final static boolean isRememberPsw() {
    	return getLotterySharePreference().getBoolean(KEY_IS_REMEMBER_PSW, true);
    }
    
    /**
     * The flag lives in the lottery file, so removing entries from the register file leaves it
     * unchanged.
     */
    public static void setRememberPwd(boolean isCheck) {
    	getLotterySharePreference().edit().putBoolean(KEY_IS_REMEMBER_PSW, isCheck).commit();
    }
	
}
