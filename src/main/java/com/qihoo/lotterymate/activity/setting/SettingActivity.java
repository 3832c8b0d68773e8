/*
 * Main settings screen: links to push, common, account-protection, about and feedback screens,
 * plus app-store rating, friend invitation and logout. Each time the screen resumes it starts a
 * download job for the user's account-safety state, and downloadEnd turns the reply into a
 * protected or unprotected label. Logout runs only after a confirmation dialog. It then ends the
 * session, returns RESULT_OK and closes, so the caller that started the screen through launch can
 * react through its request code.
 */
package com.qihoo.lotterymate.activity.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.lottery.sharesdk.api.ShareSdk;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.activity.FeedbackActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.model.account.UserSafetyModle;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.ImageUtil;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

public class SettingActivity extends BaseActivity {

    /**
     * Request code that launch passes to startActivityForResult; the caller matches its result
     * against it.
     */
    public static final int ACTIVITY_REQUEST_CODE = 10103;

    private RelativeLayout layoutAccountProtected;

    private TextView tvAccountSafe;

    private TextView tvCommen;

    private TextView tvFrindInvitation;

    private TextView tvPraiseLotteryMate;

    private TextView tvAboutLotterymate;

    private TextView tvFeedback;

    private TextView tvPushRemind;

    private Button btnLogout;

    /**
     * Account-safety job that is currently running. Each resume replaces it, so at most one query
     * is in flight.
     */
    private DownloadJob mJob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_main);
        initUI();
    }

    /**
     * Only a UserSafetyModle reply with code 0 changes the label. Any other reply, or a network
     * error, leaves the "加载中…" (loading) text set in initUI.
     */
    @Override
    public void downloadEnd(IModel response) {
        if (response != null && response instanceof UserSafetyModle) {
            UserSafetyModle model = (UserSafetyModle) response;
            if (model.getCode() == 0) {
                // An empty mobile number means the account is unprotected: the label shows "未保护"
                // in gray with an orange icon. Any number shows "已保护" in green with no icon.
                if (TextUtils.isEmpty(model.getValue().getMobile())) {
                    Drawable d = getResources()
                            .getDrawable(R.drawable.sigh_orenge);
                    // setCompoundDrawables draws a drawable using its own bounds, so they are set
                    // to its natural size here first.
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                    tvAccountSafe.setCompoundDrawables(d, null, null, null);
                    tvAccountSafe.setText("未保护");
                    tvAccountSafe.setTextColor(getResources().getColor(
                            R.color.text_gray));
                } else {
                    // Clears the icon, which a previous unprotected reply may have set, because
                    // the label is reused across resumes.
                    tvAccountSafe.setCompoundDrawables(null, null, null, null);
                    tvAccountSafe.setText("已保护");
                    tvAccountSafe.setTextColor(getResources().getColor(
                            R.color.text_green));
                }
            }
        }
    }

    @Override
    public void onNetError() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_menu:
                finish();
                break;

            case R.id.layout_account_protect:
                AccountProtectActivity.launcher(this);
                break;

            case R.id.text_push_settings:
                PushSettingsActivity.launcher(this);
                break;

            case R.id.text_commen_settings:
                CommonSettingsActivity.launcher(this);
                break;

            case R.id.text_invitation:
                // The stats event name is built from the screen tag; a tag of "setting" gives
                // "clk_setting_invite".
                QHStatAgentHelper.onEvent(this, "clk_"+getActivityTag()+"_invite");
                // Shares an invite link that carries the current user's QID as the UID query
                // parameter. For QID 123 the link ends in "?UID=123". Title, description and the
                // app logo bitmap go with it.
                ShareSdk.getInstance()
                        .shareUrlWithImage(
                                this,
                                "邀请你加入足球帮",
                                ServerUri.URL_INVITE_FRIDNDS
                                        + "?UID="
                                        + UserSessionManager.getInstance()
                                                .getQID(),
                                "千万球迷首选神器，专业的球队、资讯、直播、社交、数据让您一手掌握！",
                                ImageUtil.drawableToBitmap(getResources().getDrawable(R.drawable.app_logo)), true);
                break;

            case R.id.text_praise:
                QHStatAgentHelper.onEvent(this, "clk_"+getActivityTag()+"_praise");
                praiseLotteryMate();
                break;

            case R.id.text_about:
                AboutActivity.launcher(this);
                break;

            case R.id.text_feedback:
                FeedbackActivity.launch(this);
                break;

            case R.id.btn_logout:
                QHStatAgentHelper.onEvent(this, "clk_"+getActivityTag()+"_out");
                showLogoutTipDialog();
                break;

            default:
                break;
        }

    }

    private void praiseLotteryMate() {

        // Opens this app's own store page through a market URI built from the package name.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Both buttons dismiss the dialog, but only the confirm button logs out first.
     */
    private void showLogoutTipDialog() {
        CustomDialog.showCustomDialog(this,
                getString(R.string.logout_dialog_title),
                getString(R.string.logout_dialog_message),
                getString(R.string.dialog_btn_confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                        dialog.dismiss();
                    }
                }, getString(R.string.dialog_btn_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Ends the session before setting the result, so when the caller gets RESULT_OK the user is
     * already logged out.
     */
    private void logout() {
        UserSessionManager.getInstance().logout();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The protection label itself takes no clicks; taps on it are handled by its enclosing layout,
     * wired below.
     */
    private void initUI() {
        initCustomeHeader(R.drawable.navigation_back,
                getString(R.string.setting), null);
        tvAboutLotterymate = (TextView) findViewById(R.id.text_about);
        tvAboutLotterymate.setOnClickListener(this);

        tvAccountSafe = (TextView) findViewById(R.id.text_protect);
        tvAccountSafe.setText("加载中…");

        tvCommen = (TextView) findViewById(R.id.text_commen_settings);
        tvCommen.setOnClickListener(this);

        tvFeedback = (TextView) findViewById(R.id.text_feedback);
        tvFeedback.setOnClickListener(this);

        tvFrindInvitation = (TextView) findViewById(R.id.text_invitation);
        tvFrindInvitation.setOnClickListener(this);

        tvPushRemind = (TextView) findViewById(R.id.text_push_settings);
        tvPushRemind.setOnClickListener(this);

        tvPraiseLotteryMate = (TextView) findViewById(R.id.text_praise);
        tvPraiseLotteryMate.setOnClickListener(this);

        layoutAccountProtected = (RelativeLayout) findViewById(R.id.layout_account_protect);
        layoutAccountProtected.setOnClickListener(this);

        btnLogout = (Button) findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);
    }

    /**
     * Starts the screen for a result, so logout can report back; a null activity does nothing.
     */
    public static void launch(Activity context) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setClass(context, SettingActivity.class);
            context.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * The account-safety query runs on every resume, not only in onCreate, so the label is
     * refreshed after the user comes back from the protection screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        job4AccountPretect();
    }

    private void job4AccountPretect() {
        // Cancels any job still running before starting a new one, so an older reply cannot
        // overwrite a newer result.
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
        mJob = DownLoadJobFactory
                .creatDownLoadJob(ServerUri.QUERY_ACCOUNT_USER_SAFETY,
                        new UserSafetyModle());
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    /**
     * Text-size choices. toString returns the one-character display label: "小" for small, "中" for
     * medium and "大" for large.
     */
    public enum AppTextSize {
        SMALL("小"), MIDDLE("中"), LARGE("大");

        private String text;

        AppTextSize(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
