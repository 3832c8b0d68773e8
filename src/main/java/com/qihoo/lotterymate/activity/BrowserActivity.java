/*
 * Shows web pages inside the app in a pull-to-refresh WebView, set up from intent extras and from
 * markers inside the URL itself. The static launch helpers build the intent or hand the URL to an
 * external browser. onCreate then reads the extras in initData, builds the views, appends display
 * parameters to the URL in initWebView and loads it. While pages load, the WebView client shows
 * and hides a progress dialog and writes the user's session cookie for hosts on the app's cookie
 * domain. A RunJavaScript object registered as "lotteryJs" is the page's bridge, and login results
 * are reported back to the page through androidQB.success.
 */
package com.qihoo.lotterymate.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.setting.SettingActivity;
import com.qihoo.lotterymate.api.Constant;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.RunJavaScript;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.CustomProgressDialog;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.server.utils.NetUtils;
import com.qihoo.lotterymate.sharedPref.AppSharedPrefrence;
import com.qihoo.lotterymate.utils.AppUtils;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.WebViewUtil;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.pullableview.PullableWebView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.lotterymate.widgets.web.LotteryWebChromeClient;
import com.qihoo.lotterymate.widgets.web.LotteryWebViewClient;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class BrowserActivity extends BaseNotificationActivity implements PullLayout.OnPullDownListener {

	public static final String INTENT_KEY_URL = "url";

	public static final String INTENT_KEY_ISSHOWHEADER = "is_show_header";

	public static final String INTENT_KEY_ISPULLABLE = "is_pullable";

	public static final String INTENT_KEY_TITLE = "title";

	/*只做标记，不启用此字段判断*/
	public static final String TAG_ACTIVITY = "act=1";

	public static final String TAG_NOT_LOGIN = "login=0";

	/**
	 * A URL containing this marker is opened by launch in an external browser instead of this
	 * activity.
	 */
	public static final String TAG_JUMP_BROWSER = "jump=browser";

	/**
	 * A URL containing this marker hides the title bar, both in launch and again in initData, even
	 * when the extra asks for it.
	 */
	public static final String TAG_HIDE_TITLE = "showHeader=0";

	/**
	 * A URL containing this marker turns off pull-down refresh, checked the same way as
	 * TAG_HIDE_TITLE.
	 */
	public static final String TAG_CANT_PULLABLE = "pullEnable=0";

	/**
	 * Starts as the intent's URL, or "" if it is absent. initWebView then appends query
	 * parameters, so after initUI it holds the URL actually loaded and handed to the bridge.
	 */
	private String url;

	private boolean isShowHeader = true;

	private boolean isPullable = true;

	/**
	 * Nothing shown here sets this to true, so pull-up stays disabled.
	 */
	private boolean isPullUp = false;

	private PullableWebView webview;

	/**
	 * When null or empty, the title bar follows the page's own title instead.
	 */
	private String title;

	private CustomProgressDialog progressDialog;

	private PullLayout pullLayout;
	//处理登录后刷新
	private boolean loginSuccess = false;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		// The hardware acceleration flag is only added from Honeycomb on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// initData must run before initUI, because initUI reads url, title, isShowHeader and
		// isPullable.
		initData();
		initUI();
		webview.loadUrl(url);
	}

	/**
	 * Returns the running SDK level, or 0 if the catch path is taken.
	 */
	public static int getPhoneAndroidSDK() {
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}
	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		try{
			// WebView.onPause is looked up and called by reflection. Any failure is only logged,
			// and the activity still pauses.
			Method onPause = webview.getClass().getMethod("onPause");
			onPause.invoke(webview);
		}catch(Exception e){
			Log.d(getClass(), e.getCause());
		}
		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		try{
			Method onResume = webview.getClass().getMethod("onResume");
			onResume.invoke(webview);
		}catch(Exception e){
			Log.d(getClass(), e.getCause());
		}
		super.onResume();
	}

	@Override
	public void onPullDown(PullLayout pullLayout) {
		// The pull indicator is ended by notifyPullHandled in onPageFinished once the reload
		// completes.
		webview.reload();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed first, because a dialog still showing when its activity is
		// destroyed leaks its window.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		if(webview != null){
			webview.removeAllViews();
			webview.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_menu:
			// When opened from a notification with no MainActivity running, finishing alone would
			// leave the app. A logged-out user gets the login screen first, and a logged-in user
			// gets a fresh MainActivity.
			if(fromNotification && !AppUtils.isActivityRunning(BrowserActivity.this, MainActivity.class)){
				if(!UserSessionManager.isUserLoggedIn()){
					LoginMainActivity.launchNotBeiDong(this);
				}else{
					Intent intent = new Intent(this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//新建的activity是栈里面的最底部的activity，单独运行。
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//会将要运行的activity之上的所有activity清理掉.那么新建一个；
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			}
			finish();
			break;
		case R.id.header_right_menu:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		// On RESULT_OK with a refresh requested by the bridge, the cookie is rewritten and the
		// page reloads. loginSuccess then makes onPageFinished send the 601 result after the
		// reload. Otherwise the result goes out at once: status 1 on success, status 0 for any
		// other result code.
		case Constant.DEFAULT_REQUESTCODE_LOGINENTERANCE:
			if(resultCode == RESULT_OK){
				if(RunJavaScript.isRefreshPage()){
					loginSuccess = true;
					//处理登陆后刷新逻辑
					synCookies(BrowserActivity.this, webview.getUrl());
					webview.reload();
				}else{
					synCookies(BrowserActivity.this, webview.getUrl());
					setResultMsg(setResultJson(601, true));
				}
			}else{
				setResultMsg(setResultJson(601, false));
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		try{

			// Exceptions from onBack are logged instead of crashing the activity.
			onBack();

		}catch(Exception e){
			Log.d(getClass(), e);
		}
	}

	@Override
	public void onBack() {
		// Back first steps through WebView history. Only with no history left does it clear the
		// cache, hide the keyboard and finish.
		if (webview != null && webview.canGoBack()){
			webview.goBack();
		} else {
			if (webview != null){
				webview.clearCache(true);
			}
			CommonUtils.hideInputMethod(findViewById(R.id.header_left_menu));
			super.onBack();
			finish();
		}
	}

	private void initData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// A missing URL becomes "" so the contains checks below cannot throw.
			url = bundle.getString(INTENT_KEY_URL);
			if(url == null){
				url = "";
			}
			// The extra defaults to true. A true extra is turned false when the URL carries the
			// marker, while a false extra stays false. For example, true plus a URL containing
			// "showHeader=0" gives false.
			isShowHeader = bundle.getBoolean(INTENT_KEY_ISSHOWHEADER,true);
			if(isShowHeader){
				isShowHeader = !url.contains(TAG_HIDE_TITLE);
			}
			isPullable = bundle.getBoolean(INTENT_KEY_ISPULLABLE,true);
			if(isPullable){
				isPullable = !url.contains(TAG_CANT_PULLABLE);
			}
			
			title = bundle.getString(INTENT_KEY_TITLE);

			// An empty URL closes the activity with RESULT_OK through abort.
			if (TextUtils.isEmpty(url)) {
				abort();
			}
		}
	}

	private void initUI() {
		titleBar.setVisible(isShowHeader);
		progressDialog = new CustomProgressDialog(this);
	
		if(isShowHeader){
			// The header gets a back icon on the left, the given title or "", and a close label on
			// the right.
			initCustomeHeader(R.drawable.navigation_back, TextUtils.isEmpty(title) ? "" : title, getString(R.string.close));
		}
		pullLayout = (PullLayout) findViewById(R.id.act_webview_pulllayout);
		webview = (PullableWebView) findViewById(R.id.act_browser_webview);
		pullLayout.setPullable(webview);
		pullLayout.setPullDownable(isPullable);
		pullLayout.setPullUpable(isPullUp);
		pullLayout.setOnPullDownListener(this);
		initWebView();
		// The bridge is built after initWebView so it receives the parameterised URL.
		// onPageStarted updates it on each navigation.
		final RunJavaScript runJavaScript = new RunJavaScript(this,url);
		webview.addJavascriptInterface(runJavaScript, "lotteryJs");
		//第一次进入需要同步接口的cookie
		synCookies(BrowserActivity.this, url);
		webview.setWebViewClient(new LotteryWebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				try{
					// Hides the dialog and logs the error, then leaves the handling of the SSL
					// error to LotteryWebViewClient.
					if (progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}catch(Exception e){
					Log.d(getClass(), e.getCause());
				}
				Log.d(BrowserActivity.class, error.toString());
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				try{
					// Showing the dialog can fail; failures are only logged so loading continues.
					progressDialog.show();
				}catch(Exception e){
					Log.d(getClass(), e.getCause());
				}
				// Keeps the bridge's URL and the session cookie in step with each new page.
				runJavaScript.setUrl(url);
				synCookies(BrowserActivity.this, url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try{
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}catch(Exception e){
					Log.d(getClass(), e.getCause());
				}
				synCookies(BrowserActivity.this, url);
				super.onPageFinished(view, url);
				if (TextUtils.isEmpty(title)) {
					titleBar.setTitle(webview.getTitle());
				}
				// Sends the login result left pending by onActivityResult once the reloaded page
				// is ready, and sends it only once.
				if(loginSuccess){
					//给网页登录的状态
					setResultMsg(setResultJson(601, true));
					loginSuccess = false;
				}
				pullLayout.notifyPullHandled(0);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Routing of link clicks is handled by WebViewUtil.
				return WebViewUtil.shouldOverrideUrlLoading(BrowserActivity.this, view, url);
			}
		});
		//统计webview中的js调用
		QHStatAgentHelper.newQHAgentJSInterface(this, webview,new LotteryWebChromeClient(){
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				return super.onCreateWindow(view,isDialog,isUserGesture,resultMsg);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// A title passed in the intent always wins over the page title.
				if (TextUtils.isEmpty(BrowserActivity.this.title)) {
					titleBar.setTitle(title);
				}
				super.onReceivedTitle(view, title);
			}

		});
	}

	private void initWebView() {
		webview.requestFocus();
		// The alpha is zero, so the background is transparent.
		webview.setBackgroundColor(Color.parseColor("#00000000"));
		WebViewUtil.initWebSettings(this, webview);

		if (! url.contains("?")) {
			url += "?";
		} else if (! url.endsWith("&") && !url.endsWith("?")){
			url += "&";
		}

		// "img=on&" is added only off Wi-Fi when the no-picture setting is on.
		if (! NetUtils.isWifiConnected() && AppSharedPrefrence.isDisplayNopic()){
			url += "img=on&";
		}
		SettingActivity.AppTextSize textSize = AppSharedPrefrence.getDisplayTextSize();
		if (textSize == SettingActivity.AppTextSize.LARGE) {
			url += "font=l";
		} else if (textSize == SettingActivity.AppTextSize.MIDDLE) {
			url += "font=m";
		} else if(textSize == SettingActivity.AppTextSize.SMALL) {
			url += "font=s";
		}
	}

	/**
	 * Closes through onBack, so an empty URL still gets the normal back handling.
	 */
	private void abort(){
		setResult(RESULT_OK);
		onBack();
	}

	/**
	 * 同步一下cookie
	 */
	private void synCookies(Context context, String url) {
		// Only hosts on the app's cookie domain receive the session token.
		if(!isCookieDomainUrl(url)){
			return;
		}
		//为url设置cookie
		StringBuffer domain = new StringBuffer();
		// The attributes are appended to the cookie value, so the cookie applies to the parent
		// domain and all paths.
		domain.append(";Domain=.app-domain.example;Path=/");
		// createInstance guarantees a CookieSyncManager exists before getInstance().sync() below.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, "T="+UserSessionManager.getTString()+domain.toString());
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Matches the domain itself or a subdomain, ignoring case. A host that ends with the same
	 * letters without a dot before them fails. An empty URL or one without a host returns false.
	 */
	private static boolean isCookieDomainUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		// Locale.US keeps lowercasing independent of the device locale.
		host = host.toLowerCase(java.util.Locale.US);
		return host.equals("app-domain.example") || host.endsWith(".app-domain.example");
	}

	/**
	 * A null context returns silently and a blank URL shows a toast. A URL with the jump marker
	 * goes to the external browser with isLogin true; any other URL has its header and pull extras
	 * derived from its markers.
	 */
	public static void launch(Context ctx, String url, String title) {
		if(ctx == null){
			return;
		}
		if(url != null && url.trim().length() > 0){
			if(url.contains(TAG_JUMP_BROWSER)){
				launchByExternalBrowser(ctx, url,true);
			}else{
				boolean isShowHeader = true;
				isShowHeader = !url.contains(TAG_HIDE_TITLE);

				boolean isPullable = true;
				isPullable = !url.contains(TAG_CANT_PULLABLE);

				Intent intent = new Intent(ctx, BrowserActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// NEW_TASK lets a non-Activity context start the activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(BrowserActivity.INTENT_KEY_URL, url);
				intent.putExtra(BrowserActivity.INTENT_KEY_TITLE, title);
				intent.putExtra(BrowserActivity.INTENT_KEY_ISSHOWHEADER, isShowHeader);
				intent.putExtra(BrowserActivity.INTENT_KEY_ISPULLABLE, isPullable);
				ctx.startActivity(intent);
			}
		}else{
			AppToastUtil.showToast("URL链接无效");
		}
	}

	/**
	 * Opens without header or pull-to-refresh and without a title. The result goes back to the
	 * fragment under requestCode.
	 */
	public static void launchFromNewsList(Fragment fragment,String url,int requestCode){
		if(fragment == null || TextUtils.isEmpty(url)){
			return;
		}
		Intent intent = new Intent();
		intent.setClass(fragment.getActivity(), BrowserActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(BrowserActivity.INTENT_KEY_ISSHOWHEADER, false);
		intent.putExtra(BrowserActivity.INTENT_KEY_ISPULLABLE, false);
		intent.putExtra(BrowserActivity.INTENT_KEY_URL, url);
		fragment.startActivityForResult(intent,requestCode);
	}
	
	/**
	 * Same setup as launchFromNewsList, but started from a context with no result expected.
	 */
	public static void launchNewsUrl(Context context,String url){
		if(TextUtils.isEmpty(url)||context == null){
			return;
		}
		Intent intent = new Intent();
		intent.setClass(context, BrowserActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(BrowserActivity.INTENT_KEY_ISSHOWHEADER, false);
		intent.putExtra(BrowserActivity.INTENT_KEY_ISPULLABLE, false);
		intent.putExtra(BrowserActivity.INTENT_KEY_URL, url);
		context.startActivity(intent);
	}

	/**
	 * With isLogin true and a logged-in user, nothing is opened. The check against
	 * hasExternalBrowser runs first, and ActivityNotFoundException is also caught and shown as a
	 * toast.
	 */
	public static void launchByExternalBrowser(Context ctx,String url,boolean isLogin){
		if(ctx != null){
			if(TextUtils.isEmpty(url)){
				AppToastUtil.showToast("URL链接无效");
				return;
			}
			if(!WebViewUtil.hasExternalBrowser(ctx,url)){
				AppToastUtil.showToast(R.string.forward_browser_error);
				return;
			}
			//先看是否登录
			if(UserSessionManager.isUserLoggedIn() && isLogin){
				//已登录时不在外部浏览器打开
			}else{
				//未登录  外域跳转
				Uri uri;
				try {
					uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					AppToastUtil.showToast(R.string.forward_browser_error);
				}	
			}
		}
	}

	/**
	 * The JSON text is put into a javascript: URL calling androidQB.success on the page. A null
	 * object becomes the text "null".
	 */
	public void setResultMsg(JSONObject json){
		if(webview != null){
			Log.d("BrowserActivity", "javascript:androidQB.success(" + json + ")");
			webview.loadUrl("javascript:androidQB.success(" + json + ")");
		}
	}

	/**
	 * The boolean overloads map true to status 1 and false to status 0.
	 */
	private JSONObject setResultJson(int code,boolean isSuccess){
		return setResultJson(code,isSuccess,"");
	}

	private JSONObject setResultJson(int code,int status){
		return setResultJson(code,status,"");
	}

	private JSONObject setResultJson(int code,boolean isSuccess,String message){
		return setResultJson(code,isSuccess ? 1 : 0,message);
	}

	/**
	 * Builds the JSON text by hand. The message goes in unquoted, so it must already be valid JSON
	 * value text, and an empty one becomes "". For example, code 601 with success gives
	 * {"code":601,"status":1,"callback":"<bridge callback>","message":""}. A parse failure returns
	 * null.
	 */
	private JSONObject setResultJson(int code,int status,String message){
		String error = TextUtils.isEmpty(message) ? "\"\"" : message;
		JSONObject jsonObj = null;
		//{"code":201,"status":1,"callback":"xxxxxxxx","message":"保存成功"}  
		StringBuffer json = new StringBuffer();
		json.append("{\"code\":" + code);
		json.append(",\"status\":" + status);
		json.append(",\"callback\":\"" + RunJavaScript.getCallBack() + "\"");
		json.append(",\"message\":" + error);
		json.append("}");
		try {
			jsonObj = new JSONObject(json.toString());
		} catch (JSONException e) {
			Log.d(getClass(), e);
		}

		return jsonObj;
	}
	
	/**
	 * Closes the progress dialog when a CloseProgressDialogEvent arrives. Errors are ignored.
	 */
	public void onEventMainThread(MyEvent.CloseProgressDialogEvent event){
		try{
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}catch(Exception e){
			
		}
	}
}
