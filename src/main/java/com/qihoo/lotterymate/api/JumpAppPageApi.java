/*
 * Turns integer codes and link descriptions into in-app navigation or small actions: opening
 * activities, finishing a browser page, sharing a page or showing and hiding the soft keyboard.
 * jumpActionResolvation is the entry for a link and branches on its link type. For native pages it
 * parses the "k1=v1&k2=v2" string with parseExtraParams, copies the pairs into a Bundle in
 * launchNativePage and dispatches through jumpToPageByCode. Web links go to BrowserActivity,
 * either in-app with the parsed pairs as intent extras or through an external browser. The class
 * keeps no state and all its members are static.
 */
package com.qihoo.lotterymate.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qihoo.lottery.sharesdk.api.ShareSdk;
import com.qihoo.lotterymate.activity.BaseNotificationActivity;
import com.qihoo.lotterymate.activity.BrowserActivity;
import com.qihoo.lotterymate.activity.LoginMainActivity;
import com.qihoo.lotterymate.activity.MainActivity;
import com.qihoo.lotterymate.activity.ShowFragmentActivity;
import com.qihoo.lotterymate.activity.UserMainActivity;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.group.activity.MyFavoriteActivity;
import com.qihoo.lotterymate.group.activity.ReplyMeListActivity;
import com.qihoo.lotterymate.group.activity.SupportMeListActivity;
import com.qihoo.lotterymate.match.activity.MatchDetailsActivity;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.AppUtils;
import com.qihoo.lotterymate.utils.NumberFormatUtil;
import com.qihoo.video.VideoPlayerActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Set;

/**
 * 
 * 通过code跳转到应用内各页面或执行对应的操作<br>
 * 未定义的code不做跳转，返回false。<br>
 * 
 */
public class JumpAppPageApi {

	/**
	 * Same string as KEY_WEB_VIDEO_URL and as the extra launchNativeWeb sets, so a link parameter
	 * named url fills each of these.
	 */
	public static final String KEY_FORWARD_URL = "url";
	
	/**
	 * Read from the Bundle by the CODE_SHARE_URL case; when the code comes from a link, these are
	 * parameter names in its extra string.
	 */
	public static final String KEY_TITLE = "title";
	public static final String KEY_DESCRIPTION = "desc";
	public static final String KEY_IMG_URL = "imgUrl";

	public static final String KEY_WEB_VIDEO_URL = "url";
	
	/** 登录 （老的）*/
	public static final int CODE_LOGIN_ENTRANCE = 601;
	
	/** 注册*/
	public static final int CODE_REGIST = 602;
	
	/** 主页*/
	public final static int CODE_HOME = 603;
	
	/** 赛事*/
	public final static int CODE_MATCH = 604;
	
	/** 圈子*/
	public final static int CODE_SOCIAL = 605;
	
	/** 数据*/
	public final static int CODE_DATA = 606;
	
	/** 我*/
	public final static int CODE_USER = 607;
	
	/** 主是app的entrance*/
	public final static int CODE_MAIN_ACT = 600;
	
	/** 圈子-帖子列表*/
	public final static int CODE_GROUP_LIST = 608;
	
	/** 圈子-帖子详情*/
	public final static int CODE_GROUP_POST_DETAIL = 609;
	
	/** 圈子-在线客服*/
	public final static int CODE_ONLINE_SERVICE = 610;
	
	///////////////////////////////////////////////////////
	// 用户相关
	///////////////////////////////////////////////////////
	
	public static final int CODE_NEWS_COLLECTION = 611;
	
	/**
	 * Matched in jumpToPageByCode with an empty case, so it returns true without opening anything,
	 * as do 608, 609 and 610.
	 */
	public static final int CODE_GO_TO_ACCOUNT = 612;
	
	/** 圈子-用户信息*/
	public final static int CODE_GROUP_USERINFO = 613;

	/** 圈子-赞我的列表*/
	public final static int CODE_GROUP_SUPPORTME = 614;
	
	/** 圈子-回复我的列表*/
	public final static int CODE_GROUP_REPLYME = 615;
	
	/**
	 * Its case only sends a logged-out user to login; a logged-in user gets true and no page.
	 */
	public static final int CODE_GROUP_ATME = 616;
	
	/**
	 * Reads the string extras matchId and reverse.
	 */
	public final static int CODE_MATCH_DETAIL = 618;
	
	/** 登录 (新的)*/
	public final static int CODE_LOGIN = 619;

	///////////////////////////////////////////////////////
	// WEB页面相关
	///////////////////////////////////////////////////////

	/**
	 * 退出浏览界面
	 */
	public final static int CODE_EXIT_BROWSER = 670;

	/**
	 * 浏览器下载界面
	 */
	public final static int CODE_GO_TO_DOWNLOAD = 671;

