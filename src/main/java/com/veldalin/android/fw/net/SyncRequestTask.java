/*
 * Holds the settings for one HTTP request, sends it through a SyncHttpClient, and receives the
 * responses itself as the HttpResponseListener. Callers set the context, URL, method, headers,
 * extras and the two SyncRequest callbacks, then call request(). request() checks the network and
 * the URL, lets RequestProcess.beforeRequest fill params, normalizes the URL, adds the headers and
 * issues a GET or POST. A successful body goes through RequestProcess.afterConnect and then
 * ResultProcess.success. Failures become RequestException messages passed to ResultProcess.fail,
 * and failures found before sending are posted to the main looper.
 */
package com.veldalin.android.fw.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veldalin.android.fw.R;
import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.LogHelper;
import com.veldalin.android.fw.helper.NetworkHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 同步通用网络请求
 */
public class SyncRequestTask implements HttpResponseListener {

	private static final String TAG = SyncRequestTask.class.getSimpleName();
	/**
	 * Defaults to GET; with any value other than GET or POST, request() still runs beforeRequest
	 * and adds headers but makes no HTTP call and calls no callback.
	 */
	private int requestMethod = SyncRequest.Method.GET;
	/**
	 * This is the working URL. setUrl copies url into it and request() overwrites it with the
	 * normalized form, so url keeps the caller's original value.
	 */
	private String requestUrl;
	private SyncRequest.RequestProcess requestProcess;
	protected HashMap<String, String> heads;
	protected Context ctx;
	protected String url;
	protected String jsonParams;
	protected String decodeKey;
	protected Object[] extras;
	protected SyncRequest.ResultProcess resultProcess;
	private SyncHttpClient sHttpClient = new SyncHttpClient();
	/**
	 * No setter exists for this field, so it is filled through protected access, normally by
	 * RequestProcess.beforeRequest; only POST sends it.
	 */
	protected RequestParams params;
	protected boolean isNeedDecode = true;
	protected File[] files;
	protected String[] fileKeys;

