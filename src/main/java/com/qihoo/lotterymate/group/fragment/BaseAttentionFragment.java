/*
 * Shared base for the follow and fan list fragments. It reads the page type, attention type and
 * owner qid from the arguments, keeps paging state in mRequestData, and merges each
 * AttentionUserModel page into either an AttentionUserAdapter or a FansAdapter. downloadEnded
 * replaces the list on page 1 and appends on later pages, posts the total record count on the
 * EventBus, and shows an empty tip when no rows remain. hasMoreResult and getLoadMoreParams drive
 * the next request from the page numbers of the last loaded model.
 */
package com.qihoo.lotterymate.group.fragment;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.UserMainActivity;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.fragment.BaseFragment;
import com.qihoo.lotterymate.group.adapter.AttentionUserAdapter;
import com.qihoo.lotterymate.group.adapter.FansAdapter;
import com.qihoo.lotterymate.group.interfaces.OnClickAttentionListener;
import com.qihoo.lotterymate.group.model.AttentionUserItem;
import com.qihoo.lotterymate.group.model.AttentionUserModel;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseAttentionFragment extends BaseGroupFragment implements OnClickAttentionListener {
    public static final String ATTENTION_TYPE = "attentionType";
    public static final String QID = "qid";
    public static final String PAGE_TYPE = "pageType";
    public final static int FANS_ATTENTION = 0;
    public static final int ATTENTION = 1;
    protected String qid;
    protected int attentionType;
    protected int pageType;
    /**
     * This field hides BaseGroupFragment's IModel mModel; the base's destroyModel clears that
     * other field, not this one.
     */
    protected AttentionUserModel mModel;
    /**
     * Created in onCreate, so subclasses must call super.onCreate before they touch it.
     */
    public AttentionUserModel.RequestData mRequestData = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments the fields keep their defaults: a null qid and types of 0.
        if (bundle != null) {
            attentionType = bundle.getInt(ATTENTION_TYPE);
            qid = bundle.getString(QID);
            pageType = bundle.getInt(PAGE_TYPE);
        }

        mRequestData = new AttentionUserModel.RequestData();
    }

    @Override
    public void onItemClick(int position) {
        AttentionUserItem item = (AttentionUserItem)mAdapter.getItem(position);
        UserMainActivity.launch(getActivity(),item.getQid());
    }
    
    /**
     * Hook that subclasses can override; it runs after a first page replaces the adapter's
     * contents.
     */
    protected void onRefreshEnd() {
    }

    @Override
    public void downloadEnded(IModel model) {
    	Log.d(getClass(),""+String.valueOf(getClass()));
        if (model instanceof  AttentionUserModel) {
            // Pull-up is turned back on for each load and turned off again below if the list ends
            // up empty.
            pullLayout.setPullUpable(true);
            loadCompleted(0);
            mModel = (AttentionUserModel)model;
            List<AttentionUserItem> records = mModel.getAttentionUserList();
            int page = mModel.getCurPage();
            // The count is posted even when this page has no records.
            EventBus.getDefault().post(new MyEvent.AttentionCountEvent(qid,mModel.getRecordCount()));
            if (records != null && records.size() > 0) {
                statusView.hide();
                if (mAdapter instanceof  AttentionUserAdapter) {
                    AttentionUserAdapter adapter = (AttentionUserAdapter) mAdapter;
                    // Page 1 replaces the current rows, as on a refresh; any later page is
                    // appended.
                    if (page == 1) {
                        adapter.update(records);
                        onRefreshEnd();
                    } else {
                        adapter.addMoreItem(records);
                    }
                } else if (mAdapter instanceof FansAdapter) {
                    FansAdapter adapter = (FansAdapter)mAdapter;
                    if (page == 1) {
                        adapter.update(records);
                        onRefreshEnd();
                    } else {
                        adapter.addMoreItem(records);
                    }
                }
                mAdapter.notifyDataSetChanged();
            } else if(page == 1){
                mListView.setAdapter(mAdapter);
                if (mAdapter instanceof  AttentionUserAdapter) {
                    ((AttentionUserAdapter) mAdapter).update(new ArrayList<AttentionUserItem>());
                } else if (mAdapter instanceof FansAdapter) {
                    ((FansAdapter)mAdapter).update(records);
                }
            }

            if (mAdapter.getCount() == 0) {
                statusView.showEmptyTips(getString(R.string.no_record));
                pullLayout.setPullUpable(false);
            }
        }
    }

    @Override
    public boolean hasMoreResult() {
        // For example, curPage 2 of pageCount 3 gives true; with no model loaded yet it gives
        // false.
        return mModel != null && mModel.getCurPage() < mModel.getPageCount();
    }

    @Override
    public void onNetError() {
        // loadCompleted gets -1 here, as in onResponseIntercept, against 0 in downloadEnded; the
        // empty-state tip only shows when no rows are already displayed.
        loadCompleted(-1);
        if (mAdapter.getCount() <= 0) {
            statusView.showTipsWithDrawableTop(getString(R.string.tip_request_error),R.drawable.icon_tableview_empty);
        }
    }

    @Override
    public void onResponseIntercept() {
        loadCompleted(-1);
    }

    @Override
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected BaseFragment.FragmentType getFragmentType() {
        return BaseFragment.FragmentType.NORMAL;
    }

    protected HashMap<String, String> getLoadFirstPageParams() {
        mRequestData.setPage(1);
        return AttentionUserModel.formatRequestParms(mRequestData);
    }
    
    /**
     * Example: after page 2 has loaded, this requests page 3. Before any model has loaded, it uses
     * mRequestData's page plus one, e.g. 2 after getLoadFirstPageParams has set it to 1.
     */
    protected HashMap<String, String> getLoadMoreParams() {
    	// The next page follows the last page that loaded successfully.
    	mRequestData.setPage((mModel != null ? mModel.getCurPage() : mRequestData.getPage()) + 1);
        return AttentionUserModel.formatRequestParms(mRequestData);
    }

    protected static Bundle newArguments(int pageType, int attentionType, String qid) {
        Bundle bundle = new Bundle();
        bundle.putString(QID, qid);
        bundle.putInt(ATTENTION_TYPE, attentionType);
        bundle.putInt(PAGE_TYPE, pageType);
        return bundle;
    }

    protected void showEmptyStatusView() {
        statusView.showTipsWithDrawableTop(getString(R.string.no_record),R.drawable.icon_tableview_empty);
    }
}
