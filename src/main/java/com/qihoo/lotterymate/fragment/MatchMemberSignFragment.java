/*
 * Shows who has signed up for or asked off a team match and lets the current user sign up, ask off
 * or switch between the two. Every request goes through the single mJob field, so starting one
 * cancels whatever was in flight, and all results come back through downloadEnded, which branches
 * on the response type. A member list response sets the model and the button layout. A sign-up or
 * ask-off success flips the local flags and reloads the list. Code 1001 leads to the join-team
 * confirmation and the team-join request.
 */
package com.qihoo.lotterymate.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.model.AskOffModel;
import com.qihoo.lotterymate.model.ManageCommenModel;
import com.qihoo.lotterymate.model.MatchPreMemberModel;
import com.qihoo.lotterymate.model.SignUpModel;
import com.qihoo.lotterymate.model.TeamCommonInfo;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.model.VerifySatatus;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.sharedPref.AppSharedPrefrence;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.ListViewHelper;
import com.qihoo.lotterymate.view.adapter.PreMembersAdapter;
import com.qihoo.lotterymate.view.helper.LengthFilter;
import com.qihoo.lotterymate.view.widget.BaseDialog;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Reacts to its own buttons through onClick and to network results through the download-job
 * callbacks below, which are wired with setDownloadJobListener(this).
 */
public class MatchMemberSignFragment extends BaseFragment {

    /**
     * Kept across onCreateView calls so the inflated layout is reused rather than rebuilt when the
     * pager recreates the view.
     */
    private View mRootView;

    private StatusView mStatusView;

    private RelativeLayout layoutBottom;
    private ListView mListView;
    private Button btnAskOff;
    private Button btnSignUp;
    private Button btnTransactionCancel;

    private PreMembersAdapter mAdapter;

    private String matchId;
    private String teamId;
    /**
     * Latest member list from the server; the sign-up and ask-off branches of downloadEnded and
     * onClick read its flags, so a list response must have arrived first.
     */
    private MatchPreMemberModel model;
    private int matchState;
    /**
     * Held so dismissDialog can close an earlier confirmation before a new one is built.
     */
    private CustomDialog dialog = null;

    private EditText mJoinFootInputMsg;
    private Dialog mJoinFootBallDialog;

