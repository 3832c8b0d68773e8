/*
 * Base fragment for the private-message contact screens. It inflates a pull-to-refresh
 * RecyclerView backed by a DirectMessageAdapter, shows a loading state, and calls loadFirstPage,
 * which subclasses implement along with getTitle and updateDelete. A long press opens a one-entry
 * bubble menu. Choosing that entry gets a token, sends a delete request for the contact's qid, and
 * on success removes the item from the adapter and passes the remaining count to updateDelete. The
 * menu is dismissed by a list scroll or by a touch-down on the list. While the view exists, the
 * fragment stays registered with EventBus, so a login event reloads the first page.
 */
package com.qihoo.lotterymate.privatechat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.MainActivity;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.dialog.BlackBubblePopWindow;
import com.qihoo.lotterymate.fragment.BaseFragment;
import com.qihoo.lotterymate.fragment.BaseLoadMoreRecyclerViewFragment;
import com.qihoo.lotterymate.model.SimpleInfoModel;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.privatechat.PrivateChatActivity;
import com.qihoo.lotterymate.privatechat.adapter.DirectMessageAdapter;
import com.qihoo.lotterymate.privatechat.model.ContactItem;
import com.qihoo.lotterymate.server.job.DownLoadJobInterceptableListener;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.AppUtils;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.TokenGetter;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.recycleviewwrap.PullableRecyclerView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 抽象子类基类
 */
public abstract class DirectMessagesFragment extends BaseLoadMoreRecyclerViewFragment implements DirectMessageAdapter.OnItemClickListener, RecyclerView.OnItemTouchListener {

    /**
     * These are assigned in initView, so subclasses can use them only after onViewCreated has run.
     */
    protected DirectMessageAdapter mAdapter;
    protected PullableRecyclerView mListView;
    protected PullLayout mPullLayout;
    protected StatusView mStatusView;
    /**
     * Kept across view recreation, so a later onCreateView reuses the same inflated tree instead
     * of inflating again.
     */
    private View mRootView;

