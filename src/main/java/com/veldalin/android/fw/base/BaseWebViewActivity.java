/*
 * Base activity whose onCreate sets a fixed layout holding a WebView and turns on JavaScript.
 * Subclasses reach the WebView through getWebView after super.onCreate has run.
 */
package com.veldalin.android.fw.base;

import android.os.Bundle;
import android.webkit.WebView;

import com.veldalin.android.fw.R;

/**
 * 基类 - 带WebView的Activity，布局含标题栏、WebView和载入提示
 */
public abstract class BaseWebViewActivity extends BaseActivity {

	/** 页面WebView */
	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_webview);
		// This must follow setContentView, or the lookup finds nothing.
		mWebView = (WebView) findViewById(R.id.webview_base);
		mWebView.getSettings().setJavaScriptEnabled(true);
	}

	public WebView getWebView() {
		return mWebView;
	}
}
