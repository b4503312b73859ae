/*
 * Posts form-encoded name/value pairs to a URL with a new DefaultHttpClient and passes the
 * response into CommonEventHandler's result handling. Each constructor fills the shared fields and
 * calls execRequest at once, so creating an instance is what sends the request. The resultHandler
 * must be ready before the constructor is called.
 */
package com.ralbetec.babybus.babysongfm.net;

import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class EventHandler2Post extends CommonEventHandler {
	private static final String TAG = EventHandler2Post.class.getSimpleName();


	public EventHandler2Post(String url, ArrayList<NameValuePair> params,
			ResultHandlerInEvent resultHandler) {
		this.url = url;
		this.params = params;
		this.resultHandler = resultHandler;
		this.execRequest();
	}

    /**
     * Same as the three-argument form, but it also sets isEncrypt, which otherwise stays true.
     */
    public EventHandler2Post(String url, ArrayList<NameValuePair> params,
            ResultHandlerInEvent resultHandler, boolean isEncrypt) {
        this.url = url;
        this.params = params;
        this.resultHandler = resultHandler;
        this.isEncrypt = isEncrypt;
        this.execRequest();
    }

	@Override
	public HttpResponse doRequest() throws Exception {
		LogHelper.i(TAG, url);
		return sendHttpPostString(url, params);
	}

	/**
     * 
     * @throws Exception
     *             当网络发生问题时由上层处理
     * 
     */
    public static HttpResponse sendHttpPostString(String url, List<NameValuePair> postpair)
            throws Exception {
        // The connection timeout is 10 s and the read timeout 45 s. Going past them throws
        // ConnectTimeoutException or SocketTimeoutException, which getErrorRespJson reports as
        // 请求超时.
        HttpResponse httpResponse = null;
        // An empty URL skips the request and returns null, and execRequest turns that into the
        // generic 网络请求错误 failure JSON.
        if (Helper.isNotEmpty(url)) {
            /* HttpParams */
            HttpParams httpParameters = new BasicHttpParams();
            /* 设置链接超时 */
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            /* 设置返回超时 */
            HttpConnectionParams.setSoTimeout(httpParameters, 45000);
            /* 建立HttpClient */
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            /* 创建HttpPost对象 */
            HttpPost httppost = new HttpPost(url);

            // With no pairs no entity is set, so the POST is sent with an empty body.
            if (Helper.isNotEmpty(postpair)) {
                // 发送给服务器的数据作为参数添加到Post中
                httppost.setEntity(new UrlEncodedFormEntity(postpair));
            }
            // 发送Post,并返回一个HttpResponse对象
            httpResponse = httpclient.execute(httppost);

        }
        return httpResponse;
    }
}
