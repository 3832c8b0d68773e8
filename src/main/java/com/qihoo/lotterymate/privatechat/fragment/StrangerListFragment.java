/*
 * Shows a paged list of strangers. loadFirstPage resets to page 1 and records the current time in
 * seconds. requestData then sends that time, the page number and a page size of 20, and cancels
 * any earlier request. Page 1 replaces the adapter's rows, while later pages are appended. The
 * response's current page and page total decide whether the load-more footer stays on. Every
 * resume after the first reloads from page 1.
 */
package com.qihoo.lotterymate.privatechat.fragment;

import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.match.GameLiveHelper;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.privatechat.model.ContactItem;
import com.qihoo.lotterymate.privatechat.model.StrangerList;
import com.qihoo.lotterymate.privatechat.utils.MessageListProxy;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;

import java.util.HashMap;

public class StrangerListFragment extends DirectMessagesFragment {

    /**
     * Updated from the server's reply rather than from the request, so loadMorePage always asks
     * for the page after the last one received.
     */
    private int mCurentPage = 1;
    private final int PAGE_COUNT = 20;
    private DownloadJob mStranerListRequest;
    /**
     * Set only in loadFirstPage, so every later page of one load sends the same time value.
     */
    private long mCurrentTime;
    private StrangerList mStrangerList;
    /**
     * Skips the first onResume, because onViewCreated has already loaded page 1.
     */
    private boolean isFirst = true;

    @Override
    protected String getTitle() {
        return CommonUtils.getResString(R.string.watting_reply);
    }

    @Override
    protected void initView() {
        super.initView();
        mAdapter.setIngoreFirst(false);
    }


    @Override
    public void loadFirstPage() {
        mCurentPage = 1;
        // Converts milliseconds to whole seconds by integer division. For example, 5,500 ms
        // becomes 5.
        mCurrentTime = GameLiveHelper.getCurrentTime() / 1000;
        requestData(mCurentPage);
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

    private void requestData(int page) {
        // Cancelling means only the latest page request can reach downloadEnded.
        if (mStranerListRequest != null) {
            mStranerListRequest.cancel();
            mStranerListRequest = null;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("time", String.valueOf(mCurrentTime));
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(PAGE_COUNT));
        mStranerListRequest = new DownloadJob(null, ServerUri.URL_GET_STG_LIST, new StrangerList(), params);
        mStranerListRequest.setDownloadJobListener(this);
        mStranerListRequest.start();
    }

    @Override
    public void downloadEnded(IModel response) {
        super.downloadEnded(response);
        mStatusView.hide();
        StrangerList value = (StrangerList) response;
        // Stored so that hasMoreResult can compare the current page with the page total from this
        // response.
        mStrangerList = value;
        mCurentPage = value.getCurPage();
        mPullLayout.notifyPullHandled(0);
        // Page 1 replaces all rows, or shows the waiting-reply empty tip when there are no
        // records. Any later page is appended.
        if (mCurentPage == 1) {
            if (value.getRecord() != null && value.getRecord().size() > 0) {
                mAdapter.updateItems(value.getRecord());
                mListView.setVisibility(View.VISIBLE);
            } else {
                mStatusView.showEmptyTips(CommonUtils.getResString(R.string.no_watting_reply));
                mListView.setVisibility(View.INVISIBLE);
            }
        } else {
            mListView.setVisibility(View.VISIBLE);
            mAdapter.addItems(value.getRecord());
        }
        // With curPage 2 of 3 the footer stays on, and a pull-up requests page 3. At 3 of 3 it
        // turns off.
        if (hasMoreResult()) {
            setPullLayoutFooter(true);
        } else {
            setPullLayoutFooter(false);
        }
    }

    @Override
    public void loadMorePage() {
        requestData(mCurentPage + 1);
    }

    @Override
    public boolean hasMoreResult() {
        // This is false before the first response arrives, since mStrangerList is still null.
        return mStrangerList != null && (mStrangerList.getCurPage() < mStrangerList.getPages());
    }

    @Override
    public void onFriendItemClick(ContactItem item) {
        super.onFriendItemClick(item);
        // Unlike the friend list, this stores the item's own last message id, even when it is
        // zero.
        MessageListProxy.saveLastMsgId(item.getQid(), item.getLastMsgId());
    }

    @Override
    protected void updateDelete(int count) {
        if (count <= 0) {
            // Hides the list and shows the waiting-reply tip once the last row is deleted.
            mListView.setVisibility(View.INVISIBLE);
            mStatusView.showEmptyTips(CommonUtils.getResString(R.string.no_watting_reply));
        }
    }
}
