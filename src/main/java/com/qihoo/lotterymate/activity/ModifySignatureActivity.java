/*
 * Edits the signed-in user's personal signature on top of BaseInputActivity, which supplies the
 * edit box. This class fills in the template hooks for the starting text, maximum length, title
 * and hint. Submit trims the text, enforces a minimum length and sends it with the app version
 * code through a DownloadJob that reports back to downloadEnd. On result code 0 the cached account
 * signature is updated, RESULT_OK is set and the page closes. Otherwise the server message is
 * shown and the page stays open.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.user.ModifyUserDetailInfoModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.AppUtils;
import com.qihoo.lotterymate.utils.StringUtil;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

/***
 * 填写个人签名
 * 
 */
public class ModifySignatureActivity extends BaseInputActivity {

    /**
     * Upper bound handed to the base class through getMaxLength; the lower bound is checked only
     * on submit.
     */
    private static final int SIGNATURE_MAX_LENGTH = 200;
    /**
     * Measured with StringUtil.getStringWordLength on the trimmed text, not with String.length.
     */
    private static final int SIGNATURE_MIN_LENGTH = 12;
    private DownloadJob mJob;

    @Override
    protected String getDefaultShowText() {
        return UserSessionManager.getInstance().getCurAccount().getSignature();
    }

    @Override
    protected int getMaxLength() {
        return SIGNATURE_MAX_LENGTH;
    }

    @Override
    protected int gettitleResId() {
        return R.string.individual_signature;
    }

    @Override
    protected int getHitTextResId() {
        return R.string.hint_signature;
    }

    /**
     * 判断签名是否合法
     * 
     * 
     */
    private void submit() {
        if (editText.getText() != null && !TextUtils.isEmpty(editText.getText().toString().trim())) {
            String signature = editText.getText().toString().trim();
            // A signature that is too short shows a tip and sends nothing.
            if (StringUtil.getStringWordLength(signature) < SIGNATURE_MIN_LENGTH) {
                AppToastUtil.showToast(R.string.tip_signature_min_length);
                return;
            } else {
                // Each plus sign is replaced by the literal text u002B before the request is
                // built.
                signature = signature.replace("+", "u002B");
                modifyRequest(signature);
            }
        } else {
            AppToastUtil.showToast(R.string.tip_please_input_new_signature);
            return;
        }
    }

    private void modifyRequest(String signature) {
        // Cancels a pending request, so repeated taps on submit leave only one job.
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }

        ModifyUserDetailInfoModel logic = new ModifyUserDetailInfoModel();
        ModifyUserDetailInfoModel.RequestData mRequestData = new ModifyUserDetailInfoModel.RequestData();
        mRequestData.setNewSignature(signature);
        // The version code is an int turned into a string by concatenating it with an empty
        // string.
        mRequestData.setVer(AppUtils.getVersionCode() + "");
        mJob = new DownloadJob(this, "https://passport.example/api.php?", logic, logic
                .formatRequestParms(mRequestData));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    @Override
    public void downloadEnd(IModel model) {
        if (model == null) {
            AppToastUtil.showRequestErrorToast();
            return;
        } else {
            ModifyUserDetailInfoModel content = (ModifyUserDetailInfoModel) model;
            if (content.mResultCode == 0) {
                // Stores the edit box text, which is not trimmed, so leading or trailing spaces
                // that were never sent are kept in the local account.
                UserSessionManager.getInstance().getCurAccount().setSignature(editText.getText().toString());
                AppToastUtil.showToast(R.string.tip_set_signature_success);
                setResult(RESULT_OK);
                abort();
            } else {
                AppToastUtil.showToast(((ModifyUserDetailInfoModel) model).mMsg);
            }
        }
    }

    private void abort() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.header_left_menu:
            finish();
            break;
        case R.id.btn_submit:
            submit();
            break;
        }
    }

    /**
     * 启动个人签名编辑界面
     * 
     * @param context
     * @param requestCode
     */
    public static void launch(Context context, int requestCode) {
        Intent it = new Intent();
        it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        it.setClass(context, ModifySignatureActivity.class);
        // Only an Activity context is started for a result and can receive RESULT_OK; any other
        // context starts the page without a result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(it, requestCode);
        } else {
            context.startActivity(it);
        }
    }
}
