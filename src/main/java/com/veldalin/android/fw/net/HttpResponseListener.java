/*
 * Callbacks for the stages of a network request: start, finish, success with or without status and
 * headers, failure with its Throwable, and progress. Each passes on the caller's extras, and all
 * but progress return a boolean.
 */
package com.veldalin.android.fw.net;

import org.apache.http.Header;

/**
 * Progress comes as two ints, current and total, so amounts above Integer.MAX_VALUE cannot be
 * reported through sendProgressMessage.
 */
public interface HttpResponseListener{
    /**
     * 开始网络请求
     * 
     * @param extras 额外的参数,由实现类使用
     */
	public boolean onStart(Object... extras);
	
	/**
	 * 完成网络请求
	 * 
	 * @param extras 额外的参数,由实现类使用
	 */
	public boolean onFinish(Object... extras);


	/**
	 * net的onsuccess方法封装
	 * 
	 * @param statusCode 状态码
	 * @param headers 
	 * @param responseBody 返回的字节
	 * @param extras 用于传递的参数
	 */
	public boolean onSuccess(int statusCode, Header[] headers, byte[] responseBody, Object... extras);

	/**
	 * net的onsuccess方法封装
	 * 
	 * @param responseBody 返回的字节
	 * @param extras 用于传递的参数
	 */
	public boolean onSuccess(byte[] responseBody, Object... extras);
	
	/**
	 * 网络请求异常
	 * @param statusCode 状态码
	 * @param headers
	 * @param responseBody 返回的字节
	 * @param error 异常
	 * @param extras 用于传递的参数
	 */
	public boolean onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object... extras);
	
	/**
	 * 网络请求过程中的进度
	 * @param now当前进度
	 * @param sum总进度
	 */
	public void sendProgressMessage(int now, int sum);
	
}
