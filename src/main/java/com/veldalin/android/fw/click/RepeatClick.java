package com.veldalin.android.fw.click;

/**
 * 重复点击判断接口
 */
public interface RepeatClick {

	/** 是否为重复点击 */
	boolean isRepeatClick();
}
