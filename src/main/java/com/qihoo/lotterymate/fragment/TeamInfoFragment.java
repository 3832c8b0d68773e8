/*
 * Displays a team's name, creation date and place, member count and slogan, plus an edit entry
 * shown only to the leader. The fragment fetches nothing itself. Views are bound in onViewCreated
 * and stay empty until a caller passes a TeamInfoModel to refreshView, which fills them and
 * re-checks leader status. Clicking the edit entry opens CreateFootballTeamActivity with the
 * current model.
 */
package com.qihoo.lotterymate.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.CreateFootballTeamActivity;
import com.qihoo.lotterymate.dialog.LocationPickerDialog;
import com.qihoo.lotterymate.model.TeamInfoModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.DateUtils;

/**
 * 队伍信息
 */
public class TeamInfoFragment extends BaseFragment {
    /**
     * Starts false so the edit entry stays hidden until refreshView sees role 1.
     */
    private boolean isTeamLeader = false;

    private View mRootView;
    private TextView mTvTeamName;
    private TextView mTvCreateInfo;
    private TextView mTvMembers;
    private TextView mTvDesc;
    private TextView mTvDescTitle;
    private View mViewChangeInfo;

    private String teamId;

    private TeamInfoModel mModel = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is cached; a reused root is removed from its previous parent because a
        // View can have only one parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_team_info, container, false);
        } else {
            ViewParent viewParent = mRootView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(mRootView);
            }
        }
        // Arguments are re-read on every view creation; team_id is optional, and teamId keeps its
        // old value when there are no arguments.
        initData();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initData() {
        Bundle arg = getArguments();
        if (arg != null) {
            teamId = arg.getString("team_id");
        }
    }

    private void initView() {

        mTvTeamName = (TextView) mRootView.findViewById(R.id.tv_team);
        mTvCreateInfo = (TextView) mRootView.findViewById(R.id.tv_create);
        mTvMembers = (TextView) mRootView.findViewById(R.id.tv_members);
        mTvDesc = (TextView) mRootView.findViewById(R.id.tv_desc);
        mTvDescTitle = (TextView) mRootView.findViewById(R.id.tv_des_title);
        mViewChangeInfo = mRootView.findViewById(R.id.tv_change_info);
        
        // Reapplies the stored leader state, so a recreated view shows the edit entry as the last
        // refreshView left it.
        chageEditMode();
    }

    private void chageEditMode() {
        if (isTeamLeader) {
            mViewChangeInfo.setVisibility(View.VISIBLE);
            mViewChangeInfo.setOnClickListener(this);
        } else {
            mViewChangeInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after onViewCreated, since it writes to views bound in initView; a null model is
     * ignored and the previous content stays.
     */
    public void refreshView(TeamInfoModel model) {
        if (model != null) {
            mModel = model;
            
            mTvTeamName = (TextView) mRootView.findViewById(R.id.tv_team);
            mTvTeamName.setText(mModel.getTeamName());
            // Without a birth date only the location format is used; otherwise
            // DateUtils.getMatchDateSimple formats the date, which is shown alongside the
            // location.
            if (TextUtils.isEmpty(mModel.getTeamBirth())) {
                mTvCreateInfo.setText(CommonUtils.getResString(R.string.format_create_info_location, LocationPickerDialog.getLocationName(mModel.getLocation())));     
            } else {
                mTvCreateInfo.setText(CommonUtils.getResString(R.string.format_create_info,
                        DateUtils.getMatchDateSimple(mModel.getTeamBirth()),
                        LocationPickerDialog.getLocationName(mModel.getLocation())));
            }
            mTvMembers.setText(CommonUtils.getResString(R.string.format_members,mModel.getTotalPlayers() ));
            // An empty slogan hides both the text and its title, so no bare heading is left.
            if (TextUtils.isEmpty(mModel.getTeamSlogan())) {
                mTvDesc.setVisibility(View.GONE);
                mTvDescTitle.setVisibility(View.GONE);
            } else {
                mTvDesc.setVisibility(View.VISIBLE);
                mTvDescTitle.setVisibility(View.VISIBLE);
                mTvDesc.setText(mModel.getTeamSlogan());
            }
            
            // role 1: team leader
            isTeamLeader = (1 == mModel.getRole());
            chageEditMode();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_info:
                // Nothing opens until refreshView has stored a model; 100 is the request code
                // handed to the activity.
                if (mModel != null) {
                    CreateFootballTeamActivity.startActivityForResult(this.getActivity(), mModel, 100);
                }
                
                break;
            default:
                break;
        }
    }

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.NORMAL;
    }

    @Override
    public void onNetError() {
    }

    @Override
    public void onResponseIntercept() {
    }
}
