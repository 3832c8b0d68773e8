/*
 * Opens a URL in the external browser and first tries to carry the user's login along with it. The
 * constructor requests account info, and when the response holds an mRd value, the destination is
 * rebuilt through LoginToBrowserModel.getFinalUrl with that value and the app version. If mRd is
 * empty or the response is null, the plain URL opens instead. An empty URL starts no request at
 * all.
 */
package com.qihoo.lotterymate.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.user.GetUserAccountInfoModel;
import com.qihoo.lotterymate.model.user.LoginToBrowserModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.DownloadJobListener;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.AppUtils;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

/**
 * function: 自动将用户登录状态传递进浏览器
 */
public class LoginToBrowser implements DownloadJobListener {

    /**
     * Only one account request is kept; requestUserInfo and cancel both cancel it and clear the
     * field.
     */
    private DownloadJob mJob;
    private Context mContext;
    private String url;

    public LoginToBrowser(Context mContext, String url) {

        this.mContext = mContext;
        this.url = url;
        if (!TextUtils.isEmpty(url)) {
            requestUserInfo();
        }
    }

    private void requestUserInfo() {
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
        GetUserAccountInfoModel.RequestData requestData = new GetUserAccountInfoModel.RequestData();
        // The app version name is sent with both the account-info request and the rebuilt browser
        // URL.
        requestData.setVer(AppUtils.getVersionName());

        GetUserAccountInfoModel requestModel = new GetUserAccountInfoModel();
        String realURL = "https://passport.example/api.php?";

        mJob = new DownloadJob(null, realURL, requestModel, requestModel.formatRequestParms(requestData));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    private void requestLoginToBrower(String url, String rd) {
        LoginToBrowserModel loginToBrowserModel = new LoginToBrowserModel();
        LoginToBrowserModel.RequestData requestData = new LoginToBrowserModel.RequestData();
        requestData.setVer(AppUtils.getVersionName());
        requestData.setDestUrl(url);
        requestData.setRd(rd);
        String realURL = loginToBrowserModel.getFinalUrl(requestData);
        // The login URL is not requested by the app itself; it is handed to the browser to open.
        loginByExternalBrowser(mContext, realURL);
    }

    @Override
    public void onPrepareParams() {

    }

    @Override
    public void onCancelProgDlg() {
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
    }

    public void cancel() {
        onCancelProgDlg();
    }

    @Override
    public void onResponseError() {

    }

    @Override
    public void downloadEnded(IModel response) {
        // A null response shows an error toast but still opens the original URL; a non-null
        // response of another type opens nothing.
        if (response != null) {
            if (response instanceof GetUserAccountInfoModel) {
                GetUserAccountInfoModel model = (GetUserAccountInfoModel) response;
                if (!TextUtils.isEmpty(model.mRd)) {
                    requestLoginToBrower(url, model.mRd);
                } else {
                    loginByExternalBrowser(mContext, url);
                }
            }
        } else {
            AppToastUtil.showToast(mContext.getString(R.string.tip_request_error));
            loginByExternalBrowser(mContext, url);
        }
    }

    private void loginByExternalBrowser(Context context, String url) {
        // Errors from parsing or from startActivity, such as no app handling ACTION_VIEW, become a
        // toast and a log line instead of a crash.
        try {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);
        } catch (Exception e) {
            AppToastUtil.showToast(R.string.forward_browser_error);
            Log.d(getClass(), e);
        }
    }
}
