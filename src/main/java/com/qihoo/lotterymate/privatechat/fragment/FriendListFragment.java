/*
 * Shows the friend contact list. The whole list comes from one request with empty parameters, so
 * pull-up loading is disabled and hasMoreResult is always false. Each resume after the first
 * reloads the list. Tapping a friend opens the chat and stores 0 as that contact's last message
 * id. Tapping the stranger entry opens StrangerListFragment and stores the entry's last message id
 * only when it is positive.
 */
package com.qihoo.lotterymate.privatechat.fragment;

import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.ShowFragmentActivity;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.privatechat.model.ContactItem;
import com.qihoo.lotterymate.privatechat.model.ContactList;
import com.qihoo.lotterymate.privatechat.utils.MessageListProxy;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;

import java.util.HashMap;

public class FriendListFragment extends DirectMessagesFragment {

    private DownloadJob mGetListRequest;
    /**
     * Skips the first onResume, because onViewCreated has already started the first load.
     */
    private boolean isFirst = true;

    @Override
    protected String getTitle() {
        return CommonUtils.getResString(R.string.direct_messages_title);
    }

    @Override
    protected void initView() {
        super.initView();
        mListView.setCanPullUp(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
        } else {
            loadFirstPage();
        }
    }

    @Override
    public void loadFirstPage() {
        // Any in-flight request is cancelled, so an older response cannot overwrite the newer
        // list.
        if (mGetListRequest != null) {
            mGetListRequest.cancel();
            mGetListRequest = null;
        }
        mGetListRequest = new DownloadJob(null, ServerUri.URL_GET_FRD_LIST, new ContactList(), new HashMap<String, String>());
        mGetListRequest.setDownloadJobListener(this);
        mGetListRequest.start();
    }

    @Override
    public void loadMorePage() {

    }

    @Override
    public void downloadEnded(IModel response) {
        super.downloadEnded(response);
        mStatusView.hide();
        mPullLayout.notifyPullHandled(0);
        ContactList list = (ContactList) response;
        // A null or empty item list hides the list and shows the empty-friends tip instead.
        if (list.getItems() != null && list.getItems().size() > 0) {
            mAdapter.updateItems(list.getItems());
            mListView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.GONE);
            mStatusView.showEmptyTips(CommonUtils.getResString(R.string.empty_frind_list));
        }
    }

    @Override
    public boolean hasMoreResult() {
        return false;
    }

    @Override
    public void onFriendItemClick(ContactItem item) {
        super.onFriendItemClick(item);
        MessageListProxy.saveLastMsgId(item.getQid(), 0);
    }

    @Override
    public void onStangerItemClick(ContactItem item) {
        ShowFragmentActivity.lunch(mActivity, StrangerListFragment.class.getName());
        // Only a positive id is saved, so a zero or negative value leaves any stored id unchanged.
        if (item.getLastMsgId() > 0)
            MessageListProxy.saveLastMsgId(item.getQid(), item.getLastMsgId());
    }

    @Override
    protected void updateDelete(int count) {
        // Only the empty case needs handling, because the adapter has already removed the row.
        if (count <= 0) {
            mListView.setVisibility(View.GONE);
            mStatusView.showEmptyTips(CommonUtils.getResString(R.string.empty_frind_list));
        }
    }
}
