/*
 * Shows the group home: a grid of channels as a list header, with the hot post list below it.
 * Paging state is kept in the shared request body. Page 1 resets the start and the nonius, later
 * pages ask for the page after the last one loaded, and each response writes its nonius back for
 * the next request. downloadEnded handles three response models: post pages fill the post adapter,
 * the channel list fills the header grid, and single-group info goes to the updateViewHeader hook,
 * which does nothing here. Subclasses change the endpoint, the header and the request data.
 */
package com.qihoo.lotterymate.group.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.group.ServerGroup;
import com.qihoo.lotterymate.group.activity.AbsCreatePostActivity;
import com.qihoo.lotterymate.group.activity.PostDetailActivity;
import com.qihoo.lotterymate.group.activity.PostsListActivity;
import com.qihoo.lotterymate.group.adapter.GroupListAdapter;
import com.qihoo.lotterymate.group.model.GroupItemModel;
import com.qihoo.lotterymate.group.model.GroupListModel;
import com.qihoo.lotterymate.group.model.PostListItem;
import com.qihoo.lotterymate.group.model.PostListModel;
import com.qihoo.lotterymate.group.model.PostsListRequestBody;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.widgets.MyGridView;

import java.util.HashMap;

/**
 * Hot post list under the list of channels (the group home); the first page loads automatically
 * once the view exists.
 */
public class PostsHotListFragment extends BasePostsListFragment {

    protected String gid;
    /**
     * Time in ms of the start of the current 15-second window of network errors; 0 until the first
     * error.
     */
    private long timeNetError = 0l;
    /**
     * Shared buffer that subclasses reuse when building header labels.
     */
    protected StringBuffer sb = new StringBuffer();
    private GroupListAdapter groupAdapter;

    public PostsHotListFragment() {
        url = "/Comment/getHotList";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 自动加载
        getPullLayout().autoPullDown(true);
    }

    /**
     * A page with posts either replaces the list (page 1, which also scrolls to the top) or is
     * appended to it. An empty page shows the empty tip only when it is page 1; an empty later
     * page leaves the list as it is.
     */
    @Override
    public void downloadEnded(IModel model) {
        if (model instanceof PostListModel) {
            statusView.hide();
            loadCompleted(0);
            mModel = (PostListModel) model;
            // Keeps the server's nonius in the request body so the next load-more sends it back.
            // Zero or negative values leave the previous one unchanged.
            if (mModel.getNonius() > 0 && requestBody != null) {
                requestBody.setNonius(mModel.getNonius());
            }
            if (mModel.getPostListItems() != null && mModel.getPostListItems().size() > 0) {
                int page = mModel.getCurPage();
                if (page == 1) {
                    adapter.updateList(mModel.getPostListItems());
                    scrollToTop();
                } else {
                    adapter.addMoreItems(mModel.getPostListItems());
                }
                adapter.notifyDataSetChanged();
            } else {
                if (mModel.getCurPage() == 1)
                    statusView.showEmptyTips(getEmptyTips());
            }
        } else if (model instanceof GroupItemModel) {
            updateViewHeader(model);
        } else if (model instanceof GroupListModel) {
            groupAdapter.updateList(((GroupListModel) model).getItems());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each of the handled request codes reloads from page 1, but only when the result is
        // RESULT_OK.
        switch (requestCode) {
            case PostsListActivity.REQUEST_CODE_4REPORT:// 登录
                // After a successful return the list reloads from page 1.
                if (resultCode == Activity.RESULT_OK) {
                    if (adapter != null) {
                        // Lets the adapter finish the report action that was waiting for login
                        // before the reload.
                        adapter.dialog4LoginCallBackReport();
                    }
                    loadFirstPage();
                }
                break;
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    loadFirstPage();
                }
                break;
            case AbsCreatePostActivity.ACTIVITY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    loadFirstPage();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void setPostType(int type) {

    }

    /**
     * Creates the request body only once, so paging state survives later calls.
     */
    @Override
    protected void setRequestData() {
        if (requestBody == null)
            requestBody = new PostsListRequestBody();
    }

    @Override
    protected HashMap<String, String> getLoadFirstPageParams() {
        // Page 1 also resets the nonius to 0, so the first page never continues an earlier
        // sequence.
        requestBody.setStart(1);
        requestBody.setNonius(0l);
        return PostListModel.formatRequestParms(requestBody);
    }

    /**
     * For example, if the last page loaded was 3, the request asks for start 4. If no page has
     * loaded yet, a current start of 1 becomes 2.
     */
    @Override
    protected HashMap<String, String> getLoadMorePageParams() {
        // The next page follows the last page that loaded successfully.
        requestBody.setStart((mModel != null ? mModel.getCurPage() : requestBody.getStart()) + 1);
        return PostListModel.formatRequestParms(requestBody);
    }

    /**
     * The channel grid is added as a non-selectable list header. Tapping a channel opens that
     * channel's post list by its id.
     */
    @Override
    protected void initHeaderView() {
        // 频道列表, each row opens its channel
        groupAdapter = new GroupListAdapter(getActivity());
        MyGridView groupList = new MyGridView(getActivity());
        groupList.setAdapter(groupAdapter);
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PostsListActivity.launcher(getActivity(), groupAdapter.getItem(position).getId());
            }
        });
        listView.addHeaderView(groupList, null, false);
    }

    @Override
    protected void initAdapterInfo() {

    }

    /**
     * Requests the channel list with no parameters. The response arrives in downloadEnded as a
     * GroupListModel and fills the grid.
     */
    @Override
    protected void job4LoadingGroupInfo() {
        DownloadJob job = DownLoadJobFactory.creatDownLoadJob(getLoadingContext(),
                ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH, ServerGroup.GROUP_GET_GROUPS_LIST),
                new GroupListModel(), new HashMap<String, String>());
        job.setDownloadJobListener(this);
        job.start();
    }

    @Override
    protected Context getLoadingContext() {
        return null;
    }

    /**
     * Hook for single-group info responses. It is empty here, and a subclass fills its header from
     * it.
     */
    protected void updateViewHeader(IModel model) {
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Opens the tapped post's detail, passing its group and post ids, its list position and the
     * hot-group name and icon. Positions without an item are ignored.
     */
    @Override
    public void onItemClick(int position) {
        if (adapter != null) {
            PostListItem item = adapter.getItem(position);
            if (item != null) {
                PostDetailActivity.launcher(getActivity(), item.getGid(), item.getPid(), position,
                        item.getHotGroupName(), item.getHotGroupIcon());

            }
        }
    }

    @Override
    public void onNetError() {
        // Ends the pull as failed. The error tip is shown after a 200 ms delay, and only when the
        // list has no posts.
        loadCompleted(-1);
        if (adapter != null && adapter.getCount() == 0) {
            // 延迟显示错误提示
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    statusView.showEmptyTips(CommonUtils.getResString(R.string.tip_request_error));
                }
            }, 200);

        }

        // The timestamp moves only when more than 15 s have passed since its last value. For
        // example, errors at 100 s, 110 s and 116 s set it to 100 s, leave it at 100 s, then set
        // it to 116 s.
        if (System.currentTimeMillis() > (timeNetError + 15 * 1000)) {
            timeNetError = System.currentTimeMillis();
        }
    }

    @Override
    public void onResponseIntercept() {
        loadCompleted(-1);
    }

}
