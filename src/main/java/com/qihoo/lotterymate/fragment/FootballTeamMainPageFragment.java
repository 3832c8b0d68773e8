/*
 * Base for team main-page fragments: inflates one shared layout, caches its root across
 * onCreateView calls and binds the background image, user-info container, leader icon, pull
 * layout, status view and content view. The pull layout allows only pull-down and reports it to
 * this fragment as OnPullDownListener, so each subclass supplies onPullDown. Subclasses call
 * setUserInfoView after super.onViewCreated to place their own header in the container, and use
 * findView to reach ids in it.
 */
package com.qihoo.lotterymate.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.view.widget.RectImageView;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.Pullable;

public abstract class FootballTeamMainPageFragment extends BaseFragment implements PullLayout.OnPullDownListener {


    protected RectImageView mBgView;

    private View mRootView;
    private LayoutInflater mInflater;
    private FrameLayout mUserInfoLayout;
    protected ImageView mTeamLeader;
    protected PullLayout mPullLayout;
    protected StatusView mStatusView;
    protected View mContentView;

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.HIDE_CHILD;
    }

    public FootballTeamMainPageFragment() {

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The cached root is reused; it is detached from any earlier parent before being returned,
        // since a view may have only one parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_football_team_mainpage, container, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }


    private void initView() {
        mBgView = findView(R.id.management_rect_bg);
        mUserInfoLayout = findView(R.id.management_main_content);
        mTeamLeader = findView(R.id.team_leader_img);
        mPullLayout = findView(R.id.pull_layout);
        mStatusView = findView(R.id.status_view);
        mContentView = findView(R.id.content_view);



        // Pull-down is always allowed and pull-up never.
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
        mPullLayout.setOnPullDownListener(this);

    }


    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    protected void setTeamLeaderVisible(int visible) {
        mTeamLeader.setVisibility(visible);

    }


    /**
     * Searches only the cached root, so it works only after onCreateView; the cast is unchecked,
     * so the type comes from the caller's assignment, a wrong type fails there with
     * ClassCastException, and a missing id returns null.
     */
    protected <T extends View> T findView(int id) {
        T view = (T) mRootView.findViewById(id);
        if (view == null) {
            view = null;
        }
        return view;
    }


    /**
     * Inflates against the container for its layout params without attaching, then adds it at full
     * width and wrapped height; each call adds another child, so calling twice stacks two headers.
     */
    protected void setUserInfoView(@LayoutRes int layoutResId) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        View userInfoView = mInflater.inflate(layoutResId, mUserInfoLayout, false);
        mUserInfoLayout.addView(userInfoView, params);
    }
}
