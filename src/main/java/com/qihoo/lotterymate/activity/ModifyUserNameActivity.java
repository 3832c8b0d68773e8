/*
 * Changes the account's user name with two server calls that share mJob: an availability check and
 * the actual rename. Both report to downloadEnd, which tells them apart by model type. When the
 * check rejects a name it may return alternatives, which fill up to three radio buttons. Picking
 * one copies it into the edit box and hides the group, and any typing hides the group too. A
 * successful rename updates the session, returns the name to the caller and closes the page. A
 * failed rename shows the server message, then reruns the check with its toasts suppressed through
 * isNeedShowCheckTip, so only the suggestions appear.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.user.AccoutUtil;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.user.CheckAccoutModel;
import com.qihoo.lotterymate.model.user.ModifyUserNameModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.AppUtils;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.widgets.ClearableEditText;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.ArrayList;

/***
 * 修改用户名
 */
public class ModifyUserNameActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private ClearableEditText editName;
    private Button btnSubmit;
    private Button btnCheck;
    private RadioGroup rbgRcmdNames;
    private RadioButton rbgFirst;
    private RadioButton rbgSecond;
    private RadioButton rbgThird;

    /**
     * When false, the next check result shows no toast; handleNameCheckResult resets it to true
     * after each result.
     */
    private boolean isNeedShowCheckTip = true;

    /**
     * Pending check or rename; each new request cancels the previous one, so only the latest
     * result arrives.
     */
    private DownloadJob mJob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_username_passport);
        this.init();
    }

    private void init() {
        initCustomeHeader(R.drawable.navigation_back, getString(R.string.username), null);
        this.rbgRcmdNames = (RadioGroup) findViewById(R.id.rbg_rcmd_name_options);
        this.btnSubmit = (Button) findViewById(R.id.btn_save);
        this.btnSubmit.setOnClickListener(this);
        this.btnCheck = (Button) findViewById(R.id.btn_duplicate_checked);
        this.btnCheck.setOnClickListener(this);

        this.editName = (ClearableEditText) findViewById(R.id.edt_new_name);
        // Hides the suggestion group on any text change, whether the text was typed or set from a
        // chosen suggestion.
        this.editName.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 用户名一旦更改，就隐藏用户名推荐备选列表；无论是编辑备选列表，还是用户手动修改用户名。
                if (rbgRcmdNames.getVisibility() == View.VISIBLE) {
                    rbgRcmdNames.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        this.rbgFirst = (RadioButton) findViewById(R.id.rb_rcmd_name_1);
        this.rbgSecond = (RadioButton) findViewById(R.id.rb_rcmd_name_2);
        this.rbgThird = (RadioButton) findViewById(R.id.rb_rcmd_name_3);

        this.rbgFirst.setOnCheckedChangeListener(this);
        this.rbgSecond.setOnCheckedChangeListener(this);
        this.rbgThird.setOnCheckedChangeListener(this);
    }

    /**
     * Only a button becoming checked acts; unchecking, including setRadioBtnText clearing each
     * button, does nothing.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            CommonUtils.setEditText(editName, buttonView.getText().toString());
            rbgRcmdNames.setVisibility(View.GONE);
        }
    }

    /**
     * A null model shows a generic request error, whichever request it came from.
     */
    @Override
    public void downloadEnd(IModel model) {
        if (model == null) {
            AppToastUtil.showRequestErrorToast();
        } else if (model instanceof ModifyUserNameModel) {
            handleModifyNameResult((ModifyUserNameModel) model);
        } else if (model instanceof CheckAccoutModel) {
            handleNameCheckResult((CheckAccoutModel) model);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.header_left_menu:
            finish();
            break;
        case R.id.btn_save:
            this.requestSubmit();
            break;
        case R.id.btn_duplicate_checked:
            this.requestCheckUserName(ModifyUserNameActivity.this);
            break;
        }
    }

    private void requestCheckUserName(Context context) {
        // Empty text shows a tip; text failing AccoutUtil.checkUsername returns without a request,
        // and any message is left to that helper.
        if (editName.getText() == null || TextUtils.isEmpty(editName.getText().toString())) {
            AppToastUtil.showToast(R.string.tip_modify_username_empty);
            return;
        } else if (!AccoutUtil.checkUsername(editName.getText().toString())) {
            return;
        } else {
            String newName = editName.getText().toString();
            CommonUtils.setEditText(editName, newName);

            if (mJob != null) {
                mJob.cancel();
                mJob = null;
            }
            CheckAccoutModel logic = new CheckAccoutModel();
            CheckAccoutModel.RequestData mRequestData = new CheckAccoutModel.RequestData();
            mRequestData.setAccount(newName);
            // The check request carries the entered name, type "4" and the app version name.
            mRequestData.setType("4");
            mRequestData.setVer(AppUtils.getVersionName());
            mJob = new DownloadJob(context, "https://passport.example/api.php?", logic, logic
                    .formatRequestParms(mRequestData));
            mJob.setDownloadJobListener(this);
            mJob.start();
        }

    }

    public void handleNameCheckResult(CheckAccoutModel model) {
        int errCode = model.mResCode;
        // Code 0 means the name is free: suggestions are hidden and, unless suppressed, an
        // available tip is shown.
        if (errCode == 0) {
            this.rbgRcmdNames.setVisibility(View.GONE);
            if (isNeedShowCheckTip) {
                AppToastUtil.showToast(R.string.username_available);
            }
        } else {
            // Any other code uses the returned list. For example, two names fill the first and
            // second buttons and hide the third, and names beyond the third are ignored.
            ArrayList<String> matchList = model.getDataList();
            int nameIdx = matchList.size();
            if (nameIdx > 0) {
                if (nameIdx > 0) {
                    setRadioBtnText(this.rbgFirst, matchList.get(0));
                } else {
                    setRadioBtnText(this.rbgFirst, null);
                }
                if (nameIdx > 1) {
                    setRadioBtnText(this.rbgSecond, matchList.get(1));
                } else {
                    setRadioBtnText(this.rbgSecond, null);
                }
                if (nameIdx > 2) {
                    setRadioBtnText(this.rbgThird, matchList.get(2));
                } else {
                    setRadioBtnText(this.rbgThird, null);
                }
                this.rbgRcmdNames.setVisibility(View.VISIBLE);
            } else {
                // With no suggestions, the server message is shown unless this check was started
                // after a failed rename.
                if (isNeedShowCheckTip) {
                    AppToastUtil.showToast(model.mMsg);
                }
            }
        }
        // Reset here so that only the one check started from handleModifyNameResult runs quietly.
        isNeedShowCheckTip = true;
    }

    /**
     * Validates the same way as the check, then sends the rename with the version name.
     */
    private void requestSubmit() {
        if (editName.getText() == null || TextUtils.isEmpty(editName.getText().toString())) {
            AppToastUtil.showToast(R.string.tip_modify_username_empty);
            return;
        } else if (!AccoutUtil.checkUsername(editName.getText().toString())) {
            return;
        } else {
            if (mJob != null) {
                mJob.cancel();
                mJob = null;
            }
            String newName = editName.getText().toString();
            ModifyUserNameModel.RequestData mRequestData = new ModifyUserNameModel.RequestData();
            mRequestData.setVer(AppUtils.getVersionName());
            mRequestData.setUserName(newName);
            ModifyUserNameModel logic = new ModifyUserNameModel();
            mJob = new DownloadJob(this, "https://passport.example/api.php?", logic, logic
                    .formatRequestParms(mRequestData));
            mJob.setDownloadJobListener(this);
            mJob.start();
        }

    }

    public void handleModifyNameResult(ModifyUserNameModel model) {
        switch (model.mResultCode) {
        case 0:
            // The session and the returned "name" extra both read the edit box when the response
            // arrives.
            UserSessionManager.getInstance().updateUserName(editName.getText().toString());
            AppToastUtil.showToast(R.string.set_username_success);
            CommonUtils.hideInputMethod(editName);

            Intent it = new Intent();
            it.putExtra("name", editName.getText().toString());
            setResult(RESULT_OK, it);
            finish();

            break;
        // Code 5019 shows the name-already-set tip and closes without setting a result, so the
        // caller gets RESULT_CANCELED.
        case 5019:
            AppToastUtil.showToast(R.string.tip_name_set_already);
            CommonUtils.hideInputMethod(editName);
            finish();
            break;
        // Any other failure shows the server message, then quietly rechecks the same name so the
        // returned alternatives can be offered.
        default:
            AppToastUtil.showToast(model.mMsg);

            isNeedShowCheckTip = false;
            this.requestCheckUserName(null);
            break;
        }

    }

    /**
     * Empty or null text hides the button. Either way the button is unchecked, so an earlier pick
     * can be chosen again, and the listener is set once more.
     */
    private void setRadioBtnText(RadioButton radioBtn, String str) {
        if (radioBtn != null) {
            if (str != null && str.length() > 0) {
                radioBtn.setText(str);
                radioBtn.setVisibility(View.VISIBLE);
            } else {
                radioBtn.setVisibility(View.GONE);
            }
            radioBtn.setChecked(false);
            radioBtn.setOnCheckedChangeListener(this);
            CommonUtils.setupLayoutAnimation(radioBtn);
        }
    }

    public static void launch(Context context, int requestCode) {
        Intent it = new Intent();
        it.setClass(context, ModifyUserNameActivity.class);
        // Only an Activity context is started for a result and receives the "name" extra; other
        // contexts start the page plainly.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(it, requestCode);
        } else {
            context.startActivity(it);
        }
    }

}
