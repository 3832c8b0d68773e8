/*
 * Tracks the logged-in user through one shared instance from getInstance. The logged-in flag kept
 * in UserDataSharedPrefrence decides isUserLoggedIn, and curAccount mirrors the stored
 * UserAccount. The constructor restores the account, and the loginSuccess overloads and logout
 * update the flag, the account, the cookies, the online state, the EventBus event and the
 * statistics user id together. setCookieHolder and getTString store and return the latest T value
 * read from response headers.
 */
package com.qihoo.lotterymate.api.user;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.match.GameLiveHelper;
import com.qihoo.lotterymate.model.account.LoginModel;
import com.qihoo.lotterymate.model.account.ValueOfLogin;
import com.qihoo.lotterymate.model.user.UserAccount;
import com.qihoo.lotterymate.server.utils.HttpUtil;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.sharedPref.UserDataSharedPrefrence;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.qhStatAgent.QHStatAgentHelper;
import com.qihoo360.accounts.QihooAccount;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.apache.http.Header;

public class UserSessionManager {
	public static final String LOG_IN_SHARED_PREFERENCE_NAME = "LogInSharedPreferenceName";
	public static final String LOG_IN_LATEST_USER_QID = "LogInLatestUserQID";
	public static final String LOG_IN_IS_DATA_ENCODED = "isEncoded";
	
	public static final String KEY_HEADER_QCOOKIE = "Q";
	public static final String KEY_HEADER_TCOOKIE = "T";

	private UserAccount curAccount;

	public UserSessionManager(){
		// If the flag says logged in but no account can be restored, the flag is reset so that
		// isUserLoggedIn and curAccount agree.
		if(isUserLoggedIn()){
			curAccount = UserDataSharedPrefrence.getLoginUserAccount();
			if(curAccount==null){
				UserDataSharedPrefrence.setLoggedState(false);
			}
		}
	}

	private static UserSessionManager mInstance = null;
	public static final synchronized UserSessionManager getInstance(){
		if(mInstance==null){
			mInstance = new UserSessionManager();
		}
		return mInstance;
	}

	public void logout(){
		// State 2 is sent here, where loginSuccess sends 1. The flag and curAccount are cleared
		// before LogoutEvent is posted, so subscribers already see a logged-out session; all of
		// the app's notifications are then cancelled and the statistics user id is reset.
		GameLiveHelper.sendUserOnlineState(2);
		UserDataSharedPrefrence.setLoggedState(false);
		curAccount = null;
		clearCookies();
		EventBus.getDefault().post(new MyEvent.LogoutEvent());

		NotificationManager nMnavManager = (NotificationManager)App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nMnavManager.cancelAll();
		QHStatAgentHelper.setUserId(CommonUtils.getAppInstance(), null);
	}

	public static void saveLastLoginUserQid(String qid){
		UserDataSharedPrefrence.saveLastLoginUserQid(qid);
	}

	public static String getLastLoginUserQid(){
		return UserDataSharedPrefrence.getLastLoginUserQid();
	}

	public static void saveTeamId(String teamId){
		UserDataSharedPrefrence.saveTeamId(teamId);
	}
	public static String getTeamId(){
		return UserDataSharedPrefrence.getTeamId();
	}
	
	public void loginSuccess(LoginModel modle){
		// A null model is ignored, and a non-null model must carry a non-null value. The flag and
		// account are saved before LoginEvent is posted, so subscribers calling getCurAccount see
		// the new user.
		if(modle!=null){
			curAccount = new UserAccount();
			curAccount.setQid(modle.getValue().getQid());
			curAccount.setUserName(modle.getValue().getUserName());
			curAccount.setAvatorUrl(modle.getValue().getImgUrl());
			clearCookies();
			UserDataSharedPrefrence.setLoggedState(true);
			UserDataSharedPrefrence.saveLoginUserAccount(curAccount);
			UserDataSharedPrefrence.saveFindAccountInfo("");
			
			GameLiveHelper.sendUserOnlineState(1);

			EventBus.getDefault().post(new MyEvent.LoginEvent());
			
			/**
			 * 设置统计的用户ID
			 */
			QHStatAgentHelper.setUserId(CommonUtils.getAppInstance(),curAccount.getQid());
		}
	}

