/*
 * Lets a user edit their nickname within a team. The caller starts this page for a result with the
 * current nickname, and the user edits it in a clearable box. Save checks the length and sends the
 * name to the server through a DownloadJob. The activity itself is the click and job listener, so
 * the job's result comes back to downloadEnd; on a zero code that broadcasts a ChangeUserInfoEvent
 * and returns the edited name to the caller. Only one job is held in mJob; onCancelProgDlg cancels
 * and clears it, before each new request and on destroy.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.model.ChangeNicknameInTeamModel;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.widgets.EditTextClearable;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

/***
 * 修改队内昵称
 */
public class ChangeNicknameInTeamActivity extends BaseActivity {
    /** 修改队内昵称请求 */
    public static final int REQUEST_CODE_CHANGE_NICKNAME_IN_TEAM = 200;

    /**
     * Intent extra key used both for the nickname passed in and for the new nickname returned with
     * RESULT_OK.
     */
    public static final String NICKNAME = "nicknameInTeam";

    private EditTextClearable mEdtNickname;
    /**
     * The request in flight, or null; it is replaced on each save and cancelled by
     * onCancelProgDlg.
     */
    private DownloadJob mJob;

    /** 修改队内昵称 */
    public static void launchForResult(Activity activity, String nickName) {
        // The caller receives the edited nickname in its onActivityResult, under
        // REQUEST_CODE_CHANGE_NICKNAME_IN_TEAM with the NICKNAME extra.
        Intent intent = new Intent(activity, ChangeNicknameInTeamActivity.class);
        intent.putExtra(NICKNAME, nickName);
        activity.startActivityForResult(intent, REQUEST_CODE_CHANGE_NICKNAME_IN_TEAM);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname_in_team);
        init();
    }

    private void init() {
        String nickName = getIntent().getStringExtra(NICKNAME);

        initCustomeHeader(R.drawable.navigation_back, getString(R.string.team_nick_name), null);

        mEdtNickname = (EditTextClearable) findViewById(R.id.edt_new_name);
        CommonUtils.setEditText(mEdtNickname.getEdit(), nickName);
        findViewById(R.id.btn_save).setOnClickListener(this);

        // Showing the keyboard is deferred by 200 ms after the views are set up instead of being
        // done directly in onCreate.
        mEdtNickname.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showInputMethod(mEdtNickname.getEdit());
            }
        }, 200);

    }

    private void commitNewName(String nickName) {
        // Cancels any earlier request first, so a second tap on Save while one is pending leaves
        // only the newest job running.
        onCancelProgDlg();
        
        mJob = new DownloadJob(this, ServerUri.URL_CHANGE_PLAYER_NICKNAME, new ChangeNicknameInTeamModel(),
                ChangeNicknameInTeamModel.formatRequestParams(nickName));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    @Override
    public void downloadEnd(IModel model) {
        if (model != null) {
            if (model instanceof ChangeNicknameInTeamModel) {
                ChangeNicknameInTeamModel changeModel = (ChangeNicknameInTeamModel) model;
                // The server message is shown as a toast whatever the code, but only code 0 ends
                // the page.
                AppToastUtil.showToast(changeModel.getXMessage());

                if (changeModel.getXCode() == 0) {
                    EventBus.getDefault().post(new TeamManageEvents.ChangeUserInfoEvent());
                    
                    Intent it = new Intent();
                    // The returned nickname is read again from the edit box when the response
                    // arrives, not taken from the string that was sent.
                    it.putExtra(NICKNAME, mEdtNickname.getEdit().getText().toString());
                    setResult(Activity.RESULT_OK, it);
                    finish();
                }
            }
        } else {
            AppToastUtil.showToast(R.string.tip_request_error);
        }
    }

    /**
     * Overridden so that dismissing the progress dialog also cancels the pending job; onDestroy
     * calls it too, so no job outlives the activity.
     */
    @Override
    public void onCancelProgDlg() {
        super.onCancelProgDlg();
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onCancelProgDlg();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.header_left_menu:
            finish();
            break;
        case R.id.btn_save:
            String newName = mEdtNickname.getEdit().getText().toString();
            // Length is counted in Java chars. Empty text shows one tip, while 1 or 15 characters,
            // for example, shows the format tip; only 2 to 14 inclusive is sent.
            if (TextUtils.isEmpty(newName)) {
                AppToastUtil.showToast(R.string.tips_input_nickname_in_team);
            } else if (newName.length() < 2 || newName.length() > 14) {
                AppToastUtil.showToast(R.string.format_nickname_in_team);
            } else {
                CommonUtils.hideInputMethod(mEdtNickname.getEdit());
                commitNewName(newName);
            }
            
            break;
        }

    }

    /**
     * Hides the keyboard on every close path, including the header back button and a successful
     * save.
     */
    @Override
    public void finish() {
        CommonUtils.hideInputMethod(mEdtNickname.getEdit());
        super.finish();
    }
}
