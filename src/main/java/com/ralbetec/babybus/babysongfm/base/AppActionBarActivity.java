/*
 * Base for action-bar activities. It tracks network availability through a connectivity broadcast
 * receiver that lives from onCreate to onDestroy and calls the doNetWorkChange hook after each
 * update. It reports resume and pause to both analytics SDKs, naming the page by the concrete
 * subclass. It also offers one-call fragment replacement.
 */
package com.ralbetec.babybus.babysongfm.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.veldalin.android.fw.base.BaseActionBarActivity;
import com.veldalin.android.fw.helper.NetworkHelper;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

// ActionBarActivity 基类：统计、加载Fragment、监听网络变化
public abstract class AppActionBarActivity extends BaseActionBarActivity {
	/** 当前网络是否可用，网络变化时更新 */
	protected boolean	isNetworkAvailable;
	private BroadcastReceiver	netReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The initial value is read here so subclasses have it before any broadcast arrives.
		isNetworkAvailable = NetworkHelper.isNetworkAvailable(this);
		netReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				isNetworkAvailable = NetworkHelper.isNetworkAvailable(context);
				// isNetworkAvailable is updated before the hook runs, so overrides can read the
				// new state directly.
				doNetWorkChange();
			}
		};
		// CONNECTIVITY_ACTION is a sticky broadcast, so the receiver can fire once right after
		// registration even though nothing changed.
		registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (netReceiver != null) {
			unregisterReceiver(netReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		// onPageStart here and onPageEnd in onPause must use the same name; both use the runtime
		// subclass name.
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

	/** 网络状态改变，isNetworkAvailable 已更新 */
	protected void doNetWorkChange() {
	}

	/** 用fragment替换容器中的内容 */
	public void loadFragment(int containerId, Fragment fragment) {
		// commit() throws if it is called after the activity has saved its state, so call this
		// while the activity is active.
		getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
	}

	// 全局点击错误按钮点击事件
	@Override
	public void onGlobalErrorClick() {
	}

	// 全局点击空数据按钮点击事件
	@Override
	public void onGlobalNoDataClick() {
	}
}
