/*
 * Runs one HTTP request on a worker thread and turns the outcome into a JSON string in the
 * server's BaseRespBean format for the ResultHandlerInEvent. That string is the body of a 200
 * reply, or a locally built failure reply for other statuses, unreadable bodies, timeouts and
 * other errors. Subclasses supply doRequest and must set url, params and resultHandler before
 * execRequest runs. If delivering the string itself throws, the failure is posted to eventHandler,
 * which calls doExceptionHandler instead. The static helpers read the status and body and can be
 * used on their own.
 */
package com.ralbetec.babybus.babysongfm.net;

import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.JsonHelper;
import com.veldalin.android.fw.helper.LogHelper;
import com.ralbetec.babybus.babysongfm.bean.BaseRespBean;
import com.ralbetec.babybus.babysongfm.common.AppConstant;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;

/**
 * 这里封装了网络请求的详细与结果处理，不关心是用HttpClient还是URLConnection请求，关注返回结果，进行处理
 * 
 */
public abstract class CommonEventHandler {
	private static final String TAG = CommonEventHandler.class
			.getSimpleName();

	/**
	 * Callback pair: doResultHandler receives the result or failure JSON on the worker thread, and
	 * doExceptionHandler runs only when delivering that JSON throws.
	 */
	public interface ResultHandlerInEvent {
		public void doResultHandler(String resultString);

		public void doExceptionHandler();
	}

	String url;
	ArrayList<NameValuePair> params;
	boolean isEncrypt = true;
	ResultHandlerInEvent resultHandler;

	/**
	 * 获得请求的结果
	 * 
	 * @return
	 */
	public abstract HttpResponse doRequest() throws Exception;

	public void execRequest() {
		// doRequest runs on a new thread, so doResultHandler is also called off the main thread.
		// Only doExceptionHandler goes through eventHandler.
		new Thread() {
			// 请求返回的结果
			@Override
			public void run() {
				super.run();
				HttpResponse resp = null;
				try {
					resp = doRequest();
				} catch (Exception e) {
					try {
						e.printStackTrace();
						LogHelper.e(TAG, "error msg" + e.getMessage());

						// A thrown request becomes failure JSON delivered like a normal result, so
						// a timeout reaches the caller as a reply whose message is 请求超时.
						resultHandler.doResultHandler(getErrorRespJson(e));
						return;
					} catch (Exception e2) {
						// EVENT_EXCEPTION is the only message code eventHandler reacts to. It calls
						// doExceptionHandler on the handler's thread.
						sendMessage(AppConstant.MessageKey.EVENT_EXCEPTION, e2);
						e2.printStackTrace();
						return;
					}
				}

				// If doRequest threw, its timeout or error JSON was reported above. A null response
				// gets the generic failure JSON below.
				String result = null;
				try {
					/* 请求后台的值 */
					if (Helper.isNotNull(resp)
							&& CommonEventHandler.isHttpResponseSuccess(resp)) {
						result = CommonEventHandler
								.getHttpResponseString(resp);
					} else {
						result = CommonEventHandler
								.createSendFailJSON("网络请求错误");
					}
					// getHttpResponseString returns null when the body cannot be read, so a 200
					// reply with an unreadable entity also ends up as the generic failure JSON.
					if (Helper.isNull(result)) {
						result = CommonEventHandler
								.createSendFailJSON("网络请求错误");
					}
					LogHelper.i(TAG, "result: " + result);
					resultHandler.doResultHandler(result);
				} catch (Exception e) {
					sendMessage(AppConstant.MessageKey.EVENT_EXCEPTION, e);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Only status 200 counts as success, so 201, 204 or any redirect returns false. A null
	 * response, or an exception while reading the status line, also gives false instead of
	 * throwing.
	 */
	public static boolean isHttpResponseSuccess(HttpResponse httpResponse) {
		boolean result = false;
		try {
			if (Helper.isNotNull(httpResponse)) {
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					LogHelper.d(TAG, "发送成功！");
					result = true;
				} else {
					LogHelper.d(TAG,
							"发送失败:" + httpResponse.getStatusLine().toString());
				}
			} else {
				LogHelper.d(TAG, "服务器无响应！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Checks the status again, so it returns null for any non-200 response and an error body is
	 * never read.
	 */
	public static HttpEntity getHttpResponseEntity(HttpResponse httpResponse) {
		HttpEntity httpEntity = null;
		if (isHttpResponseSuccess(httpResponse)) {
			httpEntity = httpResponse.getEntity();
		}
		return httpEntity;
	}

	public static String getHttpResponseString(HttpResponse httpResponse) {
		return getHttpResponseString(httpResponse, "UTF-8");
	}

	/**
	 * EntityUtils.toString uses the charset named in the response's Content-Type and falls back to
	 * defaultCharset only when none is given. Parse and IO errors are logged and give null.
	 */
	public static String getHttpResponseString(HttpResponse httpResponse,
			String defaultCharset) {
		String res = null;
		HttpEntity httpEntity = getHttpResponseEntity(httpResponse);
		if (Helper.isNotNull(httpEntity)) {
			try {
				res = EntityUtils.toString(httpEntity, defaultCharset);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	// 请求出错
	private String getErrorRespJson(Exception e) {
		String result = null;
		// The java.util.concurrent, HttpClient connect and socket-read timeout types map to 请求超时,
		// and any other exception maps to 请求错误.
		if (e instanceof TimeoutException
				|| e instanceof ConnectTimeoutException
				|| e instanceof SocketTimeoutException) {
			result = createSendFailJSON("请求超时");
		} else {
			result = createSendFailJSON("请求错误");
		}
		return result;
	}

	public static String createSendFailJSON(String errmsg) {
		// RESPONSECODE_FAIL with the message builds a reply in the server's format, so callers parse local
		// failures the same way as server ones.
		BaseRespBean respBean = new BaseRespBean<String>(AppConstant.RESPONSECODE_FAIL, errmsg);
		return JsonHelper.toJson(respBean);
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that builds this
	 * object, so doExceptionHandler runs on that thread, and that thread must have a Looper.
	 */
	Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (AppConstant.MessageKey.EVENT_EXCEPTION == msg.what) {
				resultHandler.doExceptionHandler();
			}
		}
	};

	/**
	 * Called from the worker thread. obtainMessage takes a pooled Message, and a null msgObj just
	 * leaves obj unset.
	 */
	public void sendMessage(int msgType, Object msgObj) {
		Message msg = eventHandler.obtainMessage();
		msg.what = msgType;
		if (msgObj != null) {
			msg.obj = msgObj;
		}
		eventHandler.sendMessage(msg);
	}

}
