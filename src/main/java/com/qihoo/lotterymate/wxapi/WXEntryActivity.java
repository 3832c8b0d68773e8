/*
 * Starts WeChat login authorization and receives WeChat's reply, passing the result to the rest of
 * the app through the default EventBus. launcher() opens this activity for a result with the
 * KEY_OAUTH flag; onCreate registers with the WeChat API, hands the launch intent to it, then
 * sends a SendAuth request and finishes. When WeChat calls back, the intent reaches handleIntent
 * through onCreate or onNewIntent, which calls onResp; onResp posts a WXLoginEvent carrying the
 * auth code (empty unless authorization succeeded) and the error code, then finishes.
 */
package com.qihoo.lotterymate.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler ,View.OnClickListener{

    /**
     * Extra that marks a launch as a login request; only its presence is checked, never its value.
     */
    private static final String KEY_OAUTH = "key_oauth";
    /**
     * Request code passed to startActivityForResult, so the caller's onActivityResult can
     * recognise this activity's return.
     */
    public static final int ACTIVITY_REQUEST_CODE = 10107;
    private IWXAPI api;

    @Override
    public void downloadEnd(IModel response) {

    }

    @Override
    public void onNetError() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything else here, because sendOauthRequest and onNewIntent both use
        // the api field it assigns.
        setShareHandler();
        try {
            // Any exception, including one from an intent that has no extras, ends the activity
            // instead of leaving it open.
            if (getIntent().getExtras().containsKey(KEY_OAUTH))  {
                sendOauthRequest();
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * 发起微信登录授权请求
     *
     * @param context your Activity context
     */
    public static void launcher(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, WXEntryActivity.class);
        intent.putExtra(KEY_OAUTH, true);
        context.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
    }

    private void setShareHandler() {
        // The final true asks the SDK to check the app signature. If registerApp returns false, a
        // toast is shown and the intent is not handed on.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        if (!api.registerApp("YOUR_WECHAT_APP_ID")) {
            AppToastUtil.showToast("请先安装微信客户端");
        } else {
            try {
                api.handleIntent(getIntent(), this);
            } catch (Exception e) {
                Log.d(getClass(), e.getCause());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent() calls return WeChat's reply rather
        // than the original launch intent.
        setIntent(intent);
        try {
            api.handleIntent(intent, this);
        } catch (Exception e) {
            Log.d(getClass(), e.getCause());
        }
    }

    /**
     * 发起微信授权请求
     */
    private void sendOauthRequest() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    // 微信客户端返回给第三方应用的响应在这里
    @Override
    public void onResp(BaseResp resp) {
        sb.delete(0, sb.length());
        // Denied, cancelled and any other error code all post an event with an empty code, so
        // listeners tell them apart only by errCode.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED: // 用户拒绝授权
                // 失败
                EventBus.getDefault().post(new MyEvent.WXLoginEvent("", resp.errCode));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消
                // 取消
                EventBus.getDefault().post(new MyEvent.WXLoginEvent("", resp.errCode));
                break;
            case BaseResp.ErrCode.ERR_OK: // 用户同意
                // With ERR_OK but a response that is not a SendAuth.Resp, no event is posted.
                if (resp instanceof SendAuth.Resp) { // oauth返回的信息
                    final SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                    sb.append("errcode is: ").append(sendResp.errCode).append("\n")
                            .append("code is: ").append(sendResp.code).append("\n")
                            .append("state is: ").append(sendResp.state).append("\n")
                            .append("lang is: ").append(sendResp.lang).append("\n")
                            .append("country is: ").append(sendResp.country);
                    //成功
                    EventBus.getDefault().post(new MyEvent.WXLoginEvent(sendResp.code, resp.errCode));
                }
                break;
            default:
                EventBus.getDefault().post(new MyEvent.WXLoginEvent("", resp.errCode));
                break;
        }
        // Runs on every branch, so the activity always closes once a response has been handled.
        finish();
    }
    /**
     * Gets a text summary of the last successful authorization response; emptied at the start of
     * each onResp.
     */
    private StringBuffer sb = new StringBuffer();

    @Override
    public void onClick(View v) {

    }
}
