/*
 * Base fragment that reports page start, resume, end and pause to both analytics agents. It uses
 * the concrete subclass's simple name, so each fragment is counted as its own page. Global error
 * and no-data clicks are ignored by default.
 */
package com.ralbetec.babybus.babysongfm.base;

import com.veldalin.android.fw.base.BaseFragment;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

// Fragment 基类
public abstract class AppFragment extends BaseFragment {
	// 全局点击错误按钮点击事件
	@Override
	public void onGlobalErrorClick() {
	}

	// 全局点击空数据按钮点击事件
	@Override
	public void onGlobalNoDataClick() {
	}

	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onResume(getActivity());
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(getActivity());
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(getActivity());
	}
}
