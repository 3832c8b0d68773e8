/*
 * Lists the players signed in to one team's schedule entry and, when the returned role allows it,
 * shows a bar with a statistics button. Team, schedule ID, state and type come from the fragment
 * arguments; once the view exists the list is requested. downloadEnded fills the adapter and count
 * title and sets the visibility of list, header and bottom bar. Pull-to-refresh from the parent
 * repeats the same request. The statistics button is refused while the schedule state is 0, with a
 * training or party "not started" toast depending on the type.
 */
package com.qihoo.lotterymate.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.PreMemberCheckActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.model.SignUpMembersModel;
import com.qihoo.lotterymate.model.SigninPlayers;
import com.qihoo.lotterymate.model.SigninPlayersModel;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.ListViewHelper;
import com.qihoo.lotterymate.utils.RolePermissionManager;
import com.qihoo.lotterymate.view.adapter.SignInListAdapter;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

/**
 * 活动和训练签到列表
 */
public class SignInListFragment extends BaseFragment {

    private RecyclerView mListView;
    private View mRootView;
    private SignInListAdapter mAdapter;
    private String mTeamId;
    /**
     * From the "matchId" argument; the only parameter the sign-in request sends.
     */
    private String mSchudeId;
    /**
     * From "matchType"; 2 selects the training wording in onClick, any other value the party
     * wording.
     */
    private int mSchudeType;
    /**
     * From "matchState"; 0 blocks the statistics screen.
     */
    private int mSchudeState;
    private View mLayoutTop;
    private DownloadJob mJob;
    private View mOptLayout;
    private StatusView mStatusView;
    private TextView mTitleName;

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.VIEWPAGER_CHILD;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is reused across view recreation; when reused it is first detached
        // from its old parent, since a view with a parent cannot be added to another.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_signin_list, container, false);
        } else {
            ViewParent p = mRootView.getParent();
            if (p != null) {
                ((ViewGroup) p).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read first because the request sends mSchudeId, and views are bound before
        // any response can arrive.
        initData();
        initView();
        getSigninLists();
    }

    private void initData() {
        Bundle pBundle = getArguments();
        // Without arguments the IDs stay null and both ints read 0, which onClick treats as not
        // started.
        if (pBundle != null) {
            mTeamId = pBundle.getString("teamId");
            mSchudeId = pBundle.getString("matchId");
            mSchudeState = pBundle.getInt("matchState");
            mSchudeType = pBundle.getInt("matchType");
        }
    }

    private void initView() {
        mStatusView = (StatusView) mRootView.findViewById(R.id.status_view);
        mListView = (RecyclerView) mRootView.findViewById(R.id.list);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new SignInListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mTitleName = ((TextView) mRootView.findViewById(R.id.group_tv_date));
        // The title shows a count of 0 until a response sets the real size.
        mTitleName.setText(getString(R.string.signin_members, "0"));
        mRootView.findViewById(R.id.btn_statistics).setOnClickListener(SignInListFragment.this);
        mOptLayout = mRootView.findViewById(R.id.layout_bottom);
        mLayoutTop = mRootView.findViewById(R.id.group_linear_parent);
    }

    private void getSigninLists() {
        mJob = DownLoadJobFactory.creatDownLoadJob(getActivity(), ServerUri.URL_MANAGE_GET_SIGNIN_PLAYERS, new SigninPlayersModel(),
                SignUpMembersModel.formatRequestParms(mSchudeId));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    @Override
    public void downloadEnded(IModel response) {
        super.downloadEnded(response);
        // Null or other model types are ignored and the current view stays as it is.
        if (response == null || !(response instanceof SigninPlayersModel)) {
            return;
        }
        SigninPlayers mListModel = ((SigninPlayersModel) response).getxVlalue();

        if (mListModel != null) {
            // The bottom bar holding the statistics button is shown only when the returned role
            // has statistics permission.
            if (RolePermissionManager.hasStatisticMatchPersimission(mListModel.getRole())) {
                mOptLayout.setVisibility(View.VISIBLE);
            } else {
                mOptLayout.setVisibility(View.GONE);
            }

            // A non-empty list shows the header with its size, e.g. 12 players put "12" in the
            // title, and the role is handed to the adapter before the items.
            if (mListModel.getSignInPlayers() != null && mListModel.getSignInPlayers().size() > 0) {
                mStatusView.hide();
                mListView.setVisibility(View.VISIBLE);
                mLayoutTop.setVisibility(View.VISIBLE);
                mTitleName.setText(getString(R.string.signin_members, String.valueOf(mListModel.getSignInPlayers().size())));
                mAdapter.setRole(mListModel.getRole());
                mAdapter.updateItems(mListModel.getSignInPlayers());
            } else {
                mListView.setVisibility(View.GONE);
                mLayoutTop.setVisibility(View.GONE);
                mStatusView.showEmptyTips(CommonUtils.getResString(R.string.empty_match_statistic));
            }
        } else {
            mListView.setVisibility(View.GONE);
            mLayoutTop.setVisibility(View.GONE);
            mStatusView.showEmptyTips(CommonUtils.getResString(R.string.empty_match_statistic));
        }
    }

    @Override
    public boolean canScrollDown() {
        return ListViewHelper.canPullDown(mListView);
    }

    @Override
    public void onFragmentRefresh() {
        // Refresh repeats the same request with the same schedule ID.
        getSigninLists();
    }

    @Override
    public void onNetError() {
        // The error tip replaces whatever the list shows and comes with a toast.
        mStatusView.showEmptyTips(CommonUtils.getResString(R.string.tip_request_error));
        AppToastUtil.showRequestErrorToast();
    }

    @Override
    public void onResponseIntercept() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_statistics:
                // The event name is "clk_" + fragment tag + "_stat", and it is logged even when
                // the screen is then refused.
                QHStatAgentHelper.onEvent(getActivity(), "clk_" + getFragmentTag() + "_stat");
                if (mSchudeState == 0) {//状态为0时提示未开始
                    if (mSchudeType == 2) {
                        AppToastUtil.showToast(CommonUtils.getResString(R.string.training_not_start));
                    } else {
                        AppToastUtil.showToast(CommonUtils.getResString(R.string.party_not_start));
                    }
                    return;
                }
                // Passes team, schedule ID, state and type on to the member check screen.
                PreMemberCheckActivity.launch(getActivity(), mTeamId, mSchudeId, mSchudeState, mSchudeType);
                break;
        }
    }
}