    /**
     * The only request in flight; restJob and joinFootballTeamRequest cancel it before replacing
     * it.
     */
    private DownloadJob mJob;
    /**
     * Set from the verify flag of a 1001 sign-up or ask-off response; decides whether joining asks
     * for an application message.
     */
    private boolean isNeedVerify; // 是否要验证
    private final String NEED_VERIFY = "1";

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.VIEWPAGER_CHILD;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so a reused root is detached from its old container
        // before being returned; adding it again while attached would throw.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_match_member_sign, container, false);
        } else {
            ViewParent viewParent = mRootView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(mRootView);
            }
        }
        // Runs on every view creation, so arguments are re-read and the list is fetched again each
        // time.
        initData();
        initUI();
        return mRootView;
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            matchId = bundle.getString("matchId");
            teamId = bundle.getString("teamId");
            matchState = bundle.getInt("matchState");
        }
    }

    private void initUI() {
        mStatusView = (StatusView) mRootView.findViewById(R.id.fragment_statusview);
        mListView = (ListView) mRootView.findViewById(R.id.member_list);
        btnTransactionCancel = (Button) mRootView.findViewById(R.id.btn_transaction_cancel);
        btnTransactionCancel.setOnClickListener(this);
        btnAskOff = (Button) mRootView.findViewById(R.id.btn_ask_off);
        btnAskOff.setOnClickListener(this);
        btnSignUp = (Button) mRootView.findViewById(R.id.btn_sign_up);
        btnSignUp.setOnClickListener(this);
        layoutBottom = (RelativeLayout) mRootView.findViewById(R.id.layout_bottom);

        // initUI may run on a reused ListView, and this check keeps the blank footer from being
        // added twice.
        if (mListView.getFooterViewsCount() == 0) {
            View footer = View.inflate(getActivity(), R.layout.blank_footer, null);
            mListView.addFooterView(footer);
        }
        mAdapter = new PreMembersAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        job4UpdateModel(getActivity());
    }

    private void updateViews(MatchPreMemberModel model) {
        this.model = model;
        // The ask-off flag is checked first, so if both flags were "1" the single button would
        // offer sign-up. When either flag is "1" the button shows the opposite action; otherwise
        // both plain buttons appear.
        if (!TextUtils.isEmpty(model.getAskOffFlag()) && model.getAskOffFlag().equals("1")) {
            btnTransactionCancel.setText("报名");
            btnTransactionCancel.setVisibility(View.VISIBLE);
            btnAskOff.setVisibility(View.GONE);
            btnSignUp.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(model.getSignUpFlag()) && model.getSignUpFlag().equals("1")) {
            btnTransactionCancel.setText("请假");
            btnTransactionCancel.setVisibility(View.VISIBLE);
            btnAskOff.setVisibility(View.GONE);
            btnSignUp.setVisibility(View.GONE);
        } else {
            btnAskOff.setVisibility(View.VISIBLE);
            btnSignUp.setVisibility(View.VISIBLE);
            btnTransactionCancel.setVisibility(View.GONE);
        }
        // The list is shown if either group has players; with both null or empty, the empty-match
        // tip takes its place.
        if ((model.getSignUpPlayers() != null && model.getSignUpPlayers().size() > 0)
        || ((model.getAskOffPlayers() != null && model.getAskOffPlayers().size() > 0))) {
            mStatusView.hide();
            mListView.setVisibility(View.VISIBLE);
            mAdapter.updateList(model.getSignUpPlayers(), model.getAskOffPlayers());
        } else {
            mListView.setVisibility(View.GONE);
            mStatusView.showEmptyTips(CommonUtils.getResString(R.string.empty_match_member));
        }
    }

    @Override
    public void downloadEnded(IModel response) {
        super.downloadEnded(response);
        // MatchPreMemberModel is tested first; the sign-up and ask-off results reach the next
        // branch as ManageCommenModel instances.
        if (response instanceof MatchPreMemberModel) {
            if (((MatchPreMemberModel) response).getCode() == 0) {
                updateViews((MatchPreMemberModel)response);
            } else {
                AppToastUtil.showToast(((MatchPreMemberModel) response).getMessage());
            }
        } else if (response instanceof ManageCommenModel) {
            if (((ManageCommenModel) response).getCode() == 0) {
                // The flags are set here without waiting for the server list. updateViews switches
                // the buttons at once, and job4UpdateModel reloads the member rows.
                if (response instanceof AskOffModel) {
                    model.setAskOffFlag("1");
                    model.setSignUpFlag("0");
                    AppToastUtil.showToast("请假成功");
                } else if (response instanceof SignUpModel) {
                    model.setSignUpFlag("1");
                    model.setAskOffFlag("0");
                    AppToastUtil.showToast("报名成功");
                }
                job4UpdateModel(null);
                updateViews(model);
            } else if(((ManageCommenModel) response).getCode() == 1001){
                if(response instanceof AskOffModel) {
                    VerifySatatus status = ((AskOffModel)response).getxValue();
                    isNeedVerify = status == null ? false : "1".equals(status.getVerifyFlag());
                }else if(response instanceof SignUpModel){
                    VerifySatatus status = ((SignUpModel)response).getxValue();
                    isNeedVerify = status != null ? "1".equals(status.getVerifyFlag()) : false;
                }
                showConfirmJoinDialog();
            } else {
                AppToastUtil.showToast(((ManageCommenModel) response).getMessage());
            }
            // Re-enabled on every sign-up or ask-off outcome, matching the disable in onClick.
            btnTransactionCancel.setEnabled(true);
        } else if (response instanceof TeamCommonInfo) {
            TeamCommonInfo commonInfo = (TeamCommonInfo) response;
            // On xCode 0 the user is told the application awaits verification, and the refresh
            // preference is set. On xCode 10 they are told they joined. Both post
            // FootballTeamStatusChangeEvent so other listeners can update.
            if (commonInfo.getxCode() == 0) {
                AppToastUtil.showToast(R.string.join_football_need_verfify);
                EventBus.getDefault().post(new TeamManageEvents.FootballTeamStatusChangeEvent());
                AppSharedPrefrence.setNeedRefresh(true);
            } else if (commonInfo.getxCode() == 10) {
                AppToastUtil.showToast(R.string.join_football_success);
                EventBus.getDefault().post(new TeamManageEvents.FootballTeamStatusChangeEvent());
            } else {
                AppToastUtil.showToast(commonInfo.getxMessage());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_transaction_cancel) {
            // Disabled until a sign-up or ask-off response, a network error or a cancel arrives,
            // so repeated taps do not send duplicate requests.
            btnTransactionCancel.setEnabled(false);
            // The single button does the opposite of the current state: after an ask-off it signs
            // up, and after a sign-up it asks off.
            if (!TextUtils.isEmpty(model.getAskOffFlag()) && model.getAskOffFlag().equals("1")) {
                job4SignUp();
            } else if (!TextUtils.isEmpty(model.getSignUpFlag()) && model.getSignUpFlag().equals("1")) {
                job4AskOff();
            }
        } else if (v.getId() == R.id.btn_ask_off) {
            // Only the two plain buttons send a click statistic, keyed by this fragment's tag.
            QHStatAgentHelper.onEvent(getActivity(), "clk_" + getFragmentTag() + "_askoff");
            job4AskOff();
        } else if (v.getId() == R.id.btn_sign_up) {
            QHStatAgentHelper.onEvent(getActivity(), "clk_" + getFragmentTag() + "_sign");
            job4SignUp();
        }
    }

    private void showConfirmJoinDialog() {
        // Closes any earlier confirmation first, so a repeated 1001 response leaves only one
        // dialog on screen.
        dismissDialog();
        dialog = new CustomDialog(getActivity());
        dialog.setDialogTitle(CommonUtils.getResString(R.string.confirm_join_team_title))
                .setMessage(CommonUtils.getResString(R.string.confirm_join_team_content))
                .setNegativeButton(CommonUtils.getResString(R.string.dialog_btn_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositionButton(CommonUtils.getResString(R.string.dialog_btn_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the confirm button moves on to the join flow; cancel just closes the
                // dialog.
                joinFootballTeam();
            }
        }).show();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void joinFootballTeam() {
        // A non-empty team id in the session means the user already belongs to a team, so no
        // request is sent.
        if (!TextUtils.isEmpty(UserSessionManager.getInstance().getTeamId())) { // 已经有所属球队
            AppToastUtil.showToast("您已经有所属球队");
        }else{
            if(isNeedVerify){
                View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.join_football_team_request, null);
                mJoinFootInputMsg = (EditText) contentView.findViewById(R.id.request_msg);
                // Limits the application message to 40 units, as counted by LengthFilter.
                mJoinFootInputMsg.setFilters(new InputFilter[]{new LengthFilter(40)});
                mJoinFootBallDialog = new BaseDialog.Builder(getActivity())
                        .setTitle("加盟球队")
                        .setContentView(contentView)
                        .setCancelBtn("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mJoinFootBallDialog.dismiss();
                                hidenDialogInputMethod();
                            }
                        })
                        .setOkBtn("提交申请", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The text is read before the field is cleared, so the typed
                                // message is what gets sent.
                                joinFootballTeamRequest(mJoinFootInputMsg.getText().toString());
                                mJoinFootBallDialog.dismiss();
                                mJoinFootInputMsg.setText("");
                                hidenDialogInputMethod();
                            }
                        })
                        .createDialog();
                // The dialog was just built, so this check passes in practice and show is called
                // once.
                if (!mJoinFootBallDialog.isShowing()) {
                    mJoinFootBallDialog.show();
                    showDialogInputMethod();
                }
            }else{
                joinFootballTeamRequest("");
            }
        }
    }

    private void showDialogInputMethod() {
        // Delayed 100 ms so the keyboard request runs after the dialog has been shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showInputMethod(mJoinFootInputMsg);
            }
        }, 100);
    }

    private void hidenDialogInputMethod() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Disabling the field as well as hiding the keyboard keeps it from taking focus
                // again. Each join flow inflates a fresh field.
                mJoinFootInputMsg.setEnabled(false);
                CommonUtils.hideInputMethod(mJoinFootInputMsg);
            }
        }, 100);
    }

    private void joinFootballTeamRequest(String msg) {
        // Does the same as restJob, so a join request also cancels any list or sign-up job still
        // running.
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("applyTeamId", teamId);
        params.put("applyMessage", msg);
        // Built directly rather than through DownLoadJobFactory. Its TeamCommonInfo result is
        // handled in the last branch of downloadEnded.
        mJob = new DownloadJob(getActivity(), ServerUri.URL_JOIN_TEAM, new TeamCommonInfo(), ParamsTools.dealParamsTools(params));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    /**
     * Ask-off and sign-up send the same team and match ids, each with 1 as the last argument.
     */
    private void job4AskOff() {
        restJob();
        mJob = DownLoadJobFactory.creatDownLoadJob(getActivity(), ServerUri.URL_MANAGE_MATCH_ASK_OFF, new AskOffModel(), ParamsTools.getAskOffParams(teamId, matchId, 1));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    private void job4SignUp() {
        restJob();
        mJob = DownLoadJobFactory.creatDownLoadJob(getActivity(), ServerUri.URL_MANAGE_MATCH_SIGN_UP, new SignUpModel(), ParamsTools.getSignParams(teamId, matchId, 1));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    /**
     * Context is the activity on first load, while refreshes and post-success reloads pass null.
     */
    private void job4UpdateModel(Context context) {
        restJob();
        mJob = DownLoadJobFactory.creatDownLoadJob(context, ServerUri.URL_MANAGE_GET_MATCH_PRE_MEMBER, new MatchPreMemberModel(), ParamsTools.getPreMatchPlayersParams(teamId, matchId));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    /**
     * Cancelling before each new job means a quick tap cancels a pending list load. Only the
     * newest request reports back.
     */
    private void restJob() {
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
    }

    @Override
    public void onResponseIntercept() {

    }

    /**
     * Cancelling the progress dialog drops the request and unlocks the button so the user can try
     * again.
     */
    @Override
    public void onCancelProgDlg() {
        super.onCancelProgDlg();
        restJob();
        btnTransactionCancel.setEnabled(true);
    }

    @Override
    public void onFragmentRefresh() {
        job4UpdateModel(null);
    }

    @Override
    public boolean canScrollDown() {
        // Lets the pull-to-refresh container scroll only when the list cannot move further.
        return ListViewHelper.canPullDown(mListView);
    }

    @Override
    public void onNetError() {
        // The button is unlocked on failure too. The error tip replaces the list only when no
        // members were loaded, so a failed refresh leaves the earlier rows visible.
        btnTransactionCancel.setEnabled(true);
        if (mAdapter.getCount() == 0) {
            mListView.setVisibility(View.GONE);
            mStatusView.showEmptyTips(CommonUtils.getResString(R.string.tip_request_error));
        }
    }
}
