/*
 * Downloads a file with an HTTP GET through one static AsyncHttpClient and hands the result to
 * callback objects. A caller sets ctx, the url and the two process objects, then calls request(),
 * which checks the network, lets DownloadProcess.beforeRequest run, normalizes requestUrl and
 * sends the request with a handler built by getResponseHandler. That handler forwards the client's
 * callbacks back to this task as an HttpResponseListener; on success afterConnect turns the body
 * into a File, and success or fail on DownloadResultProcess reports the outcome along with extras.
 */
package com.veldalin.android.fw.net;

import android.content.Context;

import com.veldalin.android.fw.R;
import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.LogHelper;
import com.veldalin.android.fw.helper.NetworkHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 下载文件请求封装类
 */
public class DownloadTask implements HttpResponseListener {
    private static final String TAG = DownloadTask.class.getSimpleName();

    /**
     * Shared by every task in the process; setsHttpClient swaps it for all of them, including
     * requests started later.
     */
    private static AsyncHttpClient sHttpClient = new AsyncHttpClient();

    protected Context ctx;
    /**
     * 请求URL
     */
    protected String url;

    /**
     * The URL actually sent; setUrl resets it to url, and request() overwrites it with the
     * normalized form, so calling request() twice normalizes an already normalized value.
     */
    private String requestUrl;
    /**
     * 下载后文件保存的路径
     */
    protected String saveDir;
    /**
     * JSON格式的请求参数
     */
    protected String jsonParams;
    /**
     * 回调的附加参数
     */
    protected Object[] extras;
    /**
     * 请求参数
     */
    protected RequestParams params;
    /**
     * 请求前及连接后数据处理接口
     */
    private Request.DownloadProcess requestProcess;
    /**
     * 请求结果处理接口
     */
    protected Request.DownloadResultProcess resultProcess;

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
        this.url = url;
        this.requestUrl = url;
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

    public Object[] getExtras() {
        return extras;
    }
    public void setExtras(Object[] extras) {
        this.extras = extras;
    }

    public static AsyncHttpClient getsHttpClient() {
        return sHttpClient;
    }
    public static void setsHttpClient(AsyncHttpClient sHttpClient) {
        DownloadTask.sHttpClient = sHttpClient;
    }
    public Request.DownloadProcess getRequestProcess() {
        return requestProcess;
    }

    public String getSaveDir() {
        return saveDir;
    }
    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }
    public void setRequestProcess(Request.DownloadProcess requestProcess) {
        this.requestProcess = requestProcess;
    }

    public Request.DownloadResultProcess getResultProcess() {
        return resultProcess;
    }

    public void setResultProcess(Request.DownloadResultProcess resultProcess) {
        this.resultProcess = resultProcess;
    }

    public static AsyncHttpClient getHttpClient() {
        return sHttpClient;
    }

    public void request() {
        if (NetworkHelper.isNetworkAvailable(ctx)) {
            if (Helper.isNotNull(requestProcess)) {
                // Runs before normalization, so a URL set here through setRequestUrl still gets
                // its scheme and slashes fixed.
                requestProcess.beforeRequest(this);
            }
            // 保留 https:// 前缀，其余统一加上 http:// 前缀，并合并路径中的重复斜杠
            StringBuilder builder = new StringBuilder();
            if (this.requestUrl.startsWith("https://")) {
                builder.append("https://");
                builder.append(this.requestUrl.substring(8).replace("//", "/"));
            } else {
                builder.append("http://");
                if (this.requestUrl.startsWith("http://")) {
                    builder.append(this.requestUrl.substring(7).replace("//", "/"));
                } else {
                    builder.append(this.requestUrl.replace("//", "/"));
                }
            }
            this.requestUrl = builder.toString();
            // This task is its own listener, and extras are captured by the handler so every
            // callback receives the same array.
            getHttpClient().get(ctx, this.requestUrl, null, getResponseHandler(this, extras));
            LogHelper.v("下载文件", this.requestUrl);
        } else {
            // Without a network, fail is called right away, and onStart and onFinish never fire.
            if (Helper.isNotNull(resultProcess)) {
                resultProcess.fail(new RequestException(getCtx().getString(R.string.errormsg_requesterror_notnet)), extras);
            }
        }
    }
    /**
     * Each override calls the listener only when it passes the isNotNull check; onSuccess calls
     * the detailed overload first and then the bytes-only one, and the boolean results are
     * ignored.
     */
    public static AsyncHttpResponseHandler getResponseHandler(final HttpResponseListener mListener, final Object... mExtras) {
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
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
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
                if (Helper.isNotNull(mListener)) {
                    mListener.onSuccess(statusCode, headers, responseBody, mExtras);
                    mListener.onSuccess(responseBody, mExtras);
                }
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
                if (Helper.isNotNull(mListener)) {
                    mListener.onFailure(statusCode, headers, responseBody, error, mExtras);
                }
            }
        };
        return responseHandler;
    }

    protected Exception getNetException(Context ctx, Throwable error) {

        RequestException exception;
        // Network state is checked first, so a timeout that happens while the network is down is
        // reported as no network rather than as a timeout.
        if (!NetworkHelper.isNetworkAvailable(ctx)) {
            exception = new RequestException(ctx.getString(R.string.errormsg_requesterror_notnet));
        } else if (error instanceof TimeoutException
                || error instanceof ConnectTimeoutException
                || error instanceof SocketTimeoutException) {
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
    public boolean onSuccess(byte[] responseBody, Object... extras) {
        // If either process is missing the body is dropped and nothing is reported to the caller,
        // yet true is still returned.
        if (Helper.isNotNull(requestProcess) && Helper.isNotNull(resultProcess)) {
            File file = requestProcess.afterConnect(responseBody, this);
            // A null File from afterConnect is treated as a failed download with the not-a-file
            // message.
            if (Helper.isNull(file)) {
                resultProcess.fail(new RequestException(getCtx().getString(R.string.errormsg_downfileerror_notfile)), extras);
            } else {
                LogHelper.v("下载成功，结果: " + file.getAbsolutePath());
                resultProcess.success(file, extras);
            }
        }
        return true;
    }

    @Override
    public boolean onSuccess(int statusCode, Header[] headers, byte[] responseBody, Object... extras) {
        // Returns false without acting; all success handling happens in the bytes-only overload,
        // which the handler calls right after this one.
        return false;
    }

    @Override
    public boolean onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object... extras) {

        LogHelper.v("下载失败，错误信息: " + error.getMessage());
        // The raw Throwable is not passed on; getNetException maps it to one of three
        // RequestException messages.
        if (Helper.isNotNull(resultProcess)) {
            resultProcess.fail(getNetException(ctx, error), extras);
        }
        return false;
    }

    @Override
    public void sendProgressMessage(int bytesWritten, int bytesTotal) {

    }
}
