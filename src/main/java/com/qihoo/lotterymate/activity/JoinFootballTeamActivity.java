/*
 * Lets a user find a football team to join. One list shows recommended teams under one header and
 * search results under another, both through JoinFootballTeamAdapter. Recommendations come from up
 * to three TeamInfoModel extras supplied by the caller; when none arrive, the page fetches three
 * teams from the search endpoint. Searching by name uses the same endpoint with the activity as
 * listener, so those results arrive in downloadEnd. Both requests share mJob, so starting one
 * cancels whichever is pending. The right header button opens team creation, and a successful
 * return from the team info page closes this page.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.FootballSearchList;
import com.qihoo.lotterymate.model.TeamInfoModel;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.DownloadJobListener;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.view.adapter.JoinFootballTeamAdapter;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JoinFootballTeamActivity extends BaseActivity {

    /**
     * Bundle keys for the three optional recommended teams passed by the second startJoinFootball
     * overload.
     */
    private static final String KEY_RECOMMEND_MODEL1 = "recommend_model1";
    private static final String KEY_RECOMMEND_MODEL2 = "recommend_model2";
    private static final String KEY_RECOMMEND_MODEL3 = "recommend_model3";

    /** 进入球队信息页请求 */
    public static final int REQUEST_GO_TO_TEAM_INFO_PAGE = 10;
    private ListView mListView;
    private JoinFootballTeamAdapter mAdapter;
    /**
     * The single pending request, either the recommendation fetch or a search; null when idle.
     */
    private DownloadJob mJob;
    private View mSearchBtn;

    private TextView mSearchInput;
    private TeamInfoModel model1;
    private TeamInfoModel model2;
    private TeamInfoModel model3;

    public static void startJoinFootball(Context context) {
        Intent it = new Intent(context, JoinFootballTeamActivity.class);
        context.startActivity(it);
    }
    
    /**
     * Any of the three teams may be null because initData skips null ones, so passing one team
     * still shows a one-row recommendation list.
     */
    public static void startJoinFootball(Context context, TeamInfoModel infoModule1, TeamInfoModel infoModule2,
            TeamInfoModel infoModule3) {
        Intent intent = new Intent(context, JoinFootballTeamActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_RECOMMEND_MODEL1, infoModule1);
        bundle.putSerializable(KEY_RECOMMEND_MODEL2, infoModule2);
        bundle.putSerializable(KEY_RECOMMEND_MODEL3, infoModule3);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_football_team);
        initCustomeHeader(R.drawable.navigation_back, getString(R.string.find_football_team_title),
                getString(R.string.create_football_team_title));
        // initView must run before initData, because initData writes into mAdapter.
        initView();
        initData();
    };

    private void initData() {

        Bundle bundle = getIntent().getExtras();
        List<TeamInfoModel> models = new ArrayList<TeamInfoModel>();
        // With no extras, as with the first launch overload, nothing is collected and the server
        // is asked for recommendations.
        if (bundle != null) {
            try {
                model1 = (TeamInfoModel) bundle.getSerializable(KEY_RECOMMEND_MODEL1);
                model2 = (TeamInfoModel) bundle.getSerializable(KEY_RECOMMEND_MODEL2);
                model3 = (TeamInfoModel) bundle.getSerializable(KEY_RECOMMEND_MODEL3);
                if (model1 != null) {
                    models.add(model1);
                }
                if (model2 != null) {
                    models.add(model2);
                }
                if (model3 != null) {
                    models.add(model3);
                }
            } catch (Exception e) {
                // A failed read, such as an extra that fails the cast, drops all three teams and
                // falls back to the server fetch.
                models = null;
            }
        }
        // An empty list, as when all three extras were null, also triggers the fetch.
        if (models != null && models.size() > 0) {
            mAdapter.updateRecommend(models, new JoinFootballTeamAdapter.HeaderItem("推荐球队"));
        } else {
            getRecomedFootballTeam();
        }

    }

    private void getRecomedFootballTeam() {
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        // Asks the search endpoint for a page of three teams without a team name, to fill the
        // recommendation section.
        map.put("pageSize", "3");

        // This job has its own listener rather than the activity, so its result never reaches
        // downloadEnd and is always shown as recommendations, never as search results.
        mJob = new DownloadJob(null, ServerUri.URL_SEARCH_TEAMS, new FootballSearchList(),
                ParamsTools.dealParamsTools(map));
        mJob.setDownloadJobListener(new DownloadJobListener() {
            @Override
            public void onPrepareParams() {

            }

            @Override
            public void onCancelProgDlg() {

            }

            @Override
            public void onResponseError() {

            }

            @Override
            public void downloadEnded(IModel model) {
                // A null result is ignored without a toast, and the list keeps whatever it already
                // had.
                if (model == null) {
                    return;
                }
                FootballSearchList searchList = (FootballSearchList) model;
                mAdapter.updateRecommend(searchList.getRecord(), new JoinFootballTeamAdapter.HeaderItem("推荐球队"));
            }
        });
        mJob.start();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.content_list);
        mAdapter = new JoinFootballTeamAdapter(this);
        mListView.setAdapter(mAdapter);
        mSearchBtn = findViewById(R.id.search_btn);
        mSearchBtn.setOnClickListener(this);

        mSearchInput = (TextView) findViewById(R.id.search_input);

    }

    /**
     * Receives only search results, since doSearch is the only place that registers the activity
     * as the job listener.
     */
    @Override
    public void downloadEnd(IModel model) {

        if (model != null) {
            if (model instanceof FootballSearchList) {
                FootballSearchList searchList = (FootballSearchList) model;
                // An empty or null record list still goes to the adapter after the toast, so the
                // search section is refreshed with no rows.
                if (searchList.getRecord() == null || searchList.getRecord().size() <= 0) {
                    AppToastUtil.showToast(R.string.not_find_football_team);
                }
                mAdapter.updateSearch(searchList.getRecord(), new JoinFootballTeamAdapter.HeaderItem("搜索列表"));
                mAdapter.notifyDataSetChanged();

            }
        } else {
            AppToastUtil.showRequestErrorToast();
        }

    }

    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.header_left_menu:
            finish();
            break;
        case R.id.header_right_menu:
            CreateFootballTeamActivity.startActivity(this);
            break;
        case R.id.search_btn:
            doSearch();
            break;

        default:
            break;
        }
    }

    private void doSearch() {
        String keyword = mSearchInput.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            AppToastUtil.showToast(R.string.search_input_not_null);
        } else {
            // resetJob always leaves mJob null, so a fresh job is built for each search and any
            // pending one, including the recommendation fetch, is cancelled.
            resetJob();
            if (mJob == null) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("teamName", keyword);
                mJob = new DownloadJob(this, ServerUri.URL_SEARCH_TEAMS, new FootballSearchList(),
                        ParamsTools.dealParamsTools(map));
                mJob.setDownloadJobListener(this);
            }
            mJob.start();

        }
    }

    /**
     * Closes this page when the team info page, opened with REQUEST_GO_TO_TEAM_INFO_PAGE, returns
     * RESULT_OK; every result is still passed on to the superclass afterwards.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GO_TO_TEAM_INFO_PAGE && resultCode == RESULT_OK) {
            // 球队信息页返回成功时关闭本页
            finish();
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    };

    private void resetJob() {
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
    }

}
