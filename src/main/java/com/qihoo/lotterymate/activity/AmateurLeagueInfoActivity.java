/*
 * Shows one amateur league's details and lets the user open the sign-up screen for the team id the
 * server returns. onCreate reads the league id from the launching Intent, wires the sign-up button
 * and starts a DownloadJob. The job's response comes back in downloadEnd, which stores the league
 * info in mInfo and refreshes the title and the button. mJob holds the current request; resetJob
 * cancels it if it is still running, before each new request, when the progress dialog is
 * cancelled and on destroy. When the sign-up screen returns RESULT_OK, the info is requested again
 * so the button label shows the new sign-up state.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.AmateurLeagueInfoModel;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

public class AmateurLeagueInfoActivity extends BaseActivity {

    /**
     * Request code used by both launch methods, so callers can recognise this screen's result in
     * their onActivityResult.
     */
    public static final int ACTIVITY_REQUEST_CODE = 10116;

    //球队联赛ID
    private static final String KEY_LEAGUE_ID = "leagueId";
    private DownloadJob mJob;

    private String leagueId;
    private AmateurLeagueInfoModel.AmateurLeagueInfo mInfo;
    private Button mBtnSignUp;

    /**
     * From an Activity context the screen is started for a result with ACTIVITY_REQUEST_CODE; any
     * other context gets a plain start, so no result comes back.
     */
    public static void launch(Context context, String leagueId) {
        Intent intent = new Intent();
        intent.putExtra(KEY_LEAGUE_ID, leagueId);
        intent.setClass(context, AmateurLeagueInfoActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
        } else {
            context.startActivity(intent);
        }
    }

    public static void launch(Fragment fragment, String leagueId) {
        Intent intent = new Intent();
        intent.putExtra(KEY_LEAGUE_ID, leagueId);
        intent.setClass(fragment.getActivity(), AmateurLeagueInfoActivity.class);
        fragment.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amateur_league_info);
        initCustomeHeader(R.drawable.navigation_back, getString(R.string.blank), null);
        initData();
        initUi();

        requestLeagueInfo(AmateurLeagueInfoActivity.this);
    }

    private void initData() {
        leagueId = getIntent().getStringExtra(KEY_LEAGUE_ID);
        // A missing or empty league id closes the screen.
        if (TextUtils.isEmpty(leagueId)) {
            finish();
        }
    }

    private void initUi() {
        mBtnSignUp = (Button) findViewById(R.id.btn_sign_up);
        mBtnSignUp.setOnClickListener(this);
    }

    //请求球队联赛信息
    private void requestLeagueInfo(Context context) {
        resetJob();
        mJob = new DownloadJob(context,
                ServerUri.URL_GET_LEAGUE_MATCHES_INFO,
                new AmateurLeagueInfoModel(),
                ParamsTools.getAmateurLeagueInfoParams(leagueId));
        // The activity itself receives this job's callbacks, such as downloadEnd and onNetError.
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    @Override
    public void downloadEnd(IModel response) {
        if (response instanceof AmateurLeagueInfoModel) {
            AmateurLeagueInfoModel model = (AmateurLeagueInfoModel) response;
            // An xCode of 0 means success; any other code shows the server message as a toast and
            // leaves the previous mInfo and screen unchanged.
            if (model.getXCode() == 0) {
                mInfo = model.getLeagueInfo();
                updateUI();
            } else {
                AppToastUtil.showToast(model.getXMessage());
            }
        }
    }

    //刷新页面
    private void updateUI() {
        if (mInfo != null) {
            setTitleText(mInfo.getName());
            // The button is shown only when the info carries a non-empty team id, because the
            // sign-up screen is launched with that id.
            mBtnSignUp.setVisibility(TextUtils.isEmpty(mInfo.getTeamId()) ? View.GONE : View.VISIBLE);
            // Label choice, for example isSignUp() true gives R.string.change and false gives
            // R.string.sign_up.
            mBtnSignUp.setText(mInfo.isSignUp() ? R.string.change : R.string.sign_up);
        }
    }

    @Override
    public void onNetError() {
        AppToastUtil.showRequestErrorToast();
    }

    @Override
    public void onIntercept() {
        super.onIntercept();
    }

    @Override
    public void onCancelProgDlg() {
        super.onCancelProgDlg();
        // Cancelling the progress dialog also cancels the running request.
        resetJob();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.header_left_menu:
                finish();
                break;
            case R.id.btn_sign_up:
                // mInfo stays null until the first successful response, so taps before then do
                // nothing.
                if (mInfo != null) {
                    AmateurLeagueSignUpActivity.launch(this, leagueId, mInfo.getTeamId());
                }
                break;
            default:
                break;
        }
    }

    private void resetJob() {
        // Only a running job is cancelled and cleared; a finished job stays referenced until the
        // next request replaces it.
        if (mJob != null && mJob.isRunning()) {
            mJob.cancel();
            mJob = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Reuses the cancel path so a running request is cancelled before the activity is
        // destroyed.
        onCancelProgDlg();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The sign-up screen sets RESULT_OK only after a successful submission.
            case AmateurLeagueSignUpActivity.ACTIVITY_REQUEST_CODE_SIGNUP:
                if (resultCode == Activity.RESULT_OK) {
                    // Reloads the league info with a null context, unlike the first request in
                    // onCreate, which passes the activity.
                    requestLeagueInfo(null);
                }
                break;

            default:
                break;
        }
    }
}
