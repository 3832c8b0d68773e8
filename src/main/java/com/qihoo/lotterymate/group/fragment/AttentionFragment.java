/*
 * Lists the users that a given qid follows, using BaseAttentionFragment's paging against the
 * "/Account/list" endpoint, and lets the viewer unfollow a row. Tapping a row's follow button
 * sends a logged-out user to login; otherwise it asks for confirmation and then runs
 * cancelAttention. That starts a separate "/Account/cancel" job, whose listener finds the row
 * again by qid when the response arrives. On success the row is removed, the loaded model's record
 * count drops by one, and the new count is posted as an AttentionCountEvent.
 */
package com.qihoo.lotterymate.group.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.LoginMainActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.group.ServerGroup;
import com.qihoo.lotterymate.group.adapter.AttentionUserAdapter;
import com.qihoo.lotterymate.group.model.AttentionModel;
import com.qihoo.lotterymate.group.model.AttentionUserItem;
import com.qihoo.lotterymate.group.model.AttentionUserModel;
import com.qihoo.lotterymate.server.job.DownLoadJobInterceptableListener;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.DownloadJobListener;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

public class AttentionFragment extends BaseAttentionFragment {
    /**
     * Builds the fragment with its page type, attention type and owner qid stored in the arguments
     * Bundle, which BaseAttentionFragment.onCreate reads back.
     */
    public static AttentionFragment launcher(int pageType,int attentionType,String qid) {
        AttentionFragment mFragment = new AttentionFragment();
        mFragment.setArguments(newArguments(pageType, attentionType, qid));
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mRequestData is created in super.onCreate, so the owner qid can only be set after that
        // call.
        this.mRequestData.setUserId(qid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The adapter must exist before super.onCreateView runs, because the base attaches
        // getAdapter() to the list view there.
        mAdapter = new AttentionUserAdapter(getActivity(), 1);
        ((AttentionUserAdapter) mAdapter).setOnClickAttentionListener4Attention(this);
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }
    
    @Override
    public DownloadJob getLoadFirstPageJob() {
    	// Both page jobs use the same endpoint; only the page number in the params differs.
    	return DownLoadJobFactory.creatDownLoadJob(ServerUri.combinUri(ServerGroup.LOT_DAY_SERVER_PATH,"/Account/list"), new AttentionUserModel(), getLoadFirstPageParams());
    }

    @Override
    public DownloadJob getLoadMorePageJob() {
    	return DownLoadJobFactory.creatDownLoadJob(ServerUri.combinUri(ServerGroup.LOT_DAY_SERVER_PATH,"/Account/list"), new AttentionUserModel(), getLoadMoreParams());
    }

    @Override
    public void onClickAttention(ImageButton attentionView,final int position) {
        // A logged-out user is sent to login and no request is made.
        if (!UserSessionManager.isUserLoggedIn()) {
            LoginMainActivity.launch(getActivity());
        } else {
           CustomDialog.showCustomDialog(getActivity(),"操作提示","是否取消关注",
                   getString(R.string.dialog_btn_confirm),new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                           cancelAttention(position);
                       }
                   }, getString(R.string.dialog_btn_cancle),new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                       }
                   });
        }
    }


    /**
     * Holds only the most recent unfollow request; onDestroy and the progress-dialog cancel act on
     * this job alone.
     */
    private DownloadJob cancelJob;

    /**
     * 取消关注
     * */
    public void cancelAttention(final int position) {
        // The cancel request uses its own job, so a running page load or earlier cancel request
        // is left to finish.
        AttentionUserItem item = (AttentionUserItem)mAdapter.getItem(position);
        String qid = item.getQid();
        // The request params carry the qid of the user being unfollowed.
        cancelJob = DownLoadJobFactory.creatDownLoadJob(getActivity(), ServerUri.combinUri(ServerGroup.LOT_DAY_SERVER_PATH,"/Account/cancel"),new AttentionModel(),new AttentionModel().formatRequestParms(qid));
        // The user's qid is captured now; the row is looked up again when the response arrives,
        // since a page load or another unfollow may have changed the list in between.
        cancelJob.setDownloadJobListener(getDownloadJobListener(qid));
        cancelJob.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops an unfollow still in flight; the base class's onDestroy separately cancels the
        // page load.
        if (cancelJob != null && cancelJob.isRunning()) {
            cancelJob.cancel();
            cancelJob = null;
        }
    }

    /**
     * userQid is the unfollowed user's qid, closed over by the listener so the row can be found
     * again on response.
     */
    private DownloadJobListener getDownloadJobListener(final String userQid) {
        return new DownLoadJobInterceptableListener() {
            @Override
            public void onCancelProgDlg() {
                if (cancelJob != null && cancelJob.isRunning()) {
                    cancelJob.cancel();
                    cancelJob = null;
                }
            }

            @Override
            public void downloadEnded(IModel response) {
               // Linear search by qid. For example, if the list was [a, b, c] when b was
               // unfollowed and a refresh then dropped a, b is found at position 0. If no row
               // matches, position ends equal to the count and the response is ignored.
               int position = 0;
               while (position < mAdapter.getCount() && !userQid.equals(((AttentionUserItem)mAdapter.getItem(position)).getQid())) {
                   position++;
               }
               if (position < mAdapter.getCount()) {
                   handCancelAttention(response,position);
               }
            }

            @Override
            public void onConnectedError(int statusCode) {
                // Connection errors show a toast; response errors are ignored.
                AppToastUtil.showRequestErrorToast();
            }

            @Override
            public void onResponseError() {

            }

            @Override
            public void onIntercept() {

            }

            @Override
            public void onPrepareParams() {

            }
        };
    }

    /**
     * 刷新ListView
     * */
    private void handCancelAttention(IModel model,int position) {
        if (model instanceof  AttentionModel) {
            AttentionModel mModel = (AttentionModel)model;
            // A code of 0 is treated as success; any other code shows the server's message
            // instead.
            if (mModel.getCode() == 0) {
                AttentionUserAdapter adpter = (AttentionUserAdapter)mAdapter;
                adpter.removeItem(position);
                AppToastUtil.showToast("已取消关注");
                mListView.setAdapter(adpter);
                // this.mModel is BaseAttentionFragment's AttentionUserModel field, not the local
                // response model of the same name.
                this.mModel.setRecordCount(this.mModel.getRecordCount() - 1);

                if (adpter.getCount() <= 0) {
                   showEmptyStatusView();
                }

                 // qid here is the fragment's owner qid, whose following count changed, not the
                 // unfollowed user's qid.
                 EventBus.getDefault().post(new MyEvent.AttentionCountEvent(qid, this.mModel.getRecordCount()));
            } else {
                AppToastUtil.showToast(mModel.getMessage());
            }
        }
    }
}
