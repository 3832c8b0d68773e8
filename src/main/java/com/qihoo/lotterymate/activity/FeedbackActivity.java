/*
 * Collects feedback text and an optional contact and posts them to the feedback endpoint. The
 * message must be 10 to 500 units as counted by StringUtil.getStringWordLength, and the user must
 * be logged in. Version information is appended before sending. Both fields are saved to and
 * restored from the instance state bundle, so input survives recreation. Each submit cancels any
 * pending request first, and a result code of 9999 counts as success.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.FeedBackModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.NetUtils;
import com.qihoo.lotterymate.utils.AppUtils;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.StringUtil;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bundle keys under which the two fields' text is saved across recreation.
     */
    private static final String INTENT_KEY_MSG = "msg";
    private static final String INTENT_KEY_CONTACT = "contact";

    private EditText mEdtFeedBack;
    private EditText mEdtTel;
    /**
     * Only the latest feedback request is kept; requestSubmit cancels the previous one.
     */
    private DownloadJob mJob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        init();
        // Text is restored only on recreation, and a missing key becomes an empty string.
        if (null != savedInstanceState) {
            mEdtFeedBack.setText(null == savedInstanceState.getString(INTENT_KEY_MSG) ? "" : savedInstanceState.getString(INTENT_KEY_MSG));
            mEdtTel.setText(null == savedInstanceState.getString(INTENT_KEY_CONTACT) ? "" : savedInstanceState.getString(INTENT_KEY_CONTACT));
        }
    }

    private void init() {
        initCustomeHeader(R.drawable.navigation_back, getString(R.string.feedback), null);
        mEdtFeedBack = (EditText) findViewById(R.id.edit_feedback_message);
        mEdtTel = (EditText) findViewById(R.id.edit_phonenum);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void downloadEnd(IModel response) {
        // The response is cast directly, since this screen starts only FeedBackModel requests.
        FeedBackModel curModel = (FeedBackModel) response;
        // 9999 is the success code; both fields are cleared so the same text is not sent again.
        if (curModel.mResultCode == 9999) {
            mEdtFeedBack.setText("");
            mEdtTel.setText("");
            AppToastUtil.showToast(R.string.success);
        } else {
            if ((null != curModel.mMsg) && curModel.mMsg.length() > 0) {
                AppToastUtil.showToast(curModel.mMsg);
            } else {
                // With no server message, the raw result code is shown instead.
                AppToastUtil.showToast("未知错误!\n错误码xCode:" + curModel.mResultCode);
            }
        }
    }

    @Override
    public void onNetError() {
        AppToastUtil.showRequestErrorToast();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_menu:
                finish();
                break;

            case R.id.btn_submit:
                // Both values are trimmed before validation and sending.
                submit(mEdtFeedBack.getText().toString().trim(), mEdtTel.getText().toString().trim());
                break;

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The untrimmed text is saved, so the user gets back exactly what was typed.
        outState.putString(INTENT_KEY_MSG, mEdtFeedBack.getText().toString());
        outState.putString(INTENT_KEY_CONTACT, mEdtTel.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Submits again when the request code is 1001 or any result comes back OK, using whatever
        // the fields hold at that point.
        if (requestCode == 1001 || resultCode == RESULT_OK) {
            submit(mEdtFeedBack.getText().toString().trim(), mEdtTel.getText().toString().trim());
        }
    }

    private void requestSubmit(FeedBackModel.ReqeustData request) {
        if (null != mJob) {
            mJob.cancel();
            mJob = null;
        }
        mJob = new DownloadJob(this, ServerUri.URL_FEEDBACK, new FeedBackModel(),
                FeedBackModel.formatRequestParms(request));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    private void submit(String msg, String contanct) {
        // Each failed length check writes the trimmed text back into the field. Example: a message
        // of 5 units gets the "less" toast, and 501 units gets the "more" toast.
        if (StringUtil.getStringWordLength(msg) <= 0) {
            CommonUtils.setEditText(mEdtFeedBack, msg);
            AppToastUtil.showToast(R.string.input_feedback_msg);
        } else if (StringUtil.getStringWordLength(msg) < 10) {
            CommonUtils.setEditText(mEdtFeedBack, msg);
            AppToastUtil.showToast(R.string.input_feedback_msg_less);
        } else if (StringUtil.getStringWordLength(msg) > 500) {
            CommonUtils.setEditText(mEdtFeedBack, msg);
            AppToastUtil.showToast(R.string.input_feedback_msg_more);
        } else if (!UserSessionManager.isUserLoggedIn()) {
            AppToastUtil.showToast("请先登录");
            LoginMainActivity.launch(this);
        } else {
            FeedBackModel.ReqeustData request = new FeedBackModel.ReqeustData();
            request.mAddr = NetUtils.getLocalIpAddress();
            // The version code is sent as a string in its own field.
            request.mVer = "" + AppUtils.getVersionCode();
            // The message also carries the version name, plus the contact when one is given.
            // Example: "msg VerName:x Tel:y".
            request.mMsg = msg + " VerName:" + AppUtils.getVersionName();
            if (!TextUtils.isEmpty(contanct)) {
                request.mMsg += " Tel:" + contanct;
                request.mContact = contanct;
            }
            requestSubmit(request);
        }
    }


    /**
     * Started with plain startActivity, so no result comes back to the caller.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FeedbackActivity.class);
        context.startActivity(intent);
    }
}
