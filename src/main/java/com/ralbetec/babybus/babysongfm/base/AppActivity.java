/*
 * Base for plain activities. It sends the same resume and pause analytics as AppActionBarActivity,
 * using the subclass name as the page name. The global error and empty-data click hooks do nothing
 * unless a subclass overrides them.
 */
package com.ralbetec.babybus.babysongfm.base;

import com.veldalin.android.fw.base.BaseActivity;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

// Activity 基类
public abstract class AppActivity extends BaseActivity {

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

	// 全局点击错误按钮点击事件
	@Override
	public void onGlobalErrorClick() {
	}

	// 全局点击空数据按钮点击事件
	@Override
	public void onGlobalNoDataClick() {
	}
}
