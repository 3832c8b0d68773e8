/*
 * Shows the team page for a user whose team info comes in as a UserInfoInTeam through the
 * arguments bundle. After the parent's user-info layout is set, the model is read and the views
 * are bound. updateUI then fills the avatar, names and team logo, plus a three-entry option menu
 * whose middle entry depends on the role. onClick sends each tap to an activity chosen by role and
 * by match ids in the model. updateUserInfo swaps in a fresh model and redraws, which is how
 * ManageMainFragment refreshes this page in place.
 */
package com.qihoo.lotterymate.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.utils.MemberInfoTools;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.activity.CreateMatchActivity;
import com.qihoo.lotterymate.activity.FootballTeamHomeActivity;
import com.qihoo.lotterymate.activity.MatchHomePageActivity;
import com.qihoo.lotterymate.activity.UserInfoModifyActivity;
import com.qihoo.lotterymate.activity.UserInfoModifyActivityNew;
import com.qihoo.lotterymate.api.DebugSwitch;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.UserInfoInTeam;
import com.qihoo.lotterymate.model.user.UserAccount;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.view.helper.ManageOptionHelper;
import com.qihoo.lotterymate.view.utils.ClickInjectTools;

/**
 * 队员主页，用户已加入球队时显示
 *
 */
public class MemberMainPageFragment extends FootballTeamMainPageFragment {

    private ImageView mTeamLogo;
    private TextView mUsername;
    private TextView mTemaName;
    /**
     * Bundle key shared by newInstance, which writes the model, and initData, which reads it.
     */
    private static final String KEY_USER_TEAM_INFO = "userinfoInTeam";
    private UserInfoInTeam mUserInfoInTeam;
    private ManageOptionHelper mManageOptionHelper;
    private ImageView mUserInfoEdit;
    /**
     * Request code passed to whichever profile-editing activity onClick launches.
     */
    private static final int REQUEST_MODIFY_USER_INFO = 100;

    public static MemberMainPageFragment newInstance(UserInfoInTeam userInfoInTeam) {
        MemberMainPageFragment memberMainPageFragment = new MemberMainPageFragment();
        Bundle bundle = new Bundle();
        // Keeping the model in the arguments rather than only in a field keeps it available when
        // the framework recreates the fragment, since arguments are restored with it.
        bundle.putSerializable(KEY_USER_TEAM_INFO, userInfoInTeam);
        memberMainPageFragment.setArguments(bundle);
        return memberMainPageFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must come before initView, because updateUI, reached at the end of initView,
        // dereferences mUserInfoInTeam.
        setUserInfoView(R.layout.member_userinfo_layout);
        initData();
        initView();
    }

    private void initData() {
        mUserInfoInTeam = (UserInfoInTeam) getArguments().getSerializable(KEY_USER_TEAM_INFO);
    }

    private void initView() {
        mTeamLogo = (ImageView) findView(R.id.team_logo);
        mTemaName = (TextView) findView(R.id.team_name);

        mUsername = (TextView) findView(R.id.tv_userName);
        mUserInfoEdit = (ImageView) findView(R.id.userinfo_edit);
        // The edit icon gets the activity's mask color through ClickInjectTools; its click
        // listener is set later in updateUI.
        int maskColor = ClickInjectTools.getMaskColor(getActivity());
        ClickInjectTools.injectCurrentView(mUserInfoEdit, maskColor);
        mManageOptionHelper = new ManageOptionHelper(findView(R.id.option_root_view), this);
        updateUI();
    }

