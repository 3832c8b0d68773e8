/*
 * Shows the user's saved news items in a pull-to-refresh list, fetched in two steps: a collection
 * token request, then a list request that carries that token and a cursor. Every load, whether the
 * first one, a pull-down or a pull-up, starts again at requestToken, and downloadEnded tells the
 * two responses apart by their model type. The two requests share one job field, so starting
 * either one cancels whatever is still pending. The fields cursor and isRefresh decide whether the
 * next list replaces the adapter contents or is appended to them. A tapped item opens in the
 * in-app browser.
 */
package com.qihoo.lotterymate.group.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BrowserActivity;
import com.qihoo.lotterymate.adapter.NewsListAdapter;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.fragment.BaseFragment;
import com.qihoo.lotterymate.group.model.CollectionTokenModel;
import com.qihoo.lotterymate.model.NewsListModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.DensityUtil;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.pullableview.PullableListView;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Desc: 我的收藏
 */
public class MyFavoritesFragment extends BaseFragment implements
        PullLayout.OnPullDownListener, PullLayout.OnPullUpListener, AdapterView.OnItemClickListener {

    private StatusView statusView;
    /**
     * Paging cursor sent to the server. It is 0 for the first page; for later pages it holds the
     * favorite id of the last item shown.
     */
    private int cursor = 0;
    private PullLayout pullLayout;
    private PullableListView listView;

    /**
     * True until a list response has been applied. While true, the next list response clears the
     * adapter and the cursor is not advanced.
     */
    private boolean isRefresh = true;

    /**
     * The single in-flight request, either the token request or the list request. It is cancelled
     * before a replacement is started and again in onDestroy.
     */
    private DownloadJob mJob;
    private NewsListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_support_me_list, container, false);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The views must be found here because onActivityCreated, which runs afterwards, already uses
     * statusView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        statusView.showLoading();
        requestToken();
    }

    @Override
    public void onPullDown(PullLayout pl) {
        refresh();
    }

    @Override
    public void onPullUp(PullLayout pl) {
        // A pull-up goes through the token step again; downloadEnded then moves the cursor to the
        // last item because isRefresh is false by then.
        requestToken();
    }

    @Override
    public void onDestroy() {
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
        super.onDestroy();
    }

    //  点击子项，跳转到 webview
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any exception here, such as a failure while decoding the link, is only logged and the
        // tap does nothing.
        try {
            NewsListModel.NewsInfo newsInfo = mAdapter.getItem(position);

            String url = URLDecoder.decode(newsInfo.getNewsLink(), "utf-8");
            if (!url.contains("act=1")) {
                if (url.endsWith("?") || url.endsWith("&")) {
                    url = url + "act=1";
                } else {
                    if (url.contains("?")) {
                        url = url + "&act=1";
                    } else {
                        url = url + "?act=1";
                    }
                }
            }

            // The result comes back to this fragment with request code 110.
            BrowserActivity.launchFromNewsList(this, url, 110);
        } catch (Exception e) {
            Log.d(getClass(), e);
        }
    }

    @Override
    public void downloadEnded(IModel response) {
        if (response instanceof CollectionTokenModel) {

            String token = ((CollectionTokenModel) response).getToken();
            // Without a token the list cannot be requested. The pull is ended as failed, and the
            // error tip appears only when nothing is listed yet.
            if (TextUtils.isEmpty(token)) {
                pullLayout.notifyPullHandled(-1);
                if (mAdapter.getCount() == 0) {
                    statusView.showEmptyTips(getString(R.string.tip_request_error));
                }
                return;
            }
            // For a load-more, the cursor becomes the favorite id of the last item in the adapter.
            // For example, if the last shown item has id 57, the next request sends cursor=57.
            if (mAdapter != null && mAdapter.getCount() > 0) {
                if (!isRefresh) {
                    // 上拉加载更多
                    cursor = mAdapter.getItem(mAdapter.getCount() - 1).getFavoriteId();
                }
            }
            requestMyFavoriteList(token, cursor);

        } else {
            statusView.hide();
            NewsListModel listModel = (NewsListModel) response;

            // Pull-up stays off when the server reports one page or none.
            if (listModel.getTotalPages() <= 1) {
                pullLayout.setPullUpable(false);
            } else {
                pullLayout.setPullUpable(true);
            }

            // The first response after refresh() or after start-up replaces the list, then
            // switches the fragment to append mode.
            if (isRefresh) {
                isRefresh = false;
                // 下拉刷新
                mAdapter.clear();
            }

            mAdapter.addNewsInfo(listModel.getNewsInfoList());
            mAdapter.notifyDataSetChanged();

            // A nonzero cursor means this response was a load-more. The list is then scrolled by
            // about one row, 105dp if the first new item is a multi-image item and 80dp otherwise,
            // over 300 ms, so the new rows come into view. The scroll is posted so it runs after
            // the adapter change has been laid out.
            if (mAdapter.getCount() == 0) {
                statusView.showEmptyTips("暂无数据");
            } else if (cursor != 0 &&
                    listModel.getNewsInfoList() != null &&
                    listModel.getNewsInfoList().size() > 0) {
                final int latestType = listModel.getNewsInfoList().get(0).getNewsType();
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        int distance;
                        if (latestType == NewsListModel.NewsInfo.NEWS_TYPE_MULTI_IMAGES) {
                            distance = DensityUtil.dip2px(105);
                        } else {
                            distance = DensityUtil.dip2px(80);
                        }
                        listView.smoothScrollBy(distance, 300);
                    }
                });
            }
            // 0 marks the pull as successful; every failure path here passes -1 instead.
            pullLayout.notifyPullHandled(0);
            // Broadcasts the server's total favorite count so other screens can show it.
            EventBus.getDefault().post(new MyEvent.FavoriteCountEvent("", listModel.getTotalCount()));
        }
    }

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.NORMAL;
    }

    private void init() {
        listView = (PullableListView) getView().findViewById(R.id.supportme_list_fragment_listview);
        pullLayout = (PullLayout) getView().findViewById(R.id.supportme_list_fragment_pulllayout);
        // Connects the pull layout to the list and starts the status overlay over the list.
        pullLayout.setPullable(listView);
        pullLayout.setOnPullDownListener(this);
        pullLayout.setOnPullUpListener(this);

        statusView = new StatusView(mActivity);
        statusView.attach(listView, true);

        mAdapter = new NewsListAdapter(getActivity(), 2);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * The token is fetched again before each list page.
     */
    private void requestToken() {
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
        mJob = new DownloadJob(ServerUri.GET_COLLECTION_TOKEN, new CollectionTokenModel());
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    private void requestMyFavoriteList(String token, int cursor) {
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("cursor", cursor + "");
        params.put("token", token);
        mJob = new DownloadJob(getActivity(), ServerUri.QUERY_NEWS_COLLECTION_LIST,
                new NewsListModel(), params);
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    /**
     * Returns to the first page: the cursor goes back to 0, and the next list response clears the
     * adapter.
     */
    private void refresh() {
        cursor = 0;
        isRefresh = true;
        requestToken();
    }

    @Override
    public void onNetError() {
        // Ends the pull as failed; the error tip replaces the list only when it is empty.
        pullLayout.notifyPullHandled(-1);
        if (mAdapter.getCount() == 0) {
            statusView.showEmptyTips(getString(R.string.tip_request_error));
        }
    }

    @Override
    public void onResponseIntercept() {
        pullLayout.notifyPullHandled(-1);
    }
}
