/*
 * Shows a loading status and asks the shared MemberInfoTools instance for the user's team info,
 * both when the view is created and on each pull-down. Results arrive through the callback
 * registered in onCreate and removed in onDestroy. Success ends the pull with 0 and shows a
 * success tip, and an error ends it with -1 and shows an error tip.
 */
package com.qihoo.lotterymate.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.UserInfoInTeam;
import com.qihoo.lotterymate.utils.MemberInfoTools;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.Pullable;

public class LoadingHomeFragment extends BaseFragment implements MemberInfoTools.OnRequestCallBack {
    private View mRootView;
    private PullLayout mPullLayout;
    private StatusView mStatusView;


    @Override
    public FragmentType getFragmentType() {
        return FragmentType.HIDE_CHILD;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation and detached from its old parent before
        // being returned again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_loading_home, container, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        // Each view creation shows loading again and re-requests the team info.
        initView();
        getUserTeamInfo();
        return mRootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MemberInfoTools.getInstance().addOnRequestCallBack(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering stops the shared instance from calling back into a destroyed fragment.
        MemberInfoTools.getInstance().removeOnRequestCallBack(this);
        super.onDestroy();
    }

    private void initView() {
        mStatusView = (StatusView) mRootView.findViewById(R.id.status_view);
        mStatusView.showLoading();


        mPullLayout = (PullLayout) mRootView.findViewById(R.id.pull_layout);
        // Only pulling down is allowed.
        mPullLayout.setPullable(new Pullable() {
            @Override
            public boolean canPullDown() {
                return true;
            }

            @Override
            public boolean canPullUp() {
                return false;
            }
        });
        mPullLayout.setOnPullDownListener(new PullLayout.OnPullDownListener() {
            @Override
            public void onPullDown(PullLayout pullLayout) {
                getUserTeamInfo();
            }
        });
    }

    private void getUserTeamInfo() {
        MemberInfoTools.getInstance().getUserTeamInfo();
    }

    @Override
    public void onNetError() {

    }

    @Override
    public void onResponseIntercept() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccess(UserInfoInTeam userInfoInTeam, boolean isUpdate) {
        mPullLayout.notifyPullDownHandled(0);
        mStatusView.showEmptyTips("加载成功");
    }

    @Override
    public void onError() {
        mPullLayout.notifyPullDownHandled(-1);
        mStatusView.showTipsWithDrawableTop(getString(R.string.tip_request_error), R.drawable.icon_tableview_empty);
    }
}
