/*
 * Keeps the running Application in a static field from onCreate on, so helpers can reach a Context
 * without being passed one.
 */
package com.veldalin.android.fw.base;

import android.app.Application;

/**
 * 基类 - Application，保存全局实例
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/** 获取Application实例，onCreate之前为null */
	public static BaseApplication getInstance() {
		return instance;
	}
}
