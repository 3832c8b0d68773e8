/*
 * Fetches a dynamic token as soon as it is constructed and turns the job's outcome into one of two
 * callbacks. The constructor starts a download job with this object as its listener. The
 * interception and error callbacks always end in onTokenLess. downloadEnded ends in onTokenAble or
 * onTokenLess. Both callbacks are empty here, so only a subclass that overrides them receives the
 * result.
 */
package com.qihoo.lotterymate.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.model.account.AccountTokenModel;
import com.qihoo.lotterymate.server.job.DownLoadJobInterceptableListener;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

/**
 * 动态token的获取
 */
public class TokenGetter implements DownLoadJobInterceptableListener {
    /**
     * 通过downloadJob方式获取动态token
     *
     * @param ctx
     */
    public TokenGetter(Context ctx) {
        DownloadJob downLoadJob = DownLoadJobFactory.creatDownLoadJob(ctx, ServerUri.QUERY_ACCOUNT_GET_POST_TOKEN, new AccountTokenModel());
        // The listener is set before start() so the job reports back to this object.
        downLoadJob.setDownloadJobListener(this);
        downLoadJob.start();
    }

    /**
     * get动态Token成功
     *
     * @param token
     */
    public void onTokenAble(String token) {

    }

    /**
     * get动态token失败
     */
    public void onTokenLess() {

    }

    /**
     * 返回
     *
     * @param response
     */
    @Override
    public void downloadEnded(IModel response) {
        // A response of any other type triggers neither callback. An empty or null token counts as
        // a failure.
        if (response instanceof AccountTokenModel) {
            if (TextUtils.isEmpty(((AccountTokenModel) response).getToken())) {
                onTokenLess();
            } else {
                onTokenAble(((AccountTokenModel) response).getToken());
            }
        }
    }

    @Override
    public void onPrepareParams() {

    }

    /**
     * 拦截回调
     */
    @Override
    public void onIntercept() {
        onTokenLess();
    }

    /**
     * 出错,返回
     *
     * @param httpStatusCode
     */
    @Override
    public void onConnectedError(int httpStatusCode) {
        // This is the only failure path that shows a toast before reporting the failure.
        AppToastUtil.showRequestErrorToast();
        onTokenLess();
    }

    /**
     * 响应出错,异常回调
     */
    @Override
    public void onResponseError() {
        onTokenLess();
    }

    @Override
    public void onCancelProgDlg() {
    }
}
