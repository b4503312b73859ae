/*
 * Base web-view screen that wires the shared title bar's back button and reports page start and
 * end to both analytics agents. It also installs a web client that hides the page behind a loading
 * panel. isFirstLoad is shared between onCreate and that client: it is set to true on create and
 * cleared by the first finished page, so later navigations show no panel. The client uses
 * layout_loading and text_globalLoading, so initViews must find them before any page starts
 * loading.
 */
package com.ralbetec.babybus.babysongfm.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldalin.android.fw.base.BaseWebViewActivity;
import com.veldalin.android.fw.base.BaseWebViewClient;
import com.ralbetec.babybus.babysongfm.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public abstract class AppWebViewActivity extends BaseWebViewActivity implements View.OnClickListener {
	protected ImageButton		btnBack_title;
	protected TextView			titleView;
	protected boolean			isFirstLoad		= true;
	protected RelativeLayout	layout_loading;
	protected TextView			text_globalLoading;

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirstLoad = true;

		// The client receives the same web view it is attached to.
		getWebView().setWebViewClient(new AppWebViewClient(getWebView()));
	}

	@Override
	protected void initViews() {
		btnBack_title = (ImageButton) findViewById(R.id.btnBack_title_common);
		titleView = (TextView) findViewById(R.id.titleView_title_common);
		btnBack_title.setOnClickListener(this);

		layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
		text_globalLoading = (TextView) findViewById(R.id.text_globalLoading);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btnBack_title_common: // 返回按钮
				// No key event caused this back action, so -1 and null are passed.
				doBack(-1, null);
				break;
		}
	}

	class AppWebViewClient extends BaseWebViewClient {
		public AppWebViewClient(WebView webview) {
			super(webview);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Only the first load hides the page and shows the loading text; later loads change
			// nothing here.
			if (isFirstLoad) {
				view.setVisibility(View.GONE);
				text_globalLoading.setText(R.string.pull_label_refresh);
				layout_loading.setVisibility(View.VISIBLE);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Reveals the page and clears isFirstLoad, so later page starts skip the loading
			// panel.
			if (isFirstLoad) {
				view.setVisibility(View.VISIBLE);
				layout_loading.setVisibility(View.GONE);
				isFirstLoad = false;
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// An error ends the loading state whatever isFirstLoad is, showing the web view again.
			// isFirstLoad stays true, so the next page load shows the panel again.
			view.setVisibility(View.VISIBLE);
			text_globalLoading.setText("出错了！！");
			layout_loading.setVisibility(View.GONE);
		}

	}
}
