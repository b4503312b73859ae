/*
 * Runs one asynchronous HTTP call on a shared AsyncHttpClient and routes the outcome to a
 * ResultProcess. The caller fills the task through setters and then calls request(). request()
 * checks connectivity, lets the RequestProcess rewrite the URL or body, normalises the URL,
 * attaches headers and dispatches GET or POST. The library's events pass through the handler from
 * getResponseHandler back into this task's HttpResponseListener methods. There onSuccess turns the
 * bytes into text through the RequestProcess and onFailure maps the error to a message, while
 * failures found before sending are posted to the main thread instead.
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

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicHeader;

public class RequestTask implements HttpResponseListener {

    private static final String TAG = RequestTask.class.getSimpleName();

    /** 消息key:请求失败 */
    private static final int MSGKEY_FAIL = 10001;

    /**
     * 请求任务参数
     */
    protected Context ctx;
    protected String url;
    /**
     * The URL actually sent. setUrl resets it to url, the RequestProcess may replace it in
     * beforeRequest, and request() overwrites it with its normalised form, which onSuccess later
     * passes to afterConnect.
     */
    private String requestUrl;
    protected String jsonParams;

    protected String[] fileKeys;
    protected File[] files;

    protected String decodeKey;
    protected Object[] extras;
    private int requestMethod = Request.Method.GET;
    /**
     * Defaults to true; this class only forwards it to afterConnect, which decides what it means.
     */
    protected boolean isNeedDecode = true;
    protected HashMap<String, String> heads;

    protected Request.ResultProcess resultProcess;
    private Request.RequestProcess requestProcess;

    /**
     * One client serves every task, so setsHttpClient swaps it for all later requests;
     * getsHttpClient and getHttpClient return the same instance.
     */
    private static AsyncHttpClient sHttpClient = new AsyncHttpClient();
    protected RequestParams params;

    public Context getCtx() {
        return this.ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
        // Setting url also resets requestUrl, which discards any rewrite made by an earlier
        // request.
        this.requestUrl = url;
    }

    public String getRequestUrl() {
        return this.requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getJsonParams() {
        return this.jsonParams;
    }

    public void setJsonParams(String jsonParams) {
        this.jsonParams = jsonParams;
    }

    public String getDecodeKey() {
        return this.decodeKey;
    }

    public void setDecodeKey(String decodeKey) {
        this.decodeKey = decodeKey;
    }

    public Object[] getExtras() {
        return this.extras;
    }

    public void setExtras(Object[] extras) {
        this.extras = extras;
    }

    public Request.ResultProcess getResultProcess() {
        return this.resultProcess;
    }

    public void setResultProcess(Request.ResultProcess resultProcess) {
        this.resultProcess = resultProcess;
    }

    public static AsyncHttpClient getsHttpClient() {
        return sHttpClient;
    }

    public static void setsHttpClient(AsyncHttpClient sHttpClient) {
        RequestTask.sHttpClient = sHttpClient;
    }

    public boolean isNeedDecode() {
        return this.isNeedDecode;
    }

    public void setNeedDecode(boolean isNeedDecode) {
        this.isNeedDecode = isNeedDecode;
    }

    public int getRequestMethod() {
        return this.requestMethod;
    }

    public String[] getFileKeys() {
        return this.fileKeys;
    }

    public void setFileKeys(String[] fileKeys) {
        this.fileKeys = fileKeys;
    }

    public File[] getFiles() {
        return this.files;
    }

    public void setFiles(File[] files) {
        this.files = files;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public Request.RequestProcess getRequestProcess() {
        return this.requestProcess;
    }

    public void setRequestProcess(Request.RequestProcess requestProcess) {
        this.requestProcess = requestProcess;
    }

    public static AsyncHttpClient getHttpClient() {
        return sHttpClient;
    }

    public HashMap<String, String> getHeads() {
        return this.heads;
    }

    public void setHeads(HashMap<String, String> heads) {
        this.heads = heads;
    }

    public void request() {
        // With no network nothing is sent and only the fail callback runs, later on the main
        // thread; an empty requestUrl takes the same path with the generic error message.
        if (NetworkHelper.isNetworkAvailable(ctx)) {
            if (!Helper.isEmpty(requestUrl)) {
                if (Helper.isNotNull(requestProcess)) {
                    // beforeRequest runs before normalisation, so a URL it builds is normalised
                    // too, and a body it puts into params is ready for the POST branch.
                    requestProcess.beforeRequest(this);
                }
                //拼接http(s):// + url
                StringBuilder sb = new StringBuilder();
                if (requestUrl.startsWith("https://")) {
                    sb.append("https://");
                    sb.append(requestUrl.substring(8).replace("//", "/"));
                } else {
                    sb.append("http://");
                    if (requestUrl.startsWith("http://")) {
                        sb.append(requestUrl.substring(7).replace("//", "/"));
                    } else {
                        sb.append(requestUrl.replace("//", "/"));
                    }
                }
                requestUrl = sb.toString();

                // The heads go with this request only, since the client is shared by every task.
                Header[] headers = new Header[Helper.isNull(heads) ? 0 : heads.size()];
                if (!Helper.isNull(heads) && heads.size() > 0) {
                    Iterator ite = heads.entrySet().iterator();
                    for (int i = 0; ite.hasNext(); i++) {
                        Map.Entry item = (Map.Entry) ite.next();
                        headers[i] = new BasicHeader((String) item.getKey(), (String) item.getValue());
                    }
                }

                //GET直接请求，POST与UPLOAD都以POST方式提交
                if (Request.Method.GET == requestMethod) {
                    // GET passes no RequestParams, so any query data must already be in
                    // requestUrl, which is where SimpleHttpRequest's GET process puts it.
                    getHttpClient().get(ctx, requestUrl, headers, null, getResponseHandler(this, extras));
                    LogHelper.v("GET", requestUrl);
                } else if (Request.Method.POST == requestMethod || Request.Method.UPLOAD == requestMethod) {
                    // params, filled in beforeRequest, is sent as the body, and no explicit
                    // content type is given.
                    getHttpClient().post(ctx, requestUrl, headers, params, null, getResponseHandler(this, extras));
                    LogHelper.v("POST", requestUrl);
                }
            } else {
                callFailOnMain(R.string.errormsg_requesterror);
            }
        } else {
            callFailOnMain(R.string.errormsg_requesterror_notnet);
        }
    }

    /**
     * 在主线程中产生一个错误回调
     */
    public void callFailOnMain(int errorMsgId) {
        // The handler is built lazily on the main looper and then kept, so every early failure of
        // this task is delivered on the main thread in posting order; msg.arg1 carries the string
        // resource id that becomes the exception message.
        if (Helper.isNull(handler)) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override public void handleMessage(Message msg) {
                    // If resultProcess is null when the message arrives, the failure is dropped.
                    if (MSGKEY_FAIL == msg.what && Helper.isNotNull(resultProcess)) {
                        resultProcess.fail(
                                new RequestException(getCtx().getString(msg.arg1)),
                                extras);
                    }
                }
            };
        }
        Message msg = handler.obtainMessage(MSGKEY_FAIL);
        msg.arg1 = errorMsgId;
        handler.sendMessage(msg);
    }

    private Handler handler;

    /**
     * Builds the library handler that forwards each event, with the same extras, to the listener,
     * and a null listener turns every event into a no-op. It needs no task instance and accepts
     * any HttpResponseListener.
     */
    public static AsyncHttpResponseHandler getResponseHandler(final HttpResponseListener mListener, final Object... mExtras) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (Helper.isNotNull(mListener)) {
                    mListener.onStart(mExtras);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (Helper.isNotNull(mListener)) {
                    mListener.onFinish(mExtras);
                }
            }

            @Override
            public void onProgress(int bytesWritten, int bytesTotal) {
                super.onProgress(bytesWritten, bytesTotal);
            }

            @Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (Helper.isNotNull(mListener)) {
                    // Both success overloads are called, the status-aware one first; RequestTask
                    // does its work only in the body-only overload.
                    mListener.onSuccess(statusCode, headers, responseBody, mExtras);
                    mListener.onSuccess(responseBody, mExtras);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (Helper.isNotNull(mListener)) {
                    mListener.onFailure(statusCode, headers, responseBody, error, mExtras);
                }
            }
        };
    }

    /**
     * 错误信息
     */
    protected Exception getNetException(Context ctx, Throwable error) {
        // The network check comes first, so an offline device reports the no-network message even
        // for a timeout. Otherwise the three timeout types map to the timeout message and anything
        // else to the generic error.
        if (!NetworkHelper.isNetworkAvailable(ctx)) {
            return new RequestException(ctx.getString(R.string.errormsg_requesterror_notnet));
        } else {
            if (error instanceof TimeoutException || error instanceof ConnectTimeoutException || error instanceof SocketTimeoutException) {
                return new RequestException(ctx.getString(R.string.errormsg_requesttimeout));
            } else {
                return new RequestException(ctx.getString(R.string.errormsg_requesterror));
            }
        }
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
    public boolean onSuccess(byte[] responseBody, Object... extras) {
        // Nothing is reported unless both processes are set. For example, if afterConnect returns
        // "ok", success receives "ok" together with this task's extras.
        if(Helper.isNotNull(requestProcess) && Helper.isNotNull(resultProcess)){
            String content = requestProcess.afterConnect(responseBody,requestUrl,isNeedDecode,decodeKey);
            LogHelper.v("请求成功，结果: " + content);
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
        LogHelper.v("请求失败，错误信息: " + error.getMessage());
        // The callback gets a RequestException with a localised message from getNetException, not
        // the library's Throwable.
        if(Helper.isNotNull(resultProcess)){
            resultProcess.fail(
                    getNetException(ctx, error),
                    extras);
        }
        return false;
    }

    @Override
    public void sendProgressMessage(int bytesWritten, int bytesTotal) {
    }
}