	/**
	 * Neither this code nor CODE_GO_TO_DOWNLOAD has a case in jumpToPageByCode, so both fall to
	 * default and return false.
	 */
	public final static int CODE_GO_TO_BROSWER = 672;

	/**
	 * 分享网页链接
	 */
	public final static int CODE_SHARE_URL = 673;

	/**
	 * 关闭web页的加载提示
	 */
	public final static int CODE_CLOSE_WEB_PROGRESS = 674;

	/**
	 * 打开输入法
	 */
	public final static int CODE_OPEN_WEB_INPUTMETHOD = 675;

	/**
	 * 关闭输入法
	 */
	public final static int CODE_CLOSE_WEB_INPUTMETHOD = 676;

	/**
	 * Acts only when the calling Context is a BrowserActivity; from anything else it does nothing
	 * and still returns true.
	 */
	public final static int CODE_CLOSE_WEB_BACKOPERATION = 677;

	/**
	 * Reads its address from the extra KEY_WEB_VIDEO_URL.
	 */
	public final static int CODE_PLAY_WEB_VIDEO = 678;
	
	/** 跳转的是原生页面*/
	public static final int LINK_TYPE_NATIVE_PAGE = 1;
	/** 跳转到新闻网页*/
	public static final int LINK_TYPE_WEB_NEWS = 2;
	/** 跳转到应用内网页*/
	public static final int LINK_TYPE_WEB = 3;
	/** 跳转到应用外的URL*/
	public final static int LINK_TYPE_EXTRERNAL_WEB = 4;

	
	//==========================================================================

