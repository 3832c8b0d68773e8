/*
 * Shows the signed-in user's name and avatar in a user-info panel placed in the base page's
 * header, with buttons to create a team, join one or edit the profile, plus up to three
 * recommended teams fetched from the server. In onViewCreated the panel is inflated, the arguments
 * are read, views are bound and the team request starts, in that order. Nickname and image from
 * the arguments or from MemberInfoTools take precedence over the account's own name and avatar. A
 * pull-down asks MemberInfoTools for fresh team info, and the answer comes back through onSuccess
 * or onError, which is why the fragment registers in onCreate and unregisters in onDestroy.
 */
package com.qihoo.lotterymate.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.CreateFootballTeamActivity;
import com.qihoo.lotterymate.activity.FindTeamActivity;
import com.qihoo.lotterymate.activity.FootballTeamHomeActivity;
import com.qihoo.lotterymate.activity.UserInfoModifyActivity;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.RecommendTeams;
import com.qihoo.lotterymate.model.TeamInfoModel;
import com.qihoo.lotterymate.model.UserInfoInTeam;
import com.qihoo.lotterymate.model.user.UserAccount;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.MemberInfoTools;
import com.qihoo.lotterymate.view.helper.ManageOptionHelper;
import com.qihoo.lotterymate.view.utils.ClickInjectTools;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;

import java.util.HashMap;
import java.util.List;

