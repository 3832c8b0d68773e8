/*
 * Lets a team leader confirm which signed-up members attended a match and then submit that choice.
 * It fills the base screen's hooks: initData reads the team id, match id and type from the extras;
 * initAdapter and initUi set up the adapter and buttons; job4Refresh loads the players into mList
 * and the adapter. Submitting sends the adapter's selected members through job4NextStep. On
 * success, match type 1 opens MatchStatisticEditActivity; any other type posts
 * MatchListChangeEvent and finishes with RESULT_OK. Both requests share mJob, which is reset
 * before each one. A list returned by AllMemberCheckActivity is merged into mList, and earlier
 * check states are kept.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.model.ManageCommenModel;
import com.qihoo.lotterymate.model.MemberItemModel;
import com.qihoo.lotterymate.model.SignUpMembersModel;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.view.adapter.BaseMemberCheckAdapter;
import com.qihoo.lotterymate.view.adapter.SignMemberCheckAdapter;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class PreMemberCheckActivity extends BaseMemberCheckActivity implements BaseMemberCheckAdapter.MemberCheckAdapterListener {

    /**
     * Request code used by both launch methods. A RESULT_OK that comes back under this same code
     * makes this screen finish with RESULT_OK as well, passing success up to its caller.
     */
    public static final int ACTIVITY_REQUEST_CODE = 10110;
    private String teamId;

    private ArrayList<MemberItemModel> mList;
    private String matchId;
    private int matchState;
    private int matchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCustomeHeader(R.drawable.navigation_back, "确认出勤", null);
    }

    @Override
    public void job4Refresh(Context context) {
        // Cancels the previous job through resetMJob so the load and submit requests never run at
        // the same time on mJob.
        resetMJob();
        mJob = DownLoadJobFactory.creatDownLoadJob(context, ServerUri.URL_MANAGE_GET_SIGNUP_AND_SIGNIN_PLAYERS, new SignUpMembersModel(), SignUpMembersModel.formatRequestParms(matchId));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    private void job4NextStep() {
        resetMJob();
        // onClick checks that the member string from the adapter is non-empty before it calls this
        // method.
        mJob = DownLoadJobFactory.creatDownLoadJob(this, ServerUri.URL_MANAGE_SIGN_IN, new ManageCommenModel(),
                ParamsTools.getSignUpConfirmByTeamLeaderParams(teamId, matchId, ((SignMemberCheckAdapter) mAdapter).getSignMembers()));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    @Override
    public void initAdapter() {
        mAdapter = new SignMemberCheckAdapter(this,teamId);
    }

    @Override
    public void initData() {
        mList = new ArrayList<>();
        // getExtras() is non-null when the screen is started through either launch method, since
        // both always put these four extras.
        teamId = getIntent().getExtras().getString("teamId");
        matchId = getIntent().getExtras().getString("matchId");
        matchState = getIntent().getExtras().getInt("matchState",0);
        // getInt defaults to 0, so a missing type is treated as a non-1 match: the button reads
        // save and a successful submit finishes the screen.
        matchType = getIntent().getExtras().getInt("matchType");
    }

    @Override
    public void initUi() {
        // Type 1 continues to the statistics editor after a successful submit, so the button says
        // next step; other types save and close.
        if(matchType==1){
            btnSubmit.setText(getString(R.string.next_step));
        }else{
            btnSubmit.setText(getString(R.string.save));
        }
        btnReverseSelection.setVisibility(View.VISIBLE);
    }

    public static void launch(Activity activity, String teamId, String matchId, int matchState, int matchType){
        Intent i = new Intent();
        i.setClass(activity, PreMemberCheckActivity.class);
        i.putExtra("teamId", teamId);
        i.putExtra("matchId", matchId);
        i.putExtra("matchState", matchState);
        i.putExtra("matchType", matchType);
        activity.startActivityForResult(i, ACTIVITY_REQUEST_CODE);
    }
    public static void launch(Fragment fragment, String teamId, String matchId, int matchState, int matchType){
        Intent i = new Intent();
        i.setClass(fragment.getActivity(), PreMemberCheckActivity.class);
        i.putExtra("teamId", teamId);
        i.putExtra("matchId", matchId);
        i.putExtra("matchState", matchState);
        i.putExtra("matchType", matchType);
        fragment.startActivityForResult(i, ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AllMemberCheckActivity returns its chosen players as a serializable "preList" extra, and
        // that list is merged into the current one.
        if(requestCode == AllMemberCheckActivity.ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK){
            updatePreList((ArrayList<MemberItemModel> )data.getSerializableExtra("preList"));
        }else if(requestCode == ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Builds a qid-to-checked map from the current list, then gives each incoming member its
     * earlier state, or checked if it is new. Example: mList holds A checked and B unchecked;
     * preList A, B, C gives A true, B false, C true. If a qid appears twice in mList, the later
     * entry's state wins.
     */
    private void updatePreList(ArrayList<MemberItemModel> preList) {
        HashMap<String,Boolean> map = new HashMap<>();
        for(MemberItemModel model : mList){
            map.put(model.getQid(),model.isChecked());
        }
        for(MemberItemModel model : preList){
            if(map.containsKey(model.getQid())){
                model.setChecked(map.get(model.getQid()).booleanValue());
            }else{
                model.setChecked(true);
            }
        }
        // mList stays the same instance and takes preList's order; members missing from preList
        // are dropped.
        mList.clear();
        mList.addAll(preList);
        mAdapter.updateItems(mList);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.btn_submit){
            String members = ((SignMemberCheckAdapter)mAdapter).getSignMembers();
            // TextUtils.isEmpty treats both null and "" as no selection, so an empty submit only
            // shows a toast.
            if(TextUtils.isEmpty(members)){
                AppToastUtil.showToast("请至少选择一名出勤球员");
            }else{
                job4NextStep();
            }
        }else if(v.getId() == R.id.btn_reverse_selection){
            // Logs a statistics event whose name is built from the activity tag before the
            // selection is reversed.
            QHStatAgentHelper.onEvent(PreMemberCheckActivity.this, "clk_" + getActivityTag() + "_sel");
            mAdapter.doReverseSelection();
        }
    }

    @Override
    public void downloadEnd(IModel response) {
        // Runs the base handling first, then reacts to the two response types this screen
        // requests.
        super.downloadEnd(response);
        if (response != null) {
            if(response instanceof SignUpMembersModel){
                // For the player list, any non-empty message counts as failure. The adapter is
                // cleared, but mList keeps its old contents.
                if(!TextUtils.isEmpty(((SignUpMembersModel) response).getMessage())){
                    AppToastUtil.showToast(((SignUpMembersModel) response).getMessage());
                    pullLayout.notifyPullHandled(-1);
                    mAdapter.updateItems(null);
                }else{
                    pullLayout.notifyPullHandled(0);
                    mList.clear();
                    // A null or empty item list leaves mList empty, and the adapter is still
                    // updated with it.
                    if(((SignUpMembersModel) response).getItems()!=null && ((SignUpMembersModel) response).getItems().size()>0){
                        mList.addAll(((SignUpMembersModel) response).getItems());
                    }
                    mAdapter.updateItems(mList);
                }
                // The reverse-selection label is refreshed after both success and failure, based
                // on what the adapter now holds.
                updateBtnReverseSelection(mAdapter.canShowReverseSelection());
            }else if(response instanceof ManageCommenModel){
                // Code 0 is success for the sign-in submit; any other code shows the server
                // message and keeps the screen open.
                if(((ManageCommenModel) response).getCode()==0){
                    if(matchType==1){
                        // This screen stays open under the statistics editor and is not finished
                        // here.
                        MatchStatisticEditActivity.launch(this,matchId,teamId);
                    }else{
                        // The event is posted before finishing so that subscribers refresh their
                        // match lists.
                        EventBus.getDefault().post(new TeamManageEvents.MatchListChangeEvent());
                        setResult(RESULT_OK);
                        finish();
                    }
                }else{
                    AppToastUtil.showToast(((ManageCommenModel) response).getMessage());
                }
            }
        }
    }

    @Override
    public void onNetError() {
        // Only marks the pull as failed and shows a toast; the list already shown is left as it
        // is.
        pullLayout.notifyPullHandled(-1);
        AppToastUtil.showRequestErrorToast();
    }

    @Override
    public void onIntercept() {
        super.onIntercept();
        pullLayout.notifyPullHandled(-1);
    }

    /**
     * true shows the reverse caption, and false shows the select-all caption.
     */
    private void updateBtnReverseSelection(boolean canShowReverseSelection) {
        if(canShowReverseSelection){
            btnReverseSelection.setText("反选");
        }else{
            btnReverseSelection.setText("全选");
        }
    }

    @Override
    public void OnReverseSelectionStateChange(boolean canShowReverseSelection) {
        updateBtnReverseSelection(canShowReverseSelection);
    }

    @Override
    public void onEventMainThread(MyEvent.LoginEvent event) {
        super.onEventMainThread(event);
        job4Refresh(this);
    }
}
