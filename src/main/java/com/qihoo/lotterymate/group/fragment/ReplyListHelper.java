/*
 * Drives the reply list of one post. It owns a ReplyListAdapter bound to a PullableListView inside
 * a PullLayout and loads pages from "/Comment/getMsgByPid". The post and group ids in the shared
 * PostsListRequestBody come only from setPidGidLzid, and its start field is the page cursor:
 * loadFirstPage sets it to 1, loadMorePage increments it, and failures step it back. Starting a
 * load cancels any job still running, so at most one request is in flight. downloadEnded hands
 * each result to the registered listener first, then updates the adapter, or finishes the host
 * Activity when the post has been deleted.
 */
package com.qihoo.lotterymate.group.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.group.ServerGroup;
import com.qihoo.lotterymate.group.adapter.ReplyListAdapter;
import com.qihoo.lotterymate.group.interfaces.OnNumCountRefreshListener;
import com.qihoo.lotterymate.group.interfaces.OnReplyItemClickListener;
import com.qihoo.lotterymate.group.model.PostsListRequestBody;
import com.qihoo.lotterymate.group.model.ReplyListModel;
import com.qihoo.lotterymate.interfaces.PullLoadMoreListViewInterface;
import com.qihoo.lotterymate.match.interfaces.MoreResultInterface;
import com.qihoo.lotterymate.server.job.DownLoadJobInterceptableListener;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.pullableview.PullableListView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.HashMap;

