/*
 * Factory methods that build a ready-to-run POST SyncRequestTask: the JSON string is sent as one
 * form parameter and the response is returned as text. The RequestProcess it installs builds
 * params in beforeRequest and turns the body into a string in afterConnect.
 */
package com.veldalin.android.fw.net;

import android.content.Context;

import com.veldalin.android.fw.code.DES;
import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.LogHelper;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

public class SyncSimpleHttpRequest {

	private static final String TAG = SyncSimpleHttpRequest.class.getSimpleName();

	/**
	 * 创建一个普通HTTP POST网络同步，带参数jsonStr为json字符串
	 * 
	 */
	public static SyncRequestTask createSyncPostTask(Context ctx, String url, String paramJsonStr, SyncRequest.ResultProcess resultProcess, Object... extras) {
		// Delegates with null headers, so request() adds no extra headers.
		return createSyncPostTask(ctx, url, paramJsonStr, resultProcess, null, extras);
	}

	/**
	 * 创建一个普通HTTP POST网络同步，带参数jsonStr为json字符串
	 * 
	 */
	public static SyncRequestTask createSyncPostTask(Context ctx, String url, String paramJsonStr, SyncRequest.ResultProcess resultProcess, HashMap<String, String> heads, Object... extras) {
		LogHelper.v("json", paramJsonStr);
		SyncRequestTask task = new SyncRequestTask();
		task.setRequestMethod(SyncRequest.Method.POST);
		task.setCtx(ctx);
		task.setUrl(url);
		// Decoding is off, so the DES branch of decodeResponse runs only if setNeedDecode(true) is
		// called later.
		task.setNeedDecode(false);
		task.setExtras(extras);
		task.setHeads(heads);
		task.setJsonParams(paramJsonStr);
		task.setRequestProcess(new SyncRequest.RequestProcess() {

			@Override
			public void beforeRequest(SyncRequestTask task) {
				// The JSON is read when the request is sent, so calling setJsonParams after
				// creation still changes the body.
				task.params = getPostRequestParams(task.getJsonParams());
			}

			@Override
			public String afterConnect(byte[] responseBody, String req_url, boolean isDecode, String mDecodeKey) {
				return decodeResponse(responseBody, req_url, isDecode, mDecodeKey);
			}

		});
		task.setResultProcess(resultProcess);
		return task;
	}

	private static String decodeResponse(byte[] responseBody, String url, boolean isNeedDecode, String decodeKey) {
		String content = "";
		// A null or empty body returns "".
		if (Helper.isNotNull(responseBody) && responseBody.length > 0) {
			// DES decoding needs the flag set and no "flag=1" in the URL. NUL characters are
			// stripped from the decoded text, and an empty decode result leaves "".
			if (isNeedDecode && !url.contains("flag=1")) {
				String decodeResult = DES.decodeWithBase64(responseBody, decodeKey);
				if (Helper.isNotEmpty(decodeResult))
					content = decodeResult.replace("\0", "");
			} else {
				// Uses the platform default charset.
				content = new String(responseBody);
			}
		}
		return content;
	}

	private static RequestParams getPostRequestParams(String paramJsonStr) {
		RequestParams params = new RequestParams();
		if (Helper.isNotEmpty(paramJsonStr)) {
			// The whole JSON text goes under the single form key "string"; if the JSON is empty,
			// the POST has no parameters.
			params.put("string", paramJsonStr);// 以单参数方式加入
		}
		return params;
	}
}
