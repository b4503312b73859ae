/*
 * Wraps a framework RequestTask so each server reply is parsed as a BaseRespBean envelope before
 * the caller sees it. init keeps the task's own ResultProcess in mTaskResultProcess, puts this
 * object in its place, then starts the request. success passes the raw string on only when the
 * envelope reports success; otherwise it turns the envelope's info into a RequestException for the
 * caller's fail.
 */
package com.ralbetec.babybus.babysongfm.net;

import android.content.Context;

import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.JsonHelper;
import com.veldalin.android.fw.net.Request;
import com.veldalin.android.fw.net.RequestException;
import com.veldalin.android.fw.net.RequestTask;
import com.google.gson.reflect.TypeToken;
import com.ralbetec.babybus.babysongfm.bean.BaseRespBean;

/**
 * 应用网络请求的基类，收到网络返回后，先解析基本对象，根据是否链接请求成功来确定处理方式<br/>
 * 
 */
public abstract class BabyRequest implements Request.ResultProcess {
    Context mCtx;
    RequestTask mTask;
    Request.ResultProcess mTaskResultProcess;

    public BabyRequest() {
    }

    public BabyRequest(Context ctx, RequestTask task) {
        this.init(ctx, task);
    }

    /**
     * The caller's ResultProcess must be read from the task before setResultProcess replaces it
     * with this object, or the original would be lost.
     */
    protected void init(Context ctx, RequestTask task) {
        this.mCtx = ctx;
        this.mTask = task;
        this.mTaskResultProcess = task.getResultProcess();
        this.mTask.setResultProcess(this);
        doRequestTask();
    }

    protected void doRequestTask() {
        this.mTask.request();
    }

    @Override
    public void success(String resultStr, Object... extras) {
        BaseRespBean entity = JsonHelper.fromJson(resultStr,
                new TypeToken<BaseRespBean>() {
                }.getType());
        if (entity.isSuccess()) {
            this.mTaskResultProcess.success(resultStr, extras);
        } else {
            this.mTaskResultProcess.fail(new RequestException(entity
                    .getInfo()), extras);
        }
    }

    @Override
    public void fail(Exception exception, Object... extras) {
        this.callFailProcess(exception);
    }

    /**
     * Reports the task's own extras, not those handed to fail, and does nothing when no caller
     * ResultProcess was captured.
     */
    protected void callFailProcess(Exception exception) {
        if (Helper.isNotNull(this.mTaskResultProcess)) {
            this.mTaskResultProcess.fail(exception, this.mTask.getExtras());
        }
    }

}