	public Context getCtx() {
		return ctx;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		// Resetting requestUrl here means a setRequestUrl call made before setUrl is lost.
		this.url = url;
		requestUrl = url;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public String getJsonParams() {
		return jsonParams;
	}

	public void setJsonParams(String jsonParams) {
		this.jsonParams = jsonParams;
	}

	public String getDecodeKey() {
		return decodeKey;
	}

	public void setDecodeKey(String decodeKey) {
		this.decodeKey = decodeKey;
	}

	public Object[] getExtras() {
		return extras;
	}

	public void setExtras(Object[] extras) {
		this.extras = extras;
	}

	public SyncRequest.ResultProcess getResultProcess() {
		return resultProcess;
	}

	public void setResultProcess(SyncRequest.ResultProcess resultProcess) {
		this.resultProcess = resultProcess;
	}

	public void setsHttpClient(SyncHttpClient sHttpClient) {
		this.sHttpClient = sHttpClient;
	}

	public boolean isNeedDecode() {
		return isNeedDecode;
	}

	public void setNeedDecode(boolean isNeedDecode) {
		this.isNeedDecode = isNeedDecode;
	}

	public int getRequestMethod() {
		return requestMethod;
	}
	
	public String[] getFileKeys() {
		return fileKeys;
	}

	public void setFileKeys(String[] fileKeys) {
		this.fileKeys = fileKeys;
	}

	public File[] getFiles() {
		return files;
	}

	public void setFiles(File[] files) {
		this.files = files;
	}

	public void setRequestMethod(int requestMethod) {
		this.requestMethod = requestMethod;
	}

	public SyncRequest.RequestProcess getRequestProcess() {
		return requestProcess;
	}

	public void setRequestProcess(SyncRequest.RequestProcess requestProcess) {
		this.requestProcess = requestProcess;
	}

	/**
	 * Returns the same SyncHttpClient, typed as its superclass; request() sends headers and calls
	 * through it.
	 */
	public AsyncHttpClient getHttpClient() {
		return sHttpClient;
	}

	public HashMap<String, String> getHeads() {
		return heads;
	}

	public void setHeads(HashMap<String, String> heads) {
		this.heads = heads;
	}

	public void request() {
		// Connectivity is checked first; with no network, beforeRequest never runs and only the
		// posted fail message reaches resultProcess.
		if (!NetworkHelper.isNetworkAvailable(ctx)) {
			callFailOnMain(R.string.errormsg_requesterror_notnet);
			return;
		}

		if (Helper.isEmpty(requestUrl)) {
			callFailOnMain(R.string.errormsg_requesterror);
		} else {
			// Runs before URL normalization and before params is read, so it may set params or
			// change requestUrl.
			if (Helper.isNotNull(requestProcess))
				requestProcess.beforeRequest(this);
			StringBuilder builder = new StringBuilder();
			if (requestUrl.startsWith("https://")) {
				builder.append("https://");
				builder.append(requestUrl.substring(8).replace("//", "/"));
			} else if (requestUrl.startsWith("http://")) {
				builder.append("http://");
				builder.append(requestUrl.substring(7).replace("//", "/"));
			} else {
				builder.append("http://");
				builder.append(requestUrl.replace("//", "/"));
			}
			// Because the normalized value is stored, onSuccess passes this form to afterConnect.
			requestUrl = builder.toString();
			// 添加请求头信息
			if (!Helper.isNull(heads) && heads.size() > 0) {
				Iterator<Map.Entry<String, String>> ite = heads.entrySet().iterator();
				while (ite.hasNext()) {
					Map.Entry<String, String> item = ite.next();
					getHttpClient().addHeader(item.getKey(), item.getValue());
				}
			}
			// GET passes null params, so anything in params is sent only for POST.
			if (requestMethod == SyncRequest.Method.GET) {
				// The handler sends every callback back to this task, with extras fixed at the
				// moment of the call.
				getHttpClient().get(ctx, requestUrl, null, getResponseHandler(this, extras));
				LogHelper.v("GET", requestUrl);
			} else if (SyncRequest.Method.POST == requestMethod) {
				getHttpClient().post(ctx, requestUrl, params, getResponseHandler(this, extras));
				LogHelper.v("POST", requestUrl);
			}
		}
	}

	private static final int MSGKEY_FAIL = 10001;
	/**
	 * Created lazily by callFailOnMain and bound to the main looper, so fail runs on the UI thread
	 * whatever thread called request().
	 */
	private Handler handler;

	/**
	 * 通过Handler转到主线程抛错误信息
	 * 
	 */
	public void callFailOnMain(int errorMsgId) {
		if (Helper.isNull(handler))
			handler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					// arg1 carries a string resource id, which is resolved to text through
					// getCtx() when the message is delivered; extras are also read at that point.
					if (MSGKEY_FAIL == msg.what && Helper.isNotNull(resultProcess))
						resultProcess.fail(new RequestException(getCtx().getString(msg.arg1)), extras);
				}

			};
		Message msg = handler.obtainMessage(MSGKEY_FAIL);
		msg.arg1 = errorMsgId;
		handler.sendMessage(msg);
	}

	/**
	 * Adapts AsyncHttpResponseHandler callbacks to an HttpResponseListener and passes the same
	 * extras to each one. A null listener turns every callback into a no-op, and progress is
	 * passed only to the superclass.
	 */
	public static AsyncHttpResponseHandler getResponseHandler(final HttpResponseListener mListener, final Object... mExtras) {
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				if (Helper.isNotNull(mListener))
					mListener.onStart(mExtras);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (Helper.isNotNull(mListener))
					mListener.onFinish(mExtras);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (Helper.isNotNull(mListener)) {
					// Both success overloads are called in order, the one with status and headers
					// first; in this class only the body-only one acts.
					mListener.onSuccess(statusCode, headers, responseBody, mExtras);
					mListener.onSuccess(responseBody, mExtras);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (Helper.isNotNull(mListener))
					mListener.onFailure(statusCode, headers, responseBody, error, mExtras);
			}

		};
		return responseHandler;
	}

	protected Exception getNetException(Context ctx, Throwable error) {
		RequestException exception;
		// Connectivity is checked before the error type, so a timeout that happens while offline
		// is reported as no network.
		if (!NetworkHelper.isNetworkAvailable(ctx)) {
			exception = new RequestException(ctx.getString(R.string.errormsg_requesterror_notnet));
		} else if (error instanceof TimeoutException || error instanceof ConnectTimeoutException || error instanceof SocketTimeoutException) {
			exception = new RequestException(ctx.getString(R.string.errormsg_requesttimeout));
		} else {
			exception = new RequestException(ctx.getString(R.string.errormsg_requesterror));
		}
		return exception;
	}

	@Override
	public boolean onStart(Object... extras) {
		return false;
	}

	@Override
	public boolean onFinish(Object... extras) {
		return false;
	}

	@Override
	public void sendProgressMessage(int bytesWritten, int bytesTotal) {

	}

	@Override
	public boolean onSuccess(byte[] responseBody, Object... extras) {
		// Both processes are needed; if either is null nothing is delivered, and true is still
		// returned.
		if (Helper.isNotNull(requestProcess) && Helper.isNotNull(resultProcess)) {
			String content = requestProcess.afterConnect(responseBody, requestUrl, isNeedDecode, decodeKey);
			LogHelper.v("请求成功，结果: "+content);
			resultProcess.success(content, extras);
		}
		return true;
	}

	@Override
	public boolean onSuccess(int statusCode, Header[] headers, byte[] responseBody, Object... extras) {
		return false;
	}

	@Override
	public boolean onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object... extras) {
		LogHelper.v("请求失败，错误信息: "+error.getMessage());
		if (Helper.isNotNull(resultProcess)) {
			// No main-thread post is made here, so fail runs on whatever thread the client uses to
			// deliver this callback.
			resultProcess.fail(getNetException(ctx, error), extras);
		}
		return false;
	}

}