	/**
	 * 页面数据跳转
	 * 
	 * @param code 跳转code
	 * @param context 发起跳转的Context
	 * @param extras 携带的参数，可为null
	 * @return 是否为已定义的code
	 */
	public static boolean jumpToPageByCode(int code, Context context, Bundle extras) {
		
		// code值判别
		if (code < 0 || context == null)
			return false;
		// Stays true for every listed case, even one that opens nothing or opens login in place of
		// its target; only default sets false.
		boolean jumpResult = true;
		switch (code) {
			case CODE_MAIN_ACT: {
				MainActivity.launch(context);
				break;
			}
			// Any current session is logged out first, so the login page always starts signed out;
			// this code uses the web-view login, while 602 and 619 use the plain one.
			case CODE_LOGIN_ENTRANCE: {
				if (UserSessionManager.isUserLoggedIn()) {
					UserSessionManager.getInstance().logout();
				}
				LoginMainActivity.launchByWebView(context);
				break;
			}
			case CODE_REGIST: {
				if (UserSessionManager.isUserLoggedIn()) {
					UserSessionManager.getInstance().logout();
				}
				LoginMainActivity.launch(context);
				break;
			}
			// MainActivity receives the string main here, match for 604 and user for 607.
			case CODE_HOME: {
				MainActivity.launch(context, "main");
				break;
			}
			case CODE_MATCH: {
				MainActivity.launch(context, "match");
				break;
			}
			case CODE_SOCIAL: {
				ShowFragmentActivity.lunchGroup(context);
				break;
			}
			case CODE_DATA: {
				ShowFragmentActivity.lunchData(context);
				break;
			}
			// When nobody is logged in, the login page replaces the target and the method still
			// returns true; 611, 614, 615 and 616 follow the same pattern.
			case CODE_USER: {
				if (!UserSessionManager.isUserLoggedIn()) {
					LoginMainActivity.launch(context);
					break;
				}
				MainActivity.launch(context, "user");
				break;
			}
			case CODE_GROUP_LIST: {
				break;
			}
			case CODE_GROUP_POST_DETAIL: {
				break;
			}
			case CODE_ONLINE_SERVICE: {
				break;
			}
			case CODE_NEWS_COLLECTION: {
				if (!UserSessionManager.isUserLoggedIn()) {
					LoginMainActivity.launch(context);
					break;
				}
				MyFavoriteActivity.launch(context);
				break;
			}
			case CODE_GO_TO_ACCOUNT: {
				break;
			}
			// Passes qid as read; a Bundle with no qid key gives null.
			case CODE_GROUP_USERINFO: {
				String qid = extras.getString("qid");
				UserMainActivity.launch(context, qid);
				break;
			}
			case CODE_GROUP_SUPPORTME: {
				if (!UserSessionManager.isUserLoggedIn()) {
					LoginMainActivity.launch(context);
					break;
				}
				SupportMeListActivity.launch(context);
				break;
			}
			case CODE_GROUP_REPLYME: {
				if (!UserSessionManager.isUserLoggedIn()) {
					LoginMainActivity.launch(context);
					break;
				}
				ReplyMeListActivity.launch(context);
				break;
			}
			case CODE_GROUP_ATME: {
				if (!UserSessionManager.isUserLoggedIn()) {
					LoginMainActivity.launch(context);
					break;
				}
				break;
			}
			case CODE_MATCH_DETAIL: {
				// matchId falls back to 0 when absent. reverse is true only for 1. Both callers put
				// the link's parameters as strings.
				int matchId = NumberFormatUtil.ParseIntegerDefaultZero(extras.getString("matchId"));
				boolean isReverse = "1".equals(extras.getString("reverse"));
				MatchDetailsActivity.launchBySelf(context, matchId, isReverse);
				break;
			}
			case CODE_LOGIN: {
				if (UserSessionManager.isUserLoggedIn()) {
					UserSessionManager.getInstance().logout();
				}
				LoginMainActivity.launch(context);
				break;
			}
			// When an activity opened from a notification is about to close and MainActivity is
			// not running, MainActivity is started in a new task with CLEAR_TOP and no transition
			// animation before the finish, so the user lands in the app.
			case CODE_EXIT_BROWSER: {
				if (context instanceof BaseNotificationActivity) {
					boolean isFromNotification = ((BaseNotificationActivity)context).isFromNotification();
					if(isFromNotification && !AppUtils.isActivityRunning(context, MainActivity.class)){
						Intent intentIn = new Intent(context, MainActivity.class);
						intentIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intentIn);
						((Activity) context).overridePendingTransition(0, 0);
					}
					((Activity) context).finish();
				} else {
					// Any other Activity just finishes; a Context that is not an Activity is left
					// alone.
					if (context instanceof Activity) {
						((Activity) context).finish();
					}
				}
				break;
			}
			case CODE_SHARE_URL: {
				// A missing key gives null for that value; the three strings are final so the
				// listener below can use them.
				final String url = extras.getString(KEY_FORWARD_URL);
				final String desc = extras.getString(KEY_DESCRIPTION);
				final String title = extras.getString(KEY_TITLE);
				String imgUrl = extras.getString(KEY_IMG_URL);
				// With no image address the page is shared at once, without an image.
				if (TextUtils.isEmpty(imgUrl)) {
					ShareSdk.shareActivityUrl(context, title, url, desc);
				} else {
					// The image loads asynchronously, and the share happens in onLoadingComplete.
					// A failed load shares without an image; a cancelled one shares nothing, and
					// this method has already returned true.
					ImageLoader.getInstance().loadImage(imgUrl,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							ShareSdk.shareActivityUrl(context, title, url, desc);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
							ShareSdk.shareUrlWithImage(context, title,
											url, desc, loadedImage, false);

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
				}
				break;
			}
			case CODE_CLOSE_WEB_PROGRESS: {
				// Only posts an event on the default EventBus; whatever subscribes to
				// CloseProgressDialogEvent does the closing.
				EventBus.getDefault().post(new MyEvent.CloseProgressDialogEvent());
				break;
			}
			// An Activity shows the keyboard for its focused view; any other Context can only
			// toggle it.
			case CODE_OPEN_WEB_INPUTMETHOD: {
				InputMethodManager imm = (InputMethodManager) context
					.getSystemService(context.INPUT_METHOD_SERVICE);
				if (context instanceof Activity) {
					imm.showSoftInput(((Activity) context).getCurrentFocus(), 0);
				} else {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			}
			case CODE_CLOSE_WEB_INPUTMETHOD: {
				InputMethodManager imm = (InputMethodManager) context
					.getSystemService(context.INPUT_METHOD_SERVICE);
				if (context instanceof Activity) {
					// With no focused view the decor view is used, so a window token is still
					// available for hiding.
					View focus = ((Activity) context).getCurrentFocus();
					if (focus == null) {
						focus = ((Activity) context).getWindow().getDecorView();
					}
					imm.hideSoftInputFromWindow(focus.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			}
			case CODE_CLOSE_WEB_BACKOPERATION: {
				if (context instanceof BrowserActivity) {
					((BrowserActivity) context).onBack();
				}
				break;
			}
			case CODE_PLAY_WEB_VIDEO: {
				VideoPlayerActivity.launchByWebUrl(context, extras.getString(KEY_WEB_VIDEO_URL));
				break;
			}
			// Reached by 0, 617, 671, 672 and every other unlisted non-negative code.
			default: {
				jumpResult  = false;
			}

		}
		return jumpResult;
	}
	
	/**
	 * Passes null extras, so codes that read extras (613, 618, 673 and 678) need the
	 * three-argument form.
	 */
	public static boolean jumpToPageByCode(int code, Context context) {
		return jumpToPageByCode(code, context, null);
	}

	
	/**
	 * Loads the class by its fully qualified name and starts it with SINGLE_TOP; any failure, such
	 * as an unknown class name or an activity the system cannot start, is logged and gives false.
	 */
	public static boolean jumpToCertainPage(String activityName, Context context) {
		
		boolean jumpResult = false;
		
		if (TextUtils.isEmpty(activityName) || context == null) return jumpResult;
		
		try {
			Class<?> activityClass = Class.forName(activityName);
			Intent intent = new Intent(context, activityClass);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
			jumpResult = true;
		} catch (Exception e) {
			Log.d(JumpAppPageApi.class, e);
		}
		return jumpResult;
	}
	
	/**
	 * Used as a regular expression by String.split; & has no special meaning there, so it splits
	 * literally.
	 */
	private static final String PARAMS_SPLITER = "&";
	

	/**
	 * 根据链接类型和参数跳转到页面
	 * 
	 */
	public static void jumpActionResolvation(Context context, int linkType, String link, String extraParams) {
		// 解析跳转
		if (TextUtils.isEmpty(link)) 
			return;
		// link holds a page code for native pages and a URL for the web link types. Unknown
		// link types do nothing.
		if (linkType == LINK_TYPE_NATIVE_PAGE) {
			// A link that is not a number yields 0, which matches no case, so nothing opens.
			int code = NumberFormatUtil.ParseIntegerDefaultZero(link);

			// Example: "matchId=12&reverse=1" becomes {matchId=12, reverse=1}, which the Bundle
			// carries to the CODE_MATCH_DETAIL case when link is 618.
			HashMap<String, String> extras = parseExtraParams(extraParams);
			launchNativePage(context, code, extras);
		} else if (linkType == LINK_TYPE_EXTRERNAL_WEB) {
			launchExtrernalWeb(context, link);
		} else if (linkType == LINK_TYPE_WEB) {
			launchNativeWeb(context, link, parseExtraParams(extraParams));
		} else if(linkType == LINK_TYPE_WEB_NEWS){
			BrowserActivity.launchNewsUrl(context, link);
		}
	}
	
	/**
	 * 打开应用内web页
	 * 
	 * @param context
	 * @param keyUrl
	 * @param extras
	 */
	public static void launchNativeWeb(Context context, String keyUrl, HashMap<String, String> extras){
			// Null, empty and whitespace-only addresses open nothing.
			if (!TextUtils.isEmpty(keyUrl) && keyUrl.trim().length() != 0) {
				// 常规页面跳转
				Intent intent = new Intent(context, BrowserActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("url", keyUrl);
				if (extras != null) {
					Set<String> keys = extras.keySet();
					// The pairs are copied after the url extra, so a pair whose key is url
					// replaces keyUrl.
					for (String key : keys) {
						intent.putExtra(key, extras.get(key));
					}
				}
				context.startActivity(intent);
			} 
	}
	
	
	/**
	 * 打开默认浏览器跳转至外部网页
	 * 
	 * @param context
	 * @param keyUrl
	 */
	public static void launchExtrernalWeb(Context context, String keyUrl) {
		// The third argument is passed as true for every external link.
		BrowserActivity.launchByExternalBrowser(context, keyUrl, true);
	}
	
	
	/**
	 * 将参数转为Bundle后按code跳转到原生页面
	 * 
	 * @param context
	 * @param keyPage
	 * @param extras
	 */
	public static void launchNativePage(Context context, int keyPage, HashMap<String, String> extras) {
		// The Bundle is never null, so codes that read extras get a Bundle even when the link has
		// no parameters; absent keys then read as null.
		Bundle bundle = new Bundle();
		// A null or empty map passes an empty Bundle.
		if (!(extras == null || extras.isEmpty())) {
			Set<String> keys = extras.keySet();
			for (String key : keys) {
				bundle.putString(key, extras.get(key));
			}
		}
		jumpToPageByCode(keyPage, context, bundle);
	}

	
	/**
	 * 解析"k1=v1&k2=v2"格式的参数
	 * 
	 * @param extraParams
	 * @return 解析结果，参数为空或解析出错时为null
	 */
	public static HashMap<String, String> parseExtraParams(String extraParams) {
		// Empty or null input returns null rather than an empty map.
		if (TextUtils.isEmpty(extraParams)) {
			return null;
		}
		HashMap<String, String> extras = null;
		try {
			extras = new HashMap<String, String>();
			String params[] = extraParams.split(PARAMS_SPLITER);
			for (String param : params) {
				if (!TextUtils.isEmpty(param)) {
					// index > 0 skips parts without "=" and parts with an empty key such as "=v";
					// a value may be empty and keeps everything after the first "=", so "a=b=c"
					// maps a to "b=c".
					int index = param.indexOf("=");
					if (index > 0) {
						String key = param.substring(0, index);
						String value = param.substring(index + 1);
						// A repeated key keeps its last value, and values are not URL-decoded.
						extras.put(key, value);
					}
				}
			}
		} catch (Exception e) {
			Log.d(JumpAppPageApi.class, e.getCause());
			// Any exception yields null rather than a partly filled map.
			extras = null;
		}
		return extras;
	}

}
