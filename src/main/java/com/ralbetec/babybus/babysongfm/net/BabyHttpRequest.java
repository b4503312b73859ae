/*
 * Builds a GET or POST RequestTask through SimpleHttpRequest and passes it to BabyRequest, so the
 * caller's ResultProcess gets success only for replies whose BaseRespBean envelope reports
 * success.
 */
package com.ralbetec.babybus.babysongfm.net;

import android.content.Context;

import com.veldalin.android.fw.net.Request;
import com.veldalin.android.fw.net.RequestTask;
import com.veldalin.android.fw.net.SimpleHttpRequest;

/**
 * 基于Http的request类
 * 
 */
public class BabyHttpRequest extends BabyRequest {

    
    public void get(Context ctx, String url, String urlParamJsonStr,
            Request.ResultProcess resultProcess, Object... extras) {
        RequestTask task = SimpleHttpRequest.createGetTask(ctx, url, urlParamJsonStr, resultProcess,
                extras);
        // init sends the request at once, so each get or post call sends one request and rebinds
        // this object to that new task.
        super.init(ctx, task);
    }

    public void post(Context ctx, String url, String postParamJsonStr,
            Request.ResultProcess resultProcess, Object... extras) {
        RequestTask task = SimpleHttpRequest.createPostTask(ctx, url, postParamJsonStr,
                resultProcess, extras);
        super.init(ctx, task);
    }

}