    private void updateUI() {
        ImageLoader.getInstance().displayImage(mUserInfoInTeam.getTeamLogo(), mTeamLogo);
        // The avatar falls back to the current account's avatar URL when the team image is empty.
        // The nickname below follows the same pattern: an empty nickInTeam shows the account user
        // name.
        String origImg = mUserInfoInTeam.getOrigImg();
        if (TextUtils.isEmpty(origImg)) {
            origImg = UserSessionManager.getInstance().getCurAccount().getAvatorUrl();
        }
        ImageLoader.getInstance().displayImage(origImg, mBgView);
        String nickName = mUserInfoInTeam.getNickInTeam();
        UserAccount curAccount = UserSessionManager.getInstance().getCurAccount();
        mUsername.setText(TextUtils.isEmpty(nickName) ? curAccount.getUserName() : nickName);
        mTemaName.setText(mUserInfoInTeam.getTeamName());
        // role 1: team leader
        if (mUserInfoInTeam.getRole() == 1) {
            mTeamLeader.setVisibility(View.VISIBLE);
            // Leaders get home, add match and statistics; the first and last entries match the
            // non-leader menu, and only the middle one changes.
            mManageOptionHelper.setDatas(R.drawable.my_football_team, new ManageOptionHelper.OptionItem[] {
                    new ManageOptionHelper.OptionItem(R.drawable.football_team_home,
                            CommonUtils.getResString(R.string.football_team_home), getColor(R.color.menu_option_item_color)),
                    new ManageOptionHelper.OptionItem(R.drawable.football_team_add_match,
                            CommonUtils.getResString(R.string.football_team_add_match),
                            getColor(R.color.menu_option_item_color)),
                    new ManageOptionHelper.OptionItem(R.drawable.football_team_statistics,
                            CommonUtils.getResString(R.string.football_team_statistics),
                            getColor(R.color.menu_option_item_color)) });
        } else {
            // INVISIBLE rather than GONE keeps the leader badge's space in the layout for
            // non-leaders.
            mTeamLeader.setVisibility(View.INVISIBLE);
            mManageOptionHelper.setDatas(R.drawable.my_football_team, new ManageOptionHelper.OptionItem[] {
                    new ManageOptionHelper.OptionItem(R.drawable.football_team_home,
                            CommonUtils.getResString(R.string.football_team_home), getColor(R.color.menu_option_item_color)),
                    new ManageOptionHelper.OptionItem(R.drawable.quick_join,
                            CommonUtils.getResString(R.string.quick_join), getColor(R.color.menu_option_item_color)),
                    new ManageOptionHelper.OptionItem(R.drawable.football_team_statistics,
                            CommonUtils.getResString(R.string.football_team_statistics),
                            getColor(R.color.menu_option_item_color)), });
        }
        // Set again on every updateUI call, which only replaces the previous listener.
        mUserInfoEdit.setOnClickListener(this);
    }

    private int getColor(int id) {
        return CommonUtils.getResColor(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userinfo_edit:
                // DebugSwitch.INDEPENDENT_ACCOUNT picks between the two profile editors; both are
                // launched with REQUEST_MODIFY_USER_INFO.
                if (DebugSwitch.INDEPENDENT_ACCOUNT) {
                    UserInfoModifyActivity.launchByFragment(this, REQUEST_MODIFY_USER_INFO);
                } else {
                    UserInfoModifyActivityNew.launchByFragment(this, REQUEST_MODIFY_USER_INFO);
                }
                break;
            case R.id.option_menu_item1:
                FootballTeamHomeActivity.startActivity(getActivity(), mUserInfoInTeam.getTeamId(), 3);
                break;
            case R.id.option_menu_item2:
                // Checked in order: leaders always go to match creation. A non-leader with a
                // positive current sign-up match id opens that match, so id 57 opens match "57".
                // Otherwise the team home opens with argument 1.
                if (mUserInfoInTeam.getRole() == 1) {
                    CreateMatchActivity.startActivity(getActivity(), mUserInfoInTeam.getTeamId());
                } else if (mUserInfoInTeam.getCurSignUpMatchId() > 0) {
                    MatchHomePageActivity.lunch(getActivity(), String.valueOf(mUserInfoInTeam.getCurSignUpMatchId()));
                } else {
                    FootballTeamHomeActivity.startActivity(getActivity(), mUserInfoInTeam.getTeamId(), 1);
                }
                break;
            case R.id.option_menu_item3:
                // Leaders use the ongoing match id and others the last finished one. A leader with
                // no ongoing match falls back to the team home even if a finished match exists,
                // and a zero or negative id always falls back.
                if (mUserInfoInTeam.getRole() == 1 && mUserInfoInTeam.getCurIngMatchId() > 0) {
                    MatchHomePageActivity.lunchStatistics(getActivity(),
                            String.valueOf(mUserInfoInTeam.getCurIngMatchId()));
                } else if (mUserInfoInTeam.getRole() != 1
                        && mUserInfoInTeam.getLastFinishMatchId() > 0) {
                    MatchHomePageActivity.lunchStatistics(getActivity(),
                            String.valueOf(mUserInfoInTeam.getLastFinishMatchId()));
                } else {
                    FootballTeamHomeActivity.startActivity(getActivity(), mUserInfoInTeam.getTeamId(), 3);
                }
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base class; the profile editor's result is not handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by ManageMainFragment after a refresh; it reaches views through updateUI, so
     * onViewCreated must already have run.
     */
    public void updateUserInfo(UserInfoInTeam userInfoInTeam) {
        mUserInfoInTeam = userInfoInTeam;
        updateUI();
    }

    @Override
    public void onPullDown(PullLayout pullLayout) {
        // Refresh goes through the shared MemberInfoTools helper rather than through a request
        // owned by this fragment.
        MemberInfoTools.getInstance().getUserTeamInfo();
    }

    @Override
    public void onNetError() {
    }

    @Override
    public void onResponseIntercept() {
    }
}