	public void loginSuccess(QihooAccount account){
		// Copies the qid, account name and avatar URL into a LoginModel and hands it to
		// loginSuccess(LoginModel).
		if(account!=null){
			LoginModel modle = new LoginModel();
			modle.setValue(new ValueOfLogin());
			modle.getValue().setQid(account.mQID);
			modle.getValue().setUserName(account.mAccount);
			modle.getValue().setImgUrl(account.mAvatorUrl);
			UserDataSharedPrefrence.setLatestUserQString(account.mQ);
			UserDataSharedPrefrence.setLatestUserTString(account.mT);
			loginSuccess(modle);
		}
	}

	//更新头像信息
	public void updateHeaderImageUrl(String headerImageUrl){
		if(!TextUtils.isEmpty(headerImageUrl)){
			if (isUserLoggedIn()){
				curAccount.setAvatorUrl(headerImageUrl);
			}
			UserDataSharedPrefrence.saveLoginUserAccount(curAccount);
		}
		
	}
	public void updateUserName(String userName){
		if(!TextUtils.isEmpty(userName)){
			if(isUserLoggedIn()){
				curAccount.setUserName(userName);
			}
			UserDataSharedPrefrence.saveLoginUserAccount(curAccount);
		}
	}
	public static boolean isUserLoggedIn() {
		return UserDataSharedPrefrence.isLoggedIn();
	}
	
	public UserAccount getCurAccount(){
		// Returns null when the flag is off, even if curAccount is still set, and when no account
		// was restored.
		return isUserLoggedIn()&&curAccount!=null?curAccount:null;
	}

	public void clearCookies(){
		try{
			// The sync manager is created before CookieManager is used. If an exception is thrown
			// first, only its cause is logged and the stored Q and T values stay as they were.
			CookieSyncManager.createInstance(App.getContext());  
			CookieManager cookieManager = CookieManager.getInstance();
			if (cookieManager.hasCookies()) {
				cookieManager.removeAllCookie();
			}
			UserDataSharedPrefrence.setLatestUserQString("");
			UserDataSharedPrefrence.setLatestUserTString("");
		}catch(Exception e){
			Log.d(getClass(),e.getCause());
		}
	}

	public static void setCookieHolder(final Header[] headers){
		HashMap<String,String> cookieHolder = HttpUtil.readHeaders(headers);

		String tStr = null;
		if(cookieHolder!=null)
		tStr = cookieHolder.get("T");
		
		// Only a non-empty T that is not "deleted" (in any letter case) is stored; for example,
		// T=Deleted keeps the value saved earlier.
		if((tStr!=null&&tStr.length()>0)&&tStr.compareToIgnoreCase("deleted")!=0){
			UserDataSharedPrefrence.setLatestUserTString(tStr);
			Log.d(UserSessionManager.class, "T = "+tStr);
		}
	}

	public static String getTString(){
		// Returns an empty string while logged out, whatever value is stored.
		return isUserLoggedIn()?UserDataSharedPrefrence.getLatestUserTString():"";
	}

	public static String getLatestUserAccount(){
		return UserDataSharedPrefrence.getLatestUserAccount();
	}

	public String getQID(){
		String uidString = "";
		if(getCurAccount()==null){
			uidString = "";
			Log.d(getClass(),"无qid!!!!!!!!");
		}else{
			// Returns an empty string, never null, when there is no current account or its qid is
			// empty.
			uidString = !TextUtils.isEmpty(getCurAccount().getQid())?getCurAccount().getQid():"";
		}
		return uidString;
	}

	public static boolean isUserNameCanModify(String userName, String qid){
		// True only when the name equals the literal prefix followed by the qid, so for qid 123
		// only that prefix plus 123 matches; an empty name or qid gives false.
		return (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(qid) && userName.equals("360U" + qid));
	}

	public static boolean isUserNameCanModify(){
		UserAccount account = UserSessionManager.getInstance().getCurAccount();
		// Returns false when nobody is logged in; otherwise it checks the current account's name
		// and qid.
		if (account == null){
			return false;
		}
		String userName = account.getUserName();
		String qid = account.getQid();
		return UserSessionManager.isUserNameCanModify(userName, qid);
	}
}
