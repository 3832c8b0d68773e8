/*
 * Shows a paged user list for qid, fetched from the LOT_DAY server's /Account/list or
 * /Account/fans path depending on attentionType, with follow taps passed on to FansAdapter. The
 * first-page and more-page jobs share that URL and parse into a fresh AttentionUserModel; they
 * differ only in the parameters the base class supplies. After a fans response, the hosting
 * activity gets the record count if it implements FansNumRefreshListener. Every first-page load
 * also calls an optional OnRefreshListenter.
 */
package com.qihoo.lotterymate.group.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.group.ServerGroup;
import com.qihoo.lotterymate.group.adapter.FansAdapter;
import com.qihoo.lotterymate.group.model.AttentionUserModel;
import com.qihoo.lotterymate.interfaces.OnRefreshListenter;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;

/**
 * Lists the fans of qid, or with attentionType ATTENTION the users qid follows; each row can be
 * followed or unfollowed through FansAdapter.
 */
public class FansFragment extends BaseAttentionFragment {

    /**
     * Told the fans count after each fans list response.
     */
    public interface FansNumRefreshListener {
        void refreshFansNum(int fansNum);
    }

    private OnRefreshListenter mRefreshPageListener;

    /**
     * Static factory: the page type, attention type and qid go into the argument bundle built by
     * newArguments, so they stay with the fragment instead of being passed to a constructor.
     */
    public static FansFragment launcher(int pageType, int attentionType, String qid) {
        FansFragment mFragment = new FansFragment();
        mFragment.setArguments(newArguments(pageType, attentionType, qid));
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the shared request data the id of the user whose list is loaded.
        this.mRequestData.setUserId(qid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Made before super.onCreateView runs, so the adapter already exists while the base class
        // builds the view.
        mAdapter = new FansAdapter(getActivity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public DownloadJob getLoadFirstPageJob() {
        return DownLoadJobFactory.creatDownLoadJob(ServerUri.combinUri(ServerGroup.LOT_DAY_SERVER_PATH, getListPath()), new AttentionUserModel(), getLoadFirstPageParams());
    }

    @Override
    public DownloadJob getLoadMorePageJob() {
        return DownLoadJobFactory.creatDownLoadJob(ServerUri.combinUri(ServerGroup.LOT_DAY_SERVER_PATH, getListPath()), new AttentionUserModel(), getLoadMoreParams());
    }

    private String getListPath() {
        // Any attentionType other than ATTENTION, FANS_ATTENTION included, asks for the fans path.
        return attentionType == ATTENTION ? "/Account/list" : "/Account/fans";
    }

    @Override
    public void loadFirstPage() {
        super.loadFirstPage();
        // The listener is optional; with none set, only the base class reload happens.
        if (mRefreshPageListener != null) {
            mRefreshPageListener.onRefresh();
        }
    }

    @Override
    public void downloadEnded(IModel model) {
        super.downloadEnded(model);
        // The count is read from mModel, not from the model just passed in. Nothing is sent for
        // the ATTENTION list, or when the activity does not implement FansNumRefreshListener.
        if (model instanceof AttentionUserModel && attentionType == FANS_ATTENTION
                && getActivity() instanceof FansNumRefreshListener) {
            ((FansNumRefreshListener) getActivity()).refreshFansNum(mModel.getRecordCount());
        }
    }

    @Override
    public void onClickAttention(ImageButton attentionView, int position) {
        ((FansAdapter) mAdapter).onClickAttention(attentionView, position);
    }

    public void setRefreshPageListener(OnRefreshListenter refreshPageListener) {
        mRefreshPageListener = refreshPageListener;
    }
}