public class ReplyListHelper implements AdapterView.OnItemClickListener,
		DownLoadJobInterceptableListener, PullLoadMoreListViewInterface,
		AbsListView.OnScrollListener {

	/**
	 * Combines reply-item clicks and count refreshes with a raw notification of every finished
	 * load.
	 */
	public interface OnReplyListHelperListener extends OnReplyItemClickListener,OnNumCountRefreshListener {
		void onLoadEnded(IModel model);
	}

	/**
	 * The request in flight; new loads and destroy cancel it.
	 */
	private DownloadJob job;
	private OnReplyListHelperListener mListener;
	private Context mContext;
	private ListView mListView;
	private ReplyListModel mModel;
	private PullLayout pullLayout;
	private ReplyListAdapter adapter;
	private PullableListView listView;
	private PostsListRequestBody requestBody;

	public ReplyListHelper(Context mContext, PullableListView mListView,
			PullLayout pullLayout) {
		super();
		this.mContext = mContext;
		this.mListView = mListView;
		this.pullLayout = pullLayout;
		mListView.setOnItemClickListener(this);
		adapter = new ReplyListAdapter(mContext);
		// listView keeps the PullableListView type for getListView, while mListView holds the same
		// object as a plain ListView.
		this.listView = mListView;
		// Routes the adapter's own click callbacks through this helper's header-adjusting
		// onItemClick and drops negative positions.
		adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= 0) {
					ReplyListHelper.this.onItemClick(parent, view, position, id);
				}
			}
		});
		mListView.setAdapter(adapter);
		adapter.setListView(mListView);
		requestBody = new PostsListRequestBody();
		// Links the list to the pull layout, enables both pull directions and registers the click
		// and scroll listeners.
		setupListView();
	}

	public void setOnReplyListHelperListener(OnReplyListHelperListener l) {
		mListener = l;
	}

	public void setPidGidLzid(String pid, String gid, String lzid) {
		requestBody.setGid(gid);
		requestBody.setPid(pid);
		// Fixes ascending order 1 and 20 replies per page for every request that follows.
		requestBody.setOrder(1);
		requestBody.setCount(20);

		adapter.setPid(pid);
		adapter.setGid(gid);
		adapter.setLzId(lzid);
	}

	public boolean canScroll() {
		// True only when the list shows its top edge: the first item is visible and not scrolled
		// up, or the list has no children.
		return listView.getFirstVisiblePosition() == 0
				&& (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
	}

	public BaseAdapter getScrollLoadMoreListAdapter() {
		return adapter;
	}
	
	public void destroy() {
		destroyModel();
		onCancelProgDlg();
	}
	
	private void destroyModel() {
		if (mModel != null) {
			mModel = null;
		}
	}

	@Override
	public void onCancelProgDlg() {
		if (job != null && job.isRunning()) {
			job.cancel();
			job = null;
		}
	}

	@Override
	public void downloadEnded(IModel model) {

		// The listener receives every result, including null and failed ones, before the helper
		// processes it.
		if (mListener != null) {
			mListener.onLoadEnded(model);
		}

		if (model != null && model instanceof ReplyListModel) {
			getPullLayout().notifyPullHandled(0);
			mModel = (ReplyListModel) model;

			// 2108: the post has been deleted
			if (mModel.getCode() == 2108) {
				AppToastUtil.showToast(mModel.getMessage());
				((Activity) mContext).setResult(Activity.RESULT_OK,
						new Intent().putExtra("position", ((Activity) mContext)
								.getIntent().getIntExtra("position", -1)));
				((Activity) mContext).finish();
				// Steps the page cursor back even though the screen is closing.
				resetRequestBodyStart();
				return;
			}

			if (mModel.getCode() == 9999) {// 9999 = ok

				if (mModel.getReplyValue().getMsgReplies() != null
						&& mModel.getReplyValue().getMsgReplies().size() > 0) {
					// Start 1 replaces the list and later pages append; the reply count is
					// refreshed only when a page has rows.
					if (mModel.getReplyValue().getStart() == 1) {
						adapter.updateList(mModel.getReplyValue()
								.getMsgReplies());
					} else {
						adapter.addMoreItems(mModel.getReplyValue()
								.getMsgReplies());
					}
					adapter.notifyDataSetChanged();
					
					if(mListener!=null) {
						mListener.onNumCountRefresh(mModel.getReplyValue()
								.getMsgNum());
					}
					

				} else {
					// An empty page adds nothing; pull-up is disabled only when the adapter holds
					// no rows at all.
					adapter.notifyDataSetChanged();
					if (adapter.getCount() <= 0) {
						getPullLayout().setPullUpable(false);
					}
				}

			} else {
				// On a non-ok code the cursor steps back so a retry asks for the same page: a
				// failed start 3 becomes 2, and the next load-more asks for 3 again.
				resetRequestBodyStart();
				AppToastUtil.showToast(mModel.getMessage());
			}
		} else {
			// A null result or a model of another type is handled as a request failure.
			getPullLayout().notifyPullHandled(-1);
			getPullLayout().setPullUpable(false);
			AppToastUtil.showRequestErrorToast();
		}
	}

	private HashMap<String, String> getLoadFirstPageParams() {
		requestBody.setStart(1);
		return ReplyListModel.formatRequestParms(requestBody);
	}

	private HashMap<String, String> getLoadMorePageParams() {
		requestBody.setStart(requestBody.getStart() + 1);
		return ReplyListModel.formatRequestParms(requestBody);
	}

	private void resetRequestBodyStart() {
		// Keeps the cursor at 1 or above, so a failed first page stays at 1.
		if (requestBody.getStart() > 1) {
			requestBody.setStart(requestBody.getStart() - 1);
		}
	}

	@Override
	public void onPrepareParams() {
	}

	@Override
	public void onResponseError() {
		getPullLayout().notifyPullHandled(-1);
		getPullLayout().setPullUpable(false);
		AppToastUtil.showRequestErrorToast();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Removes header rows from the position: with one header, list position 3 becomes adapter
		// item 2. Positions inside the header range are passed on unchanged.
		if (getListView().getHeaderViewsCount() > 0
				&& position - getListView().getHeaderViewsCount() > -1) {
			position = position - getListView().getHeaderViewsCount();
		}
		if (mListener != null) {
			mListener.onReplyItemClick(adapter.getItem(position));
		}
	}

	@Override
	public PullLayout getPullLayout() {
		return pullLayout;
	}

	@Override
	public PullableListView getListView() {
		return listView;
	}

	@Override
	public void setupListView() {
		if (getPullLayout() != null && getListView() != null) {
			getListView().setOnItemClickListener(this);
			getPullLayout().setPullable(getListView());
			getPullLayout().setPullDownable(true);
			getPullLayout().setPullUpable(true);
			getListView().setOnScrollListener(this);
		}
	}

	@Override
	public void loadFirstPage() {
		if (job != null && job.isRunning()) {
			job.cancel();
			job = null;
		}

		// A first-page load resets the footer to show that more results may follow.
		setPullLayoutFooter(true);

		job = DownLoadJobFactory.creatDownLoadJob(null,
				ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH,
						"/Comment/getMsgByPid"), new ReplyListModel(),
				getLoadFirstPageParams());
		job.setDownloadJobListener(this);
		job.start();

	}

	@Override
	public void loadMorePage() {
		if (job != null && job.isRunning()) {
			job.cancel();
			job = null;
		}

		job = DownLoadJobFactory.creatDownLoadJob(null,
				ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH,
						"/Comment/getMsgByPid"), new ReplyListModel(),
				getLoadMorePageParams());
		job.setDownloadJobListener(this);
		job.start();
	}

	@Override
	public boolean hasMoreResult() {
		// More pages exist while the returned start is below the total page count; before any load
		// the answer is false.
		return mModel != null
				&& mModel.getReplyValue().getStart() < mModel.getReplyValue()
						.getTotalPage();
	}

	public void setPullLayoutFooter(boolean hasMore) {
		// The footer's static type is not MoreResultInterface, so it is checked and cast.
		if (getPullLayout().getFooterView() != null
				&& getPullLayout().getFooterView() instanceof MoreResultInterface) {
			((MoreResultInterface) getPullLayout().getFooterView())
					.setHasMoreResult(hasMore);
		}

	}

	public void loginCallback4report() {
		if (adapter != null)
			adapter.dialog4loginCallbackReport();
	}

	public void toPersenalPage4LoginCallBack() {
		if (adapter != null)
			adapter.toPersenalPage4LoginCallBack();
	}
	
	/**
	 * 滚动至列表顶部
	 */
	public void scrollTotop() {
		if (listView != null && adapter != null) {
			listView.setAdapter(adapter);
			listView.smoothScrollBy(0, 0);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 滚动至回复列表顶部
	 */
	public void scrollToReplyTop(){
		if(listView!=null&&adapter!=null&&adapter.getCount()>0){
			listView.setSelected(true);
			listView.setAdapter(adapter);
			// Selects position 1 rather than 0, skipping the first list position, to jump to the
			// top of the replies.
			listView.setSelection(1);
			adapter.notifyDataSetChanged();
		}
	}
	public void scrollToReplyBottom(){
		if(listView!=null&&adapter!=null&&adapter.getCount()>0){
			listView.setSelected(true);
			listView.setAdapter(adapter);
			// The last row's position includes header rows; with one header and 15 replies the
			// selection is 15.
			listView.setSelection(listView.getHeaderViewsCount() + adapter.getCount()-1);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onIntercept() {
		// An interception ends the pull gesture as failed but keeps pull-up enabled.
		getPullLayout().notifyPullHandled(-1);
	}

	@Override
	public void onConnectedError(int httpStatusCode) {
		// A connection failure behaves like a response error: the pull fails, pull-up is disabled
		// and an error toast is shown.
		getPullLayout().notifyPullHandled(-1);
		getPullLayout().setPullUpable(false);
		AppToastUtil.showRequestErrorToast();
	}

}
