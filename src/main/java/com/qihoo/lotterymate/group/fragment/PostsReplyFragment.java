/*
 * Shows a paged list of reply messages loaded from the group server's "/Comment/getRMsgList"
 * endpoint, built on BaseGroupFragment's pull-to-refresh list. getLoadFirstPageJob and
 * getLoadMorePageJob both set the page number in the shared mRequestData before formatting request
 * params. downloadEnded then replaces or appends adapter rows according to the page the server
 * returned. Row clicks open the user's page or the post's detail screen and store the post id in
 * pid4PostsDetailCallBack, so that a later DeletePostEvent removes that row. onNetError moves the
 * request page back to the last page that actually loaded.
 */
package com.qihoo.lotterymate.group.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.PostsInfoActivity;
import com.qihoo.lotterymate.activity.UserMainActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.fragment.BaseFragment;
import com.qihoo.lotterymate.group.ServerGroup;
import com.qihoo.lotterymate.group.activity.PostDetailActivity;
import com.qihoo.lotterymate.group.adapter.PostsReplayAdapter;
import com.qihoo.lotterymate.group.model.PostsReplayItem;
import com.qihoo.lotterymate.group.model.PostsReplayModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PostsReplyFragment extends BaseGroupFragment {
	/**
	 * Argument key whose value onCreate reads into mQid.
	 */
	private static final String QID = "qid";
	private PostsReplayAdapter adapter;
	protected PostsReplayModel mModel;
	public PostsReplayModel.RequestData mRequestData = null;
	protected String mQid;

	/**
	 * Post id of the row opened most recently; onEventMainThread removes rows with this id when a
	 * post deletion event arrives.
	 */
	private String pid4PostsDetailCallBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// The adapter, its click listener and mRequestData are created only when arguments exist;
		// without arguments they all stay null.
		if (bundle != null) {
			mQid = bundle.getString(QID);
			adapter = new PostsReplayAdapter(getActivity());
			adapter.setOnItemViewClickListener(new PostsReplayAdapter.OnItemViewClickListener() {

				@Override
				public void onItemViewPostsClick(View v, int position) {
					PostsReplayItem item = getPostsReplayItem(position);
					if (item != null) {
						switch (v.getId()) {
						case R.id.posts_user_ly:
							UserMainActivity
									.launch(getActivity(), item.getQid());
							break;
						case R.id.posts:
							pid4PostsDetailCallBack = item.getPostsId();
							// A row with neither a group id nor a team id is treated as a deleted
							// post and shows a toast instead of opening a screen; a team id takes
							// precedence over a group id.
							if (TextUtils.isEmpty(item.getGroupId())
									&& TextUtils.isEmpty(item.getTeamId())) {
								AppToastUtil.showToast("贴子已被删除");
							} else {
								if (TextUtils.isEmpty(item.getTeamId())) {
									PostDetailActivity.launcher(mActivity,
											item.getGroupId(),
											item.getPostsId(), position);
								} else {
									PostsInfoActivity.launch(mActivity,
											item.getTeamId(),
											item.getPostsId());
								}
							}
							break;
						default:
							break;
						}
					}
				}
			});
			// The inherited mAdapter is what the rest of the class reads, while getAdapter returns
			// the local field; both refer to the same adapter.
			mAdapter = adapter;
			mRequestData = new PostsReplayModel.RequestData();
		}
	}

	private PostsReplayItem getPostsReplayItem(int position) {
		PostsReplayAdapter adapter = (PostsReplayAdapter) mAdapter;
		return adapter.getItem(position);
	}

	@Override
	public void downloadEnded(IModel model) {
		// Finishes the pull gesture with 0 before the result is inspected; the error callbacks
		// pass -1 instead.
		pullLayout.notifyPullHandled(0);
		if (model instanceof PostsReplayModel) {
			pullLayout.setPullUpable(true);
			mModel = (PostsReplayModel) model;
			List<PostsReplayItem> records = mModel.getPostsReplayItems();
			if (records != null && records.size() > 0) {
				statusView.hide();
				int page = mModel.getCurPage();
				if (mAdapter instanceof PostsReplayAdapter) {
					PostsReplayAdapter adapter = (PostsReplayAdapter) mAdapter;
					// Page 1 replaces all rows and any later page appends; for example, a refresh
					// that returns page 1 drops page 2 rows that were appended earlier.
					if (page == 1) {
						adapter.update(records);
					} else {
						adapter.addMoreItem(records);
					}
				}
				mAdapter.notifyDataSetChanged();
			} else {
				// An empty first page clears the whole list; an empty later page keeps it.
				PostsReplayAdapter adapter = (PostsReplayAdapter) mAdapter;
				if (mRequestData.getPage() <= 1) {
					mListView.setAdapter(adapter);
					adapter.update(new ArrayList<PostsReplayItem>());
				}
				if (adapter.getCount() <= 0) {
					statusView.showTipsWithDrawableTop(
							getString(R.string.no_record),
							R.drawable.icon_tableview_empty);
				}
			}

			// After either branch, an empty adapter disables pull-up so no further pages are
			// requested, and its empty tip replaces any tip shown above.
			if (mAdapter.getCount() <= 0) {
				statusView.showEmptyTips(getString(R.string.no_record));
				pullLayout.setPullUpable(false);
			}
		}
		// Publishes the record count of the latest model to EventBus subscribers.
		EventBus.getDefault().post(
				new MyEvent.ReplyMeCountEvent(mModel.getRecordCount()));
	}

	@Override
	public boolean hasMoreResult() {
		boolean flag = false;
		if (mModel != null) {
			// More pages exist while the current page is below the page count: page 2 of 3 gives
			// true, 3 of 3 gives false, and no model yet gives false.
			flag = mModel.getCurPage() < mModel.getPageCount();
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public BaseAdapter getAdapter() {
		return adapter;
	}

	@Override
	public DownloadJob getLoadFirstPageJob() {
		return DownLoadJobFactory.creatDownLoadJob(
				getActivity(),
				ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH,
						"/Comment/getRMsgList"), new PostsReplayModel(),
				getLoadFirstPageParams());
	}

	@Override
	public DownloadJob getLoadMorePageJob() {
		return DownLoadJobFactory.creatDownLoadJob(
				getActivity(),
				ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH,
						"/Comment/getRMsgList"), new PostsReplayModel(),
				getLoadMoreParams());
	}

	protected HashMap<String, String> getLoadFirstPageParams() {
		// Resets paging so a refresh always asks for page 1.
		mRequestData.setPage(1);
		return PostsReplayModel.formatRequestParms(mRequestData);
	}

	protected HashMap<String, String> getLoadMoreParams() {
		// The page is incremented before the request is sent, e.g. 2 to 3; onNetError undoes this
		// when the request fails.
		mRequestData.setPage(mRequestData.getPage() + 1);
		return PostsReplayModel.formatRequestParms(mRequestData);
	}

	/**
	 * EventBus delivers this on the main thread. It removes the item whose post id was recorded when
	 * the post was opened.
	 */
	public void onEventMainThread(MyEvent.DeletePostEvent event) {
		((PostsReplayAdapter) mAdapter).removeItems(pid4PostsDetailCallBack);

		// Shows the empty tip once the last row has been removed.
		if (mAdapter.getCount() == 0) {
			statusView.showEmptyTips(getString(R.string.no_record));
		}
	}

	@Override
	protected BaseFragment.FragmentType getFragmentType() {
		return BaseFragment.FragmentType.NORMAL;
	}

	@Override
	public void onItemClick(int position) {
		PostsReplayItem item = getPostsReplayItem(position);
		// Stores the post id like the sub-view click path does; unlike that path there is no
		// deleted-post check, and group posts open through launcherForMsgReply with the reply's
		// details.
		pid4PostsDetailCallBack = item.getPostsId();
		if (TextUtils.isEmpty(item.getTeamId())) {
			PostDetailActivity.launcherForMsgReply(getActivity(),
					item.getGroupId(), item.getPostsId(), item.getMid(),
					item.getUserName(), position, item);
		} else {
			PostsInfoActivity.launch(mActivity, item.getTeamId(),
					item.getPostsId());
		}
	}

	@Override
	public void onNetError() {
		pullLayout.notifyPullHandled(-1);
		if (mModel != null) {
			// Restores the page to the last page the server returned. If page 3 fails after page 2
			// loaded, the page goes back to 2 and the next load-more asks for 3 again.
			mRequestData.setPage(mModel.getCurPage());
		}
		// The error tip and the disabled pull-up apply only when no rows are shown, so existing
		// rows stay visible.
		if (mAdapter.getCount() == 0) {
			getPullLayout().setPullUpable(false);
			statusView.showTipsWithDrawableTop(
					getString(R.string.tip_request_error),
					R.drawable.icon_tableview_empty);
		}
	}

	@Override
	public void onResponseIntercept() {
		// An intercepted response only ends the pull gesture as failed; the list and paging stay
		// unchanged.
		pullLayout.notifyPullHandled(-1);
	}

	public interface MsgNumRefreshListener {
		void refreshMsgNum(int num);
	}
}
