/*
 * Builds ready-to-run RequestTasks for GET and POST from a URL and a JSON parameter string, and
 * offers shortcuts that build and start them at once. Each task gets an anonymous RequestProcess.
 * For GET, beforeRequest rebuilds requestUrl by appending the JSON fields as path segments; for
 * POST, it puts the whole JSON string into the form body. Both turn the response into text through
 * decodeResponse, and both tasks are created with decoding switched off.
 */
package com.veldalin.android.fw.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.veldalin.android.fw.code.DES;
import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.LogHelper;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleHttpRequest {
    private static final String TAG = SimpleHttpRequest.class.getSimpleName();

    public static void post(Context ctx, String url, String paramJsonStr, Request.ResultProcess resultProcess, Object... extras) {
        RequestTask mTask = createPostTask(ctx, url, paramJsonStr, resultProcess, extras);
        mTask.request();
    }

    public static void post(Context ctx, String url, String paramJsonStr, Request.ResultProcess resultProcess, HashMap<String, String> heads, Object... extras) {
        RequestTask mTask = createPostTask(ctx, url, paramJsonStr, resultProcess, heads, extras);
        mTask.request();
	}
	
	public static void get(Context ctx, String url, String paramJsonStr, Request.ResultProcess resultProcess, Object... extras) {
        RequestTask mTask = createGetTask(ctx, url, paramJsonStr, resultProcess, extras);
        mTask.request();
    }

    public static void get(Context ctx, String url, String paramJsonStr, Request.ResultProcess resultProcess, HashMap<String, String> heads, Object... extras) {
        RequestTask mTask = createGetTask(ctx, url, paramJsonStr, resultProcess, heads, extras);
        mTask.request();
	}

    //------构建GetRequestTask
    public static RequestTask createGetTask(Context ctx, String url, String paramJsonStr, final Request.ResultProcess resultProcess, final Object... extras) {
        // Delegates with null heads, which request() turns into an empty header array.
        return createGetTask(ctx, url, paramJsonStr, resultProcess, null, extras);
	}

    public static RequestTask createGetTask(Context ctx, String url, String paramJsonStr, final Request.ResultProcess resultProcess, HashMap<String, String> heads, final Object... extras) {
        RequestTask mTask = new RequestTask();
        mTask.setRequestMethod(Request.Method.GET);
        mTask.setCtx(ctx);
        mTask.setUrl(url);
        // With decoding off, decodeResponse returns the body as plain text unless the caller
        // switches it on before request().
        mTask.setNeedDecode(false);
        mTask.setExtras(extras);
        mTask.setHeads(heads);

        mTask.setJsonParams(paramJsonStr);
        mTask.setRequestProcess(new Request.RequestProcess() {
			@Override
			public void beforeRequest(RequestTask mTask) {
				// The URL is built from getUrl rather than the current requestUrl, so calling
				// request() again does not append the parameters twice.
				mTask.setRequestUrl(joinUrl(mTask.getUrl(), mTask.getJsonParams()));
			}
			
			@Override
			public String afterConnect(byte[] responseBody, String req_url,boolean isDecode,String mDecodeKey) {
				return decodeResponse(responseBody, req_url, isDecode, mDecodeKey);
			}
		});

		mTask.setResultProcess(resultProcess);
        return mTask;
	}

	/**
	 * get方法拼接url，参数以/key/value形式追加
	 */
	private static String joinUrl(String url, String paramJsonStr) {
		StringBuilder sb = new StringBuilder();
		// Only one trailing slash is removed, because here the last slash is the final character.
		if (url.endsWith("/")) {
			sb.append(url.substring(0, url.lastIndexOf("/")));
		} else {
			sb.append(url);
		}

        JSONObject paramObject = null;
		if (Helper.isNotEmpty(paramJsonStr)) {
			try {
				paramObject = new JSONObject(paramJsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i(TAG, "get请求：参数json字符串转成jsonObject失败！！");
			}
		}

		if (Helper.isNotNull(paramObject)) {
			Iterator<String> jsonKeys = paramObject.keys();
			while (jsonKeys.hasNext()) {
				String paramsKey = jsonKeys.next();
				sb.append("/" + paramsKey + "/" + Uri.encode(String.valueOf(paramObject.opt(paramsKey))));
			}
		}
		return sb.toString();
	}

    //------构建PostRequestTask
	public static RequestTask createPostTask(Context ctx, final String url, final String paramJsonStr, final Request.ResultProcess resultProcess, final Object... extras) {
        return createPostTask(ctx, url, paramJsonStr, resultProcess, null, extras);
	}

    public static RequestTask createPostTask(Context ctx, final String url, final String paramJsonStr, final Request.ResultProcess resultProcess, HashMap<String, String> heads, final Object... extras) {
        LogHelper.v("json",paramJsonStr);
        RequestTask mTask = new RequestTask();
        mTask.setRequestMethod(Request.Method.POST);
        mTask.setCtx(ctx);
        mTask.setUrl(url);
        mTask.setNeedDecode(false);
        mTask.setExtras(extras);
        mTask.setHeads(heads);
        mTask.setJsonParams(paramJsonStr);
        mTask.setRequestProcess(new Request.RequestProcess() {
			@Override
			public void beforeRequest(RequestTask mTask) {
				// Fills the params field that request() posts. It runs inside request(), so
				// changes made to jsonParams after creation still apply.
				mTask.params = getPostRequestParams(mTask.getJsonParams());
			}
			
			@Override
			public String afterConnect(byte[] responseBody, String req_url,boolean isDecode,String mDecodeKey) {
				return decodeResponse(responseBody, req_url, isDecode, mDecodeKey);
			}
		});
		
		mTask.setResultProcess(resultProcess);
        return mTask;
	}

    //------get,post公共方法
    private static String decodeResponse(byte[] responseBody, String url,boolean isNeedDecode,String decodeKey){
    	String content = "";
		// A null or empty body yields an empty string, never null.
		if (Helper.isNotNull(responseBody) && responseBody.length > 0) {
			// Decoding is skipped when isNeedDecode is false or the URL contains flag=1. Otherwise
			// DES.decodeWithBase64 receives the key, any NUL characters in its result are removed,
			// and an empty result leaves content empty.
			if (isNeedDecode && !url.contains("flag=1")) {
				String decodeResult = DES.decodeWithBase64(responseBody, decodeKey);
				if (Helper.isNotEmpty(decodeResult)) {
					content = decodeResult.replace("\0", "");
				}
			} else {
				// Uses the platform default charset.
				content = new String(responseBody);
			}
		}
		return content;
    }
    
    private static RequestParams getPostRequestParams(String paramJsonStr){
    	RequestParams params = new RequestParams();
		if (Helper.isNotEmpty(paramJsonStr)) {
			// The JSON is sent unchanged as the single form field named string; a null or empty
			// string sends no fields.
			params.put("string", paramJsonStr);
		}
		return params;
    }
}
