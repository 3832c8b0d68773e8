/*
 * Shared screen for checking a list of members. onCreate inflates one fixed layout, runs the
 * subclass hooks initData and initAdapter before wiring views so the adapter exists when the
 * RecyclerView is set up, and then starts the first request through job4Refresh. Two PullLayouts,
 * one around the list and one around the empty status view, both restart the request on pull-down.
 * Subclasses own mJob and the download handling, and onDestroy cancels any job still held.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.ListViewHelper;
import com.qihoo.lotterymate.view.adapter.BaseMemberCheckAdapter;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.Pullable;

public abstract class BaseMemberCheckActivity extends BaseActivity{

    /** statusView */
    protected StatusView mStatusView;
    /** 提交按钮 */
    protected Button btnSubmit;
    protected Button btnReverseSelection;

    /** 外层pulllayout,负责管理statusview的下拉事件 */
    protected PullLayout mNullStatusPullLayout;
    protected PullLayout pullLayout;

    /** pulllayout 的子view 用来显示网络请求的结果 */
    protected View mContentLayout;

    /** 参加成员列表view */
    protected RecyclerView mListView;
    protected BaseMemberCheckAdapter mAdapter;
    /** 网络请求JOB */
    protected DownloadJob mJob;

    protected static final String KEY_MATCH_ID = "matchId";
    protected static final String KEY_MATCH_TYPE = "matchType";
    protected static final String KEY_TEAM_ID = "teamId";
    protected static final String KEY_MATCH_STATE = "matchState";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_members_check);

		// Order matters: initUI only attaches mAdapter if initAdapter has already created it, so
		// swapping these calls would leave the list without an adapter.
		initData();
		initAdapter();
		initUI();
		// The first load passes this activity as context, while pull-down refreshes pass null.
		job4Refresh(this);
	}

    private void initUI() {
	    mStatusView = (StatusView) findViewById(R.id.members_statusview);
	    mNullStatusPullLayout = (PullLayout) findViewById(R.id.null_status_view);
	    pullLayout = (PullLayout) findViewById(R.id.pulllayout);

	    mContentLayout = findViewById(R.id.members_content_layout);

	    mListView = (RecyclerView) findViewById(R.id.member_list);
	    mListView.setLayoutManager(new LinearLayoutManager(this));
	    btnSubmit = (Button) findViewById(R.id.btn_submit);
	    // Submit and reverse-selection clicks go to onClick, whose base version only handles the
	    // header back menu, so subclasses must override it to act on them.
	    btnSubmit.setOnClickListener(this);
	    if (mAdapter != null) {
		    mListView.setAdapter(mAdapter);
	    }

	    pullLayout.setPullable(new Pullable() {
		    @Override
		    public boolean canPullDown() {
			    // Pull-down is allowed only when the helper reports false for the list; pull-up is
			    // always disabled, so this screen never pages.
			    return !ListViewHelper.canPullDown(mListView);
		    }

		    @Override
		    public boolean canPullUp() {
			    return false;
		    }
	    });

	    pullLayout.setOnPullDownListener(new PullLayout.OnPullDownListener() {
		    @Override
		    public void onPullDown(PullLayout pl) {
			    job4Refresh(null);
		    }
	    });

	    mNullStatusPullLayout.setOnPullDownListener(new PullLayout.OnPullDownListener() {
		    @Override
		    public void onPullDown(PullLayout pl) {
			    job4Refresh(null);
		    }
	    });

	    btnReverseSelection = (Button) findViewById(R.id.btn_reverse_selection);
	    btnReverseSelection.setOnClickListener(this);
	    // Hidden by default; initUi runs after this line, so a subclass can make it visible again.
	    btnReverseSelection.setVisibility(View.GONE);

	    initUi();
	}

	/**
     * 加载请求数据
     *
     * @param context
     *            上下文
     */
    public abstract void job4Refresh(Context context);

    /**
     * 初始化需要本地传入的数据
     */
    public abstract void initData();

    /**
     * 初始化列表适配器
     */
    public abstract void initAdapter();

    /**
     * 初始化子类view 完成独自的UI设置
     */
    public abstract void initUi();

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.header_left_menu) {
            finish();
        }
    }

    @Override
    public void downloadEnd(IModel response) {

    }

    @Override
    protected void onDestroy() {
	    resetMJob();
	    super.onDestroy();
    }

    /**
     * 取消网络请求
     */
    protected void resetMJob() {
        // Clearing the field after cancel makes repeated calls, such as the one in onDestroy, do
        // nothing.
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
    }

}
