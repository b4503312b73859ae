/*
 * Loads every clicked link into the WebView given to the constructor and returns true, so the
 * WebView does not handle the link itself.
 */
package com.veldalin.android.fw.base;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 基类 - WebViewClient，点击的链接在同一个WebView中打开
 */
public class BaseWebViewClient extends WebViewClient {

	WebView mWebView;

	public BaseWebViewClient(WebView webView) {
		mWebView = webView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		mWebView.loadUrl(url);
		return true;
	}
}
