/*
 * Declares the GET and POST method codes and the pre-request, response-to-text and result callback
 * contracts for SyncRequestTask, with the same shape as Request but without an upload code.
 */
package com.veldalin.android.fw.net;

public class SyncRequest {
	/**
	 * 请求方式接口
	 */
	public interface Method {
		int GET= 0;
		int POST= 1;
	}
	
	/**
	 * 请求过程接口
	 */
	public interface RequestProcess {
		void beforeRequest(SyncRequestTask mTask);
		String afterConnect(byte[] responseBody, String requestUrl, boolean isNeedDecode, String decodeKey);
	}
	
	/**
	 * 请求后处理接口
	 */
	public interface ResultProcess {
		void success(String content, Object... extras);
		void fail(Exception ex, Object... extras);
	}
}
