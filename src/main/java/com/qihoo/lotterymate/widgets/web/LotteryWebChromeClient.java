package com.qihoo.lotterymate.widgets.web;

import android.os.Build;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebChromeClient of the app's web pages. The pages are shown with multiple windows on, so a link
 * with target="_blank" or window.open asks for a new window: the app has one window per page, and
 * the new window's address goes to the page's own view as a link tap would (through the view's
 * WebViewClient, which keeps own sites inside and sends others out).
 */
public class LotteryWebChromeClient extends WebChromeClient {

	@Override
	public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		WebView window = new WebView(view.getContext());
		window.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView newWindow, String url) {
				openInPage(view, url);
				newWindow.destroy();
				return true;
			}
		});
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(window);
		resultMsg.sendToTarget();
		return true;
	}

	@SuppressWarnings("deprecation")
	private static void openInPage(WebView view, String url) {
		WebViewClient client = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? view.getWebViewClient() : null;
		if (client == null || !client.shouldOverrideUrlLoading(view, url)) {
			view.loadUrl(url);
		}
	}
}
