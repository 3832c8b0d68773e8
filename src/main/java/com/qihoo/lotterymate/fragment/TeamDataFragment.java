/*
 * Shows one team's statistics as a vertical list on a view pager page, using the "team_id"
 * fragment argument. The root view is inflated once and reused; each onCreateView detaches the
 * cached root from its old parent and rereads the argument through initData. onActivityCreated,
 * which runs after onCreateView, sends the first request with the loading indicator, and
 * onFragmentRefresh sends it again without one. Each new request cancels the previous one.
 * downloadEnded passes a successful response to dealStat, which builds the rows and replaces the
 * adapter's items, while onNetError hides the list and shows an error tip.
 */
package com.qihoo.lotterymate.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.TeamStatModel;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.ListViewHelper;
import com.qihoo.lotterymate.view.adapter.TeamDataAdapter;
import com.qihoo.lotterymate.view.model.AvgDataItem;
import com.qihoo.lotterymate.view.model.BaseTeamDataItem;
import com.qihoo.lotterymate.view.model.FootballInOutItem;
import com.qihoo.lotterymate.view.model.HornorDataItem;
import com.qihoo.lotterymate.view.model.ScoreDataItem;
import com.qihoo.lotterymate.view.model.TeamDataTitleItem;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeamDataFragment extends BaseFragment {
    private StatusView mStatusView;
    private View mRootView;
    private RecyclerView mListView;
    private String mTeamId;
    private TeamDataAdapter mTeamDataAdapter;
    /**
     * Only the latest request is held, so the next call to getTeamDataRequest can cancel it before
     * replacing it.
     */
    private DownloadJob mGetTeamDataRequest;

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.VIEWPAGER_CHILD;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getTeamDataRequest(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is cached, so initView runs only once and the adapter is created only once. A
        // reused root must be removed from its previous parent before it is returned, because a
        // view can be attached to only one parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_team_data, container, false);
            initView();
        } else {
            ViewParent viewParent = mRootView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(mRootView);
            }
        }
        // This runs on every onCreateView, before onActivityCreated, so mTeamId is already set
        // when the first request puts it into the parameters.
        initData();
        return mRootView;
    }

    @SuppressWarnings("unchecked")
    private <T> T findView(@IdRes int resId) {
        View view = mRootView.findViewById(resId);
        // The cast to T is unchecked, so a wrong target type fails with ClassCastException where
        // the caller assigns the result, not here.
        return view == null ? null : (T) view;
    }

    private void initData() {
        Bundle argment = getArguments();
        // Without arguments, mTeamId keeps its earlier value, which is null on first creation, and
        // the request sends that value.
        if (argment != null) {
            mTeamId = argment.getString("team_id");
        }
        // A NumberFormatException from setTeamId is logged and the adapter receives an empty id
        // instead, so view creation is not aborted.
        try {
            mTeamDataAdapter.setTeamId(mTeamId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            mTeamDataAdapter.setTeamId("");
        }
    }

    private void initView() {
        mStatusView = findView(R.id.fragment_statusview);
        mListView = findView(R.id.team_data_list_view);

        mTeamDataAdapter = new TeamDataAdapter(getActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(linearLayoutManager);
        mListView.setAdapter(mTeamDataAdapter);
    }

    private void getTeamDataRequest(boolean isStatusViewShowLoading) {
        // Cancels any earlier request before a new one replaces it in mGetTeamDataRequest.
        if (mGetTeamDataRequest != null) {
            mGetTeamDataRequest.cancel();
            mGetTeamDataRequest = null;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("teamId", mTeamId);
        mGetTeamDataRequest = new DownloadJob(null, ServerUri.URL_GET_TEAM_STAT, new TeamStatModel(), params);
        mGetTeamDataRequest.setDownloadJobListener(this);
        mGetTeamDataRequest.start();

        // Only the first load from onActivityCreated passes true. A refresh passes false, so the
        // current list stays on screen until the response arrives.
        if (isStatusViewShowLoading) {
            mStatusView.showLoading();
        }
    }

    @Override
    public void onNetError() {
        AppToastUtil.showRequestErrorToast();
        mListView.setVisibility(View.GONE);
        mStatusView.showEmptyTips(CommonUtils.getResString(R.string.tip_request_error));
    }

    @Override
    public void onResponseIntercept() {
    }

    @Override
    public void downloadEnded(IModel response) {
        super.downloadEnded(response);
        if (response instanceof TeamStatModel) {
            TeamStatModel model = (TeamStatModel) response;
            // An xCode of 0 is the only success case. Any other code only toasts the server
            // message and leaves the list and the status view as they were.
            if (model.getxCode() == 0) {
                mListView.setVisibility(View.VISIBLE);
                mStatusView.hide();
                TeamStatModel.Value vaule = model.getxValue();
                dealStat(vaule);
            } else {
                AppToastUtil.showToast(model.getxMessage());
            }
        }
    }

    /**
     * Builds the rows in a fixed order: a title with games played, three result rows, a goals
     * title with a FootballInOutItem(getGf, getGa), the honour board, the attendance row and the
     * average height, weight and age row. Of the three sections, only getPlayerStat is checked for
     * null.
     */
    private void dealStat(TeamStatModel.Value vaule) {
        List<BaseTeamDataItem> datas = new ArrayList<>();
        datas.add(new TeamDataTitleItem(CommonUtils.getResString(R.string.score_data_title, vaule.getBattleStat().getGp())));
        // Each result row gets its own count and getGp as the total. For example, a count of 6
        // with getGp 10 gives a row measured as 6 of 10, labelled by formatting score_title with
        // the text plus the count.
        datas.add(new ScoreDataItem(R.color.result_wine_color, CommonUtils.getResString(R.string.score_title, "胜" + vaule.getBattleStat().getW() + "场"), vaule.getBattleStat().getW(), vaule.getBattleStat().getGp(), ScoreDataItem.TEAM_BATTLE_RESULT));
        datas.add(new ScoreDataItem(R.color.result_deuce_color, CommonUtils.getResString(R.string.score_title, "平" + vaule.getBattleStat().getD() + "场"), vaule.getBattleStat().getD(), vaule.getBattleStat().getGp(), ScoreDataItem.TEAM_BATTLE_RESULT));
        datas.add(new ScoreDataItem(R.color.result_defeat_color, CommonUtils.getResString(R.string.score_title, "负" + vaule.getBattleStat().getL() + "场"), vaule.getBattleStat().getL(), vaule.getBattleStat().getGp(), ScoreDataItem.TEAM_BATTLE_RESULT));


        datas.add(new TeamDataTitleItem(CommonUtils.getResString(R.string.football_in_out_title)));
        datas.add(new FootballInOutItem(vaule.getBattleStat().getGf(), vaule.getBattleStat().getGa()));

        datas.add(new TeamDataTitleItem("英雄榜"));
        TeamStatModel.PlayerStat playerStat = vaule.getPlayerStat();
        // With no player stats, both honour entries are built with no player and a count of 0, so
        // the section still appears. The else branch handles a missing goals or assists entry the
        // same way, one entry at a time.
        if (playerStat == null) {
            HornorDataItem.HornorItem CountShootItem = new HornorDataItem.HornorItem(null, 0, "最佳射手", "进球");
            HornorDataItem.HornorItem CountAssistItem = new HornorDataItem.HornorItem(null, 0, "最佳助攻", "助攻");
            datas.add(new HornorDataItem(CountShootItem, CountAssistItem));
        } else {
            HornorDataItem.HornorItem CountShootItem = new HornorDataItem.HornorItem(playerStat.getGoals(), playerStat.getGoals() == null ? 0 : playerStat.getGoals().getGoals(), "最佳射手", "进球");
            HornorDataItem.HornorItem CountAssistItem = new HornorDataItem.HornorItem(playerStat.getAssists(), playerStat.getAssists() == null ? 0 : playerStat.getAssists().getAssists(), "最佳助攻", "助攻");
            datas.add(new HornorDataItem(CountShootItem, CountAssistItem));
        }

        datas.add(new TeamDataTitleItem(CommonUtils.getResString(R.string.member_preview_data)));
        datas.add(new ScoreDataItem(R.color.wine_color, CommonUtils.getResString(R.string.score_title, "出勤率"), vaule.getPersonalStat().getAvgOnpitch(), ScoreDataItem.TEAM_PRESENT));

        datas.add(new TeamDataTitleItem("球员数据"));
        datas.add(new AvgDataItem(vaule.getPersonalStat().getAvgHeight(), vaule.getPersonalStat().getAvgWeight(), vaule.getPersonalStat().getAvgAge()));
        mTeamDataAdapter.updateItems(datas);
    }

    @Override
    public boolean canScrollDown() {
        // Delegates to ListViewHelper to check whether the list can still be pulled down.
        return ListViewHelper.canPullDown(mListView);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onFragmentRefresh() {
        super.onFragmentRefresh();
        // Repeats the request without showing the loading view.
        getTeamDataRequest(false);
    }
}
