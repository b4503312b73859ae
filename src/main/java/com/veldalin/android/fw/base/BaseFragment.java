/*
 * Base fragment that inflates its layout once in onCreate, returns that same view from
 * onCreateView, and offers typed lookups inside it. Subclasses call initializationData to set up
 * their views first and then load data.
 */
package com.veldalin.android.fw.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基类 - Fragment
 * 在onCreate中调用setContentView，布局立即载入并保留，onCreateView返回该布局
 */
public abstract class BaseFragment extends Fragment {

	/** 内容布局 */
	protected View mContentView;

	/** 载入内容布局（需在onCreate中调用） */
	public void setContentView(int layoutResID) {
		// The layout is inflated with no parent, so the root's XML layout params are not applied.
		// This needs getActivity, so call it only once the fragment is attached.
		mContentView = LayoutInflater.from(getActivity()).inflate(layoutResID, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return mContentView;
	}

	/** 在内容布局中查找控件 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		return (T) mContentView.findViewById(id);
	}

	/** 先初始化控件，再加载数据 */
	public void initializationData() {
		initViews();
		reload();
	}

	/** 初始化控件 */
	protected abstract void initViews();

	/** 初始化好view后，加载数据 */
	protected void reload() {
	}

	/** 错误点击回调函数 */
	public abstract void onGlobalErrorClick();

	/** 无数据点击回调函数 */
	public abstract void onGlobalNoDataClick();
}
