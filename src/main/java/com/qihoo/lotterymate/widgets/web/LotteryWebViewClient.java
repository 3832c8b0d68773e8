package com.qihoo.lotterymate.widgets.web;

import android.webkit.WebViewClient;

/**
 * WebViewClient of the app's web pages. Screens subclass it for their page events and link
 * routing; what they pass on to super keeps the platform behaviour (a page whose certificate fails
 * is not loaded).
 */
public class LotteryWebViewClient extends WebViewClient {
}
