package com.qihoo.lotterymate.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.DynamicMessageListActivity;
import com.qihoo.lotterymate.activity.PostsInfoActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.model.forum.PostListItem;
import com.qihoo.lotterymate.model.forum.PostListModel;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.ForumPostPraiseManager;
import com.qihoo.lotterymate.utils.ListViewHelper;
import com.qihoo.lotterymate.view.adapter.ForumPostsListAdapter;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.recycleviewwrap.PullableRecyclerView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

public class ForumPostListFragment extends BaseLoadMoreRecyclerViewFragment implements
        ForumPostPraiseManager.OnPraiseResultListener, ForumPostsListAdapter.OnPostItemClickListener,
        ForumPostsListAdapter.OnPostListEmptyObserver {
    private DownloadJob mJob;
    private LayoutInflater mLayoutInflater;
    private PostListModel mModel;
    private StatusView mStatusView;
    private PullLayout mPullLayout;
    private PullableRecyclerView mRecyclerView;
    private ForumPostsListAdapter mAdapter;
    private View rootView;
    private String teamId;

    private int curPage = 1;
    //玩家群成员权限
    private int role = -1;
    //未读消息数
    private int msgCount = 0;

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.VIEWPAGER_CHILD;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ForumPostPraiseManager.getInstance().removeOnPraiseResultListener(this);
        ForumPostPraiseManager.getInstance().registerOnPraiseResultListener(this);
        EventBus.getDefault().register(this);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_forum_post_list, container, false);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(rootView);
            }
        }
        mLayoutInflater = inflater;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initUI();
        updateMsgCountView();
    }

    private void initData() {
        Bundle bundle = getArguments();
        curPage = 1;
        if (bundle != null) {
            teamId = bundle.getString("team_id");
        }
    }

    private void initUI() {
        if (rootView != null) {
            mStatusView = (StatusView) rootView.findViewById(R.id.fragment_statusview);
            mPullLayout = (PullLayout) rootView.findViewById(R.id.pull_layout);
            mRecyclerView = (PullableRecyclerView) rootView.findViewById(R.id.list_view);

            mAdapter = new ForumPostsListAdapter(getActivity());
            mAdapter.setOnPostItemClickListener(this);
            mAdapter.registOnPostListEmptyObserver(this);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setAdapter(mAdapter);

            job4LoadPostsList(getActivity(), curPage, true);
            setupRecyclerView();

            mStatusView.showLoading();
            mStatusView.hide();

            getPullLayout().setPullDownable(false);
        }
    }

    private View viewHeader;
    private TextView tvNewMsgToast;

    private void initViewHeader() {
        if (viewHeader == null) {
            createViewHeader();
            viewHeader.setOnClickListener(this);
        }
    }

    private void createViewHeader() {
        viewHeader = mLayoutInflater.inflate(R.layout.header_new_msg, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
        viewHeader.setLayoutParams(params);
        tvNewMsgToast = (TextView) viewHeader.findViewById(R.id.tv_new_msg);
        //设置头像
        SimpleDraweeView headerImg = (SimpleDraweeView) viewHeader.findViewById(R.id.img_header);
        headerImg.setImageURI(Uri.parse(UserSessionManager.getInstance().getCurAccount().getAvatorUrl()));
    }

    @Override
    public void onNetError() {
        loadCompleted(-1);
        nullRecordByRefresh(getString(R.string.tip_request_error));
    }

    @Override
    public void onResponseIntercept() {
        loadCompleted(-1);
        nullRecordByRefresh(getString(R.string.tip_request_error));
    }


    @Override
    public void downloadEnded(IModel response) {
        super.downloadEnded(response);
            mStatusView.hide();
        if (response instanceof PostListModel) {
            mModel = (PostListModel) response;
            if (((PostListModel) response).getCode() == 0) {
                loadCompleted(0);
                updateListView((PostListModel) response);
            } else {
                loadCompleted(-1);
                nullRecordByRefresh(getString(R.string.tip_request_error));
                AppToastUtil.showToast(((PostListModel) response).getMessage());
            }
        }
    }

    private void nullRecordByRefresh(String message) {
        if (curPage == 1) {
            mAdapter.updateItems(null);
            mStatusView.showEmptyTips(message);
            mPullLayout.setPullUpable(false);
        }
    }

    private void updateListView(PostListModel model) {
        mStatusView.hide();
        if (null == model) {
            nullRecordByRefresh(getString(R.string.tip_request_error));
        } else {
            role = model.getAuth();
            mAdapter.setAuth(model.getAuth());

            curPage = model.getPage();
            if (curPage == 1) {
                if (model.getList() == null || model.getList().size() < 1) {
                    mStatusView.showEmptyTips(getString(R.string.post_first_dynamic_msg));
                    mPullLayout.setPullUpable(false);
                }
                mAdapter.updateItems(model.getList());
            } else {
                mAdapter.addItems(model.getList());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_header) {
            //点击头部跳到动态消息
            msgCount = 0;
            mRecyclerView.resetHeaderView();
            DynamicMessageListActivity.launch(getActivity(),teamId);
        }
    }

    @Override
    public void onFragmentRefresh() {
        //刷新第一页数据
        loadFirstPage(getActivity(), false);
        mRecyclerView.scrollToPosition(0);
    }

    @Override
    public boolean canScrollDown() {
        return ListViewHelper.canPullDown(mRecyclerView);
    }


    @Override
    public PullLayout getPullLayout() {
        return mPullLayout;
    }

    @Override
    public PullableRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void loadFirstPage() {
        loadFirstPage(null, true);
    }

    private void loadFirstPage(Context context, boolean isStatusViewShowLoading) {
        curPage = 1;
        setPullLayoutFooter(true);
        job4LoadPostsList(context, curPage, isStatusViewShowLoading);
    }

    @Override
    public void loadMorePage() {
        job4LoadPostsList(null, curPage + 1, true);
    }

    @Override
    public boolean hasMoreResult() {
        return mModel != null && mModel.getPage() < mModel.getTotalPage();
    }


    private void job4LoadPostsList(Context context, int curPage, boolean isStatusViewShowLoading) {
        if (!TextUtils.isEmpty(teamId)) {
            resetJob();
            mJob = DownLoadJobFactory.creatDownLoadJob(null, ServerUri.URL_FORUM_GET_POST_LIST, new PostListModel(),
                    ParamsTools.getPostsListByTeamIdParams(teamId, curPage));
            mJob.setDownloadJobListener(this);
            mJob.start();
            if (isStatusViewShowLoading) {
                mStatusView.showLoading();
            }
        }
    }

    private void resetJob() {
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
    }

    public void onEventMainThread(TeamManageEvents.DynamicMsgChangeEvent event) {
        if (role == -1) {
            return;
        }
        msgCount = event.mMsgNum;
        updateMsgCountView();
    }

    private void updateMsgCountView() {
        if (msgCount > 0) {
            initViewHeader();
            tvNewMsgToast.setText(getString(R.string.has_new_msg, msgCount));
            if (mRecyclerView.getHeaderViewsCount() == 0) {
                mRecyclerView.addHeaderView(viewHeader);
            } else {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        } else {
            if (mRecyclerView.getHeaderViewsCount() > 0) {
                mRecyclerView.resetHeaderView();
            }
        }
    }

    @Override
    public void onDestroyView() {
        ForumPostPraiseManager.getInstance().removeOnPraiseResultListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPraiseResult(String pid, int result) {
        if(mAdapter != null) {
            mAdapter.notifyPraiseResult(pid, result);
        }
    }

    @Override
    public void onPostItemClick(PostListItem item, int position) {
        PostsInfoActivity.launch(this, item.getTeamId(), item.getPid());
    }

    public void onEventMainThread(MyEvent.DeletePostEvent event) {
        mAdapter.deleteItemByPid(event.pid);
        if (mAdapter.getItemCount() < 1) {
            nullRecordByRefresh(getString(R.string.post_first_dynamic_msg));
        }
    }

    @Override
    public void postListIsEmpty() {
        nullRecordByRefresh(getString(R.string.post_first_dynamic_msg));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadFirstPage(getActivity(), true);
    }
}