    /**
     * Holds the most recent long-press menu so that scroll, touch and a new long press can dismiss
     * it.
     */
    private BlackBubblePopWindow popWindow = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mRootView == null) {
            // Inflated with attachToRoot false because the fragment framework attaches the
            // returned view itself.
            mRootView = inflater.inflate(R.layout.fragment_direct_messages, container, false);
        } else {
            // A reused root can still sit in the previous container. Android refuses to add a
            // child that already has a parent, so the root is detached first.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        // Unregistering first keeps repeated onCreateView calls from registering the same
        // subscriber twice, which EventBus rejects.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
        return mRootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // The list stays hidden behind the loading view until downloadEnded or onNetError replaces
        // this state.
        mStatusView.showLoading();
        mListView.setVisibility(View.INVISIBLE);
        loadFirstPage();
    }

    /**
     * The return type comes from the assignment target, so a mismatched id fails with
     * ClassCastException at the caller. It must only be called after mRootView is inflated.
     */
    private <T> T findView(@IdRes int resId) {
        @SuppressWarnings("unchecked")
        T view = (T) mRootView.findViewById(resId);
        if (view == null) {
            view = null;
        }
        return view;
    }

    /**
     * Subclasses override this and call super first, because mListView and mAdapter are only
     * non-null after these lines run.
     */
    protected void initView() {
        initCustomeHeader(R.drawable.navigation_back, getTitle(), null);
        mPullLayout = findView(R.id.pull_layout);
        mStatusView = findView(R.id.status_view);
        mListView = findView(R.id.list_view);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new DirectMessageAdapter(getActivity());
        mAdapter.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.addOnItemTouchListener(this);
        setupRecyclerView();
        // Any scroll-state change closes the menu so it does not stay floating away from the row
        // it belongs to.
        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }
            }
        });
    }

    //    RecyclerView.OnItemTouchListener start
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // On ACTION_DOWN while the menu is showing, this returns true and takes the gesture. The
        // tap then only closes the menu and does not also click a row.
        boolean rs = false;
        if (popWindow != null && popWindow.isShowing() && e.getAction() == MotionEvent.ACTION_DOWN) {
            popWindow.dismiss();
            rs = true;
        }
        return rs;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
    // RecyclerView.OnItemTouchListener end

    @Override
    public void onNetError() {
        // Ends the pull gesture with -1, where downloadEnded passes 0.
        mPullLayout.notifyPullHandled(-1);
        // With nothing loaded, the error becomes the page's empty state. If rows are already
        // shown, they stay and only a toast appears.
        if (mAdapter.getItemCount() <= 0) {
            mStatusView.showEmptyTips(CommonUtils.getResString(R.string.tip_request_error));
            mListView.setVisibility(View.INVISIBLE);
        } else {
            AppToastUtil.showRequestErrorToast();
        }
    }

    @Override
    public void onResponseIntercept() {

    }

    /**
     * Called by EventBus on the main thread, so the reload can touch views directly.
     */
    public void onEventMainThread(MyEvent.LoginEvent event) {
        loadFirstPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so events stop while no view exists.
        EventBus.getDefault().unregister(this);
    }

    protected abstract String getTitle();

    @Override
    protected BaseFragment.FragmentType getFragmentType() {
        return BaseFragment.FragmentType.NORMAL;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_menu:
                // Runs before finish(): if the main activity is not running, it is started first.
                onBackPressExtraTransaction();
                getActivity().finish();
                break;
        }

    }

    @Override
    public PullLayout getPullLayout() {
        return mPullLayout;
    }

    @Override
    public PullableRecyclerView getRecyclerView() {
        return mListView;
    }

    @Override
    public void onFriendItemClick(ContactItem item) {
        PrivateChatActivity.launcher(this, item.getUserName(), item.getQid());
    }

    @Override
    public void onStangerItemClick(ContactItem item) {

    }

    @Override
    public void onItemLongClick(final ContactItem item, final int position, final View v) {
        // Closes any previous menu before its reference is replaced, so at most one menu is open.
        dismissPopWindow();
        popWindow = new BlackBubblePopWindow(getActivity());
        popWindow.setMenuItem(new String[]{CommonUtils.getResString(R.string.del_private_msg)}, new BlackBubblePopWindow.onSelectListener() {
            @Override
            public void onClick(int pos) {
                popWindow.dismiss();
                // The menu closes before the request starts, because the delete runs
                // asynchronously.
                del(item, position);
            }

        });
        popWindow.showAsDropDown(v);
    }

    private void del(final ContactItem item, final int position) {
        new TokenGetter(getActivity()) {
            @Override
            public void onTokenAble(String token) {
                // The request carries the contact's qid plus the token that TokenGetter obtained.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("qid", item.getQid());
                params.put("token", token);
                DownloadJob delJob = new DownloadJob(DirectMessagesFragment.this.getActivity(), ServerUri.URL_DEL_LINK, new SimpleInfoModel(), params);
                delJob.setDownloadJobListener(new DownLoadJobInterceptableListener() {
                    @Override
                    public void onIntercept() {

                    }

                    @Override
                    public void onConnectedError(int httpStatusCode) {

                    }

                    @Override
                    public void onCancelProgDlg() {

                    }

                    @Override
                    public void downloadEnded(IModel response) {
                        SimpleInfoModel simpleInfoModel = (SimpleInfoModel) response;
                        // An xCode of 0 means success. Any other code shows the server's xMessage
                        // as a toast.
                        if (simpleInfoModel.getxCode() == 0) {
                            // The item is looked up again when the response arrives instead of
                            // using the long-press position, since a reload in between may have
                            // moved it. An index of -1 skips the removal.
                            int index = mAdapter.getAllData().indexOf(item);
                            if (index >= 0) {
                                mAdapter.deleteItem(index);
                            }
                            // Called with the remaining row count even when the item was no longer
                            // found, so subclasses can show their empty state when the count is 0.
                            updateDelete(mAdapter.getItemCount());
                        } else {
                            AppToastUtil.showToast(simpleInfoModel.getxMessage());
                        }
                    }

                    @Override
                    public void onPrepareParams() {

                    }

                    @Override
                    public void onResponseError() {

                    }
                });
                delJob.start();
            }

            @Override
            public void onTokenLess() {
                super.onTokenLess();
                onCancelProgDlg();
            }
        };

    }

    private void dismissPopWindow() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    private void onBackPressExtraTransaction() {
        // Finishing this screen without a running main activity would leave no main screen behind
        // it. NEW_TASK|CLEAR_TOP starts one, and overridePendingTransition(0, 0) suppresses the
        // animation.
        if (!AppUtils.isActivityRunning(getActivity(), MainActivity.class)) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
        }
    }

    /**
     * Receives the adapter's item count after a successful delete.
     */
    protected abstract void updateDelete(int count);
}
