/*
 * Generic server reply wrapper. isSuccess is true only when code equals the app's success
 * constant. The constructor sets only code and info, so record stays null.
 */
package com.ralbetec.babybus.babysongfm.bean;

import com.ralbetec.babybus.babysongfm.common.AppConstant;

/**
 * 服务器返回的数据：{ "code": int, "info": String, "record": T }
 */
public class BaseRespBean<T> {
	private int code;
	private String info;
	private T record;

	public BaseRespBean(int code, String info) {
		this.code = code;
		this.info = info;
	}

	public boolean isSuccess() {
		return AppConstant.RESPONSECODE_SUCCESS == code;
	}

	public String getInfo() {
		return info;
	}

	public T getRecord() {
		return record;
	}
}