public class DefaultMainPageFragment extends FootballTeamMainPageFragment implements
        MemberInfoTools.OnRequestCallBack {

    /**
     * Argument keys written by instances and read back in initData.
     */
    private final static String KEY_ORIG_IMG = "orig_Img";
    private final static String KEY_NICK_NAME = "nick_name";


    private String origImg;
    /**
     * initData may replace this with null when the key is absent; updateUserInfoUi treats null and
     * empty alike and falls back to the account name.
     */
    private String teamNickName = "";


    private TextView mUsername;
    private ImageView mUserInfoEdit;
    private Button mCreateTeam;
    private Button mJoinTeam;

    // ==== 更多菜单 ====

    private ManageOptionHelper mManageOptionHelper;

    /**
     * The single in-flight recommendation request; it is cancelled and cleared before a new one
     * starts and when the view is destroyed.
     */
    private DownloadJob mJob;
    /**
     * Null until downloadEnded receives a result, so the option-menu clicks check it and its size
     * before indexing.
     */
    private List<TeamInfoModel> mTeamItems;
    /**
     * Request code for the profile editor, matched in onActivityResult.
     */
    private static final int REQUEST_MODIFY_USERINFO = 100;

    public DefaultMainPageFragment() {
    }

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.HIDE_CHILD;
    }

    /**
     * Values go into the arguments bundle rather than fields, so the system restores them with the
     * arguments when it recreates the fragment.
     */
    public static DefaultMainPageFragment instances(String img, String nickName) {
        DefaultMainPageFragment fragment = new DefaultMainPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ORIG_IMG, img);
        bundle.putString(KEY_NICK_NAME, nickName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with removal in onDestroy, so MemberInfoTools holds this fragment
        // only while it exists.
        MemberInfoTools.getInstance().addOnRequestCallBack(this);
    }

    @Override
    public void onDestroy() {
        MemberInfoTools.getInstance().removeOnRequestCallBack(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The job was started in onViewCreated and its result feeds the option menu bound to this
        // view, so it is stopped together with the view.
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow super.onViewCreated, which binds the container this panel is added to;
        // initData then runs before initView because updateUserInfoUi reads the fields it sets.
        setUserInfoView(R.layout.default_userinfo_layout);
        initData();
        initView();
        // Started last because downloadEnded uses mManageOptionHelper, which initView creates.
        getRecomedFootballTeam();
    }


    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            origImg = bundle.getString(KEY_ORIG_IMG);
            teamNickName = bundle.getString(KEY_NICK_NAME);
        }
    }

    /**
     * Requests the recommended teams shown in the option menu.
     */
    private void getRecomedFootballTeam() {
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        // Three teams match the three option-menu items handled in onClick.
        params.put("pageSize", 3 + "");

        mJob = new DownloadJob(getActivity()
                , ServerUri.URL_RECOMMEND_TEAMS, new RecommendTeams(),
                ParamsTools.dealParamsTools(params));

        mJob.setDownloadJobListener(this);
        mJob.start();


    }

    private void initView() {
        mUsername = findView(R.id.tv_userName);
        mUserInfoEdit = findView(R.id.userinfo_edit);
        mCreateTeam = findView(R.id.create_footbal_team);
        mJoinTeam = findView(R.id.join_football_team);

        mUserInfoEdit.setOnClickListener(this);
        mCreateTeam.setOnClickListener(this);
        mJoinTeam.setOnClickListener(this);

        // One mask color is read once and applied to each clickable view.
        int maksColor = ClickInjectTools.getMaskColor(getActivity());
        ClickInjectTools.injectCurrentView(mUserInfoEdit, maksColor);
        ClickInjectTools.injectCurrentView(mCreateTeam, maksColor);
        ClickInjectTools.injectCurrentView(mJoinTeam, maksColor);


        // This fragment is passed as the click listener, so the option-menu items reach onClick
        // below.
        mManageOptionHelper = new ManageOptionHelper(findView(R.id.option_root_view),this);


        updateUserInfoUi();

    }

    /**
     * Name precedence: a non-empty teamNickName wins over the account name; image precedence: a
     * non-empty origImg wins over the account avatar; e.g. teamNickName "" and origImg null show
     * the account's name and avatar. With no current account nothing is changed.
     */
    private void updateUserInfoUi() {
        UserAccount userAccount = UserSessionManager.getInstance().getCurAccount();
        if (userAccount != null) {
            if (TextUtils.isEmpty(teamNickName)) {
                mUsername.setText(userAccount.getUserName());
            } else {
                mUsername.setText(teamNickName);
            }

            String userImage;
            if (TextUtils.isEmpty(origImg)) {
                userImage = userAccount.getAvatorUrl();
            } else {
                userImage = origImg;
            }
            Uri uri = Uri.parse(userImage);
            mBgView.setImageURI(uri);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_footbal_team:
                CreateFootballTeamActivity.startActivity(getActivity());
                break;
            case R.id.userinfo_edit:
                // Started with a request code so the editor's result returns to onActivityResult.
                UserInfoModifyActivity.launchByFragment(DefaultMainPageFragment.this, REQUEST_MODIFY_USERINFO);
                break;
            case R.id.join_football_team:
                FindTeamActivity.launch(getActivity());
                break;
            case R.id.option_menu_item1:
                // Each item needs the list to reach its position; if the server returns two teams,
                // item 1 and item 2 open a team and item 3 does nothing.
                if( mTeamItems != null && mTeamItems.size() >= 1 ){
                    FootballTeamHomeActivity.startActivity(getActivity(),mTeamItems.get(0).getTeamId(),4);
                }
                break;
            case R.id.option_menu_item2:
                if( mTeamItems != null && mTeamItems.size() >= 2 ){
                    FootballTeamHomeActivity.startActivity(getActivity(),mTeamItems.get(1).getTeamId(),4);
                }
                break;
            case R.id.option_menu_item3:
                if( mTeamItems != null && mTeamItems.size() >= 3 ){
                    FootballTeamHomeActivity.startActivity(getActivity(),mTeamItems.get(2).getTeamId(),4);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the name is refreshed, from the account, whatever the result code; the avatar is
        // left as is.
        if (requestCode == REQUEST_MODIFY_USERINFO) {
            mUsername.setText(UserSessionManager.getInstance().getCurAccount().getUserName());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void downloadEnded(IModel model) {
        // Only a RecommendTeams model is used; any other model or null is ignored.
        if (model != null && model instanceof RecommendTeams) {
            RecommendTeams recommendTeams = (RecommendTeams) model;

            // The new list replaces the old one, and the menu is redrawn from it.
            mTeamItems = recommendTeams.getxValue();

            mManageOptionHelper.updateTeamItems(getActivity(),mTeamItems);

        }
    }

    @Override
    public void onNetError() {

    }

    @Override
    public void onResponseIntercept() {

    }


    /**
     * Both values are overwritten before redrawing, so a null from the team info makes the panel
     * fall back to the account's name or avatar.
     */
    public void updateUserInfo(UserInfoInTeam userInfoInTeam) {

        origImg = userInfoInTeam.getOrigImg();
        teamNickName = userInfoInTeam.getNickInTeam();
        updateUserInfoUi();

    }

    @Override
    public void onPullDown(PullLayout pullLayout) {
        // Starts the team-info request; its outcome arrives in onSuccess or onError, which end the
        // pull.
        MemberInfoTools.getInstance().getUserTeamInfo();
    }

    @Override
    public void onSuccess(UserInfoInTeam userInfoInTeam, boolean isUpdate) {
        // On success the status view is hidden and the content shown; the pull is ended with 0
        // here and with -1 in onError.
        mStatusView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
        mPullLayout.notifyPullDownHandled(0);
        updateUserInfo(userInfoInTeam);
    }

    @Override
    public void onError() {
        mPullLayout.notifyPullDownHandled(-1);
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.showTipsWithDrawableTop(getString(R.string.tip_request_error), R.drawable.icon_tableview_empty);
        mContentView.setVisibility(View.GONE);
    }
}
