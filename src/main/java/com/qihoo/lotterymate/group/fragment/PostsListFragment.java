/*
 * Lists the posts of one user, identified by a qid argument, from the personal posts endpoint.
 * Each post page reports the user's total post count on the event bus, and a deleted post lowers
 * that total and reports it again. The first page loads as soon as the view exists and again on
 * onFragmentRefresh. Pull-up is switched back on after every successful page and switched off
 * whenever the list ends up empty, after either success or error. The empty tip depends on the
 * host activity and on whether the qid belongs to the current user.
 */
package com.qihoo.lotterymate.group.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.UserMainActivity;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.fragment.BaseFragment;
import com.qihoo.lotterymate.group.activity.MyPostsListActivity;
import com.qihoo.lotterymate.group.model.PostListModel;
import com.qihoo.lotterymate.group.model.PostsListRequestBody;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.RolePermissionManager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class PostsListFragment extends BasePostsListFragment {

    /**
     * User id whose posts are listed; it is read from the "qid" argument in setRequestData.
     */
    String qid;

    public PostsListFragment() {
        url = "/Comment/getUserPostsList";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadFirstPage();
    }

    @Override
    public void downloadEnded(IModel model) {
        // Each successful page re-enables pull-up and publishes the total before its items are
        // applied. Page 1 replaces the list and later pages append. If the adapter is still empty
        // afterwards, pull-up is disabled and the empty tip is shown.
        if (model instanceof PostListModel) {
            loadCompleted(0);
            getPullLayout().setPullUpable(true);
            mModel = (PostListModel) model;
            sendPostCountEvent(qid, mModel.getTotal());
            if (mModel.getPostListItems() != null && mModel.getPostListItems().size() > 0) {
                statusView.hide();
                int page = mModel.getCurPage();
                if (page == 1) {
                    adapter.updateList(mModel.getPostListItems());
                } else {
                    adapter.addMoreItems(mModel.getPostListItems());
                }
                adapter.notifyDataSetChanged();
                if (adapter.getCount() <= 0) {
                    statusView.showEmptyTips(getEmptyTips());
                    getPullLayout().setPullUpable(false);
                }
            } else {
                if (adapter.getCount() <= 0) {
                    statusView.showEmptyTips(getEmptyTips());
                    getPullLayout().setPullUpable(false);
                }
            }
        }
    }

    @Override
    protected HashMap<String, String> getLoadFirstPageParams() {
        requestBody.setStart(1);
        return PostListModel.formatRequestParms4personal(requestBody);
    }

    @Override
    protected HashMap<String, String> getLoadMorePageParams() {
        requestBody.setStart((mModel != null ? mModel.getCurPage() : requestBody.getStart()) + 1);
        return PostListModel.formatRequestParms4personal(requestBody);
    }

    @Override
    public void setPostType(int type) {

    }

    @Override
    protected void setRequestData() {
        if (requestBody == null)
            requestBody = new PostsListRequestBody();
        Bundle argument = this.getArguments();
        if (argument != null) {
            qid = argument.getString("qid");
        }
        requestBody.setQid(qid);
    }

    @Override
    public void onFragmentRefresh() {
        loadFirstPage();
    }


    @Override
    protected Context getLoadingContext() {
        return getActivity();
    }

    @Override
    protected void initHeaderView() {
        listView.setBackgroundResource(R.color.bg_gray);
    }

    @Override
    protected void initAdapterInfo() {

    }

    @Override
    protected void job4LoadingGroupInfo() {

    }

    @Override
    public void onClick(View v) {

    }

    private void sendPostCountEvent(String qid, int count) {
        EventBus.getDefault().post(
                new MyEvent.PostListCountEvent(qid,
                        count));
    }

    /**
     * This relies on a page having set mModel; it then decrements the total and republishes it
     * with the same qid.
     */
    @Override
    public void onEventMainThread(final MyEvent.DeletePostEvent event) {
        super.onEventMainThread(event);
        mModel.setTotal(mModel.getTotal() - 1);
        sendPostCountEvent(qid, mModel.getTotal());
    }

    /**
     * In the two profile-type hosts the tip depends on whether the qid is the current user's own;
     * every other host gets the generic no-record tip.
     */
    @Override
    protected String getEmptyTips() {
        if (getActivity() instanceof UserMainActivity ||
                getActivity() instanceof MyPostsListActivity) {
            if (RolePermissionManager.isSelf(qid)) {
                return CommonUtils.getResString(R.string.goto_post_first_dynamic_msg);
            } else {
                return CommonUtils.getResString(R.string.no_dynamic_posts);
            }
        }
        return CommonUtils.getResString(R.string.no_record);
    }

    @Override
    public void onNetError() {
        // Ends the pull as failed. With nothing listed, it shows the error tip and disables
        // pull-up.
        loadCompleted(-1);
        if (adapter.getCount() <= 0) {
            statusView.showEmptyTips(getString(R.string.tip_request_error));
            getPullLayout().setPullUpable(false);
        }
    }

    @Override
    public void onResponseIntercept() {
        loadCompleted(-1);
    }

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.VIEWPAGER_CHILD;
    }

}
