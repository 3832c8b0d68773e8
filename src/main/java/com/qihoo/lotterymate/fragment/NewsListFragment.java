/*
 * Shows a paged, pull-to-refresh news list for one news module taken from the fragment arguments,
 * with optional banner and live rows in a list header when the module has a banner. loadFirstPage
 * and loadMorePage each cancel the pending list job and start a new one with this fragment as
 * listener. downloadEnded merges each page into the adapter, restores read flags from the local
 * read-state database and points mListModel at the full accumulated list. A separate job fetches
 * the extra info, and its own callback rebuilds the header views. Tapping an item marks it read
 * and opens the browser with an act=1 query parameter added.
 */
package com.qihoo.lotterymate.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BrowserActivity;
import com.qihoo.lotterymate.adapter.NewsListAdapter;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.ServerNews;
import com.qihoo.lotterymate.db.NewsListReadStateDB;
import com.qihoo.lotterymate.model.LiveItem;
import com.qihoo.lotterymate.model.NewsListExtraInfoModel;
import com.qihoo.lotterymate.model.NewsListModel;
import com.qihoo.lotterymate.model.NewsModuleListModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.DownloadJobListener;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.DensityUtil;
import com.qihoo.lotterymate.views.BannerContainer;
import com.qihoo.lotterymate.views.NewsLiveView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.pullableview.PullableListView;

import java.net.URLDecoder;
import java.util.ArrayList;

public class NewsListFragment extends BaseLoadMoreListViewFragment {

	/**
	 * Request code given to the browser activity; onActivityResult only passes results to the
	 * superclass.
	 */
	private static final int REQUEST_CODE_NEWSDETAIL = 1001;
	private PullLayout pullLayout;

	private NewsListModel mListModel;
	private DownloadJob mJob;

	private PullableListView mListView;
	private NewsListAdapter mAdapter;
	/**
	 * Number of the last loaded page, taken from each response; loadMorePage asks for curPage + 1.
	 */
	private int curPage = 1;
	/**
	 * Non-selectable list header holding the banner at index 0 and the live container after it.
	 */
	private LinearLayout headerContainer;// 头部
	private BannerContainer bannerView;// banner滚动图
	private LinearLayout liveContainer;// 直播展示容器
	private DownloadJob extraJob;// 额外数据
	private NewsListExtraInfoModel mExtraModel;
	/**
	 * Set from the "module" argument in onCreate; every request and read record uses its block ID.
	 */
	private NewsModuleListModel.NewsModule newsModule;

	/**
	 * Per-block record of opened news IDs, used to restore each item's read flag when a page
	 * loads.
	 */
	private NewsListReadStateDB newsListReadStateDB;

	@Override
	protected FragmentType getFragmentType() {

		return FragmentType.VIEWPAGER_CHILD;
	}

	@Override
	public String getFragmentTag() {
		// The block name makes the tag distinct for each module's pager child; before onCreate
		// sets the module, the base tag is used.
		if (newsModule != null)
			return super.getFragmentTag() + "-" + newsModule.getBlockName();
		else {
			return super.getFragmentTag();
		}
	}

	@Override
	protected boolean isRecordRefresh() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Fails fast without the module, since init, the requests and the read-state calls all
		// dereference newsModule.
		if (bundle == null || !bundle.containsKey("module")) {
			throw new RuntimeException(
					"must pass news module to NewsListFragment");
		}
		newsModule = (NewsModuleListModel.NewsModule) bundle
				.getSerializable("module");

		newsListReadStateDB = new NewsListReadStateDB(mActivity);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(
				R.layout.fragment_news_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// init assigns mListView and pullLayout, which getListView and getPullLayout return,
		// before setupListView is called.
		init();
		setupListView();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		statusView.showLoading();

		// A fresh instance loads page 1; if the instance outlived its old view, the cached model
		// is replayed through downloadEnded to fill the new adapter, and the extra info is reused
		// or fetched again.
		if (mListModel == null) {
			loadFirstPage();
		} else {
			downloadEnded(mListModel);
			if (newsModule != null && newsModule.hasBanner()) {
				if (mExtraModel == null) {
					requestExtraInfo();
				} else {
					updateExtraView();
				}
			}
		}

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(int position) {
		NewsListModel.NewsInfo newsInfo = mAdapter.getItem(position);
		// 标记为已读
		if (!newsInfo.isEverRead()) {
			// The read state is stored under this block so later page loads restore it, then the
			// in-memory item is flagged and the list redrawn.
			newsListReadStateDB.addReadRecord(newsModule.getBlockID(),
					newsInfo.getNewsID());
			newsInfo.setEverRead(true);
			mAdapter.notifyDataSetChanged();
		}

		try {
			// The link is URL-decoded before the act=1 check; any exception here is only logged
			// and no browser opens.
			String url = URLDecoder.decode(newsInfo.getNewsLink(), "utf-8");
			// Picks the separator: "a/b" becomes "a/b?act=1", "a/b?x=1" becomes "a/b?x=1&act=1",
			// "a/b?" becomes "a/b?act=1"; a link already containing act=1 stays as it is.
			if (!url.contains("act=1")) {
				if (url.endsWith("?") || url.endsWith("&")) {
					url += "act=1";
				} else if (url.contains("?")) {
					url += "&act=1";
				} else
					url += "?act=1";
			}
			BrowserActivity.launchFromNewsList(NewsListFragment.this,
					url, REQUEST_CODE_NEWSDETAIL);

		} catch (Exception e) {
			Log.d(NewsListFragment.this.getClass(), e);
		}
	}

	@Override
	public PullLayout getPullLayout() {
		return pullLayout;
	}

	@Override
	public PullableListView getListView() {

		return mListView;
	}

	@Override
	public void loadFirstPage() {
		// A pending page request is cancelled before the new one starts, so mJob only ever holds
		// the newest list job.
		if (mJob != null) {
			mJob.cancel();
			mJob = null;
		}
		setPullLayoutFooter(true);

		mJob = DownLoadJobFactory.creatDownLoadJob(ServerNews.QUERY_NEWS_LIST,
				new NewsListModel(), NewsListModel.getParams(
						newsModule.getBlockID(), 1));
		mJob.setDownloadJobListener(this);
		mJob.start();

		// The extra info is fetched again on every first-page load, so a refresh also updates the
		// header.
		if (newsModule != null && newsModule.hasBanner()) {
			requestExtraInfo();
		}
	}

	@Override
	public void loadMorePage() {
		if (mJob != null) {
			mJob.cancel();
			mJob = null;
		}

		// Requests the page after the last loaded one, e.g. page 4 when curPage is 3.
		mJob = DownLoadJobFactory.creatDownLoadJob(ServerNews.QUERY_NEWS_LIST,
				new NewsListModel(), NewsListModel.getParams(
						newsModule.getBlockID(), curPage + 1));
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	@Override
	public boolean hasMoreResult() {

		// True only after a page has loaded and its number is below the total: page 2 of 5 gives
		// true, page 5 of 5 false.
		return mListModel != null
				&& mListModel.getCurPageNo() < mListModel.getTotalPages();
	}

	@Override
	public void downloadEnded(final IModel response) {

		// Success reports 0 to the pull layout; onNetError and onResponseIntercept report -1.
		pullLayout.notifyPullHandled(0);
		statusView.hide();
		// This listener is only set on jobs built with a NewsListModel, so the response is cast
		// directly.
		mListModel = (NewsListModel) response;
		curPage = mListModel.getCurPageNo();

		// Page 1 replaces the rows (first load or refresh); later pages are appended.
		if (curPage == 1) {
			mAdapter.clear();
		}
		for (NewsListModel.NewsInfo model : mListModel.getNewsInfoList()) {
			model.setEverRead(newsListReadStateDB.isEverRead(
					newsModule.getBlockID(), model.getNewsID()));
		}
		// Size of the new page alone, taken before merging, so the scroll step can find where the
		// new rows start.
		final int pageSize = mListModel.getNewsInfoList().size();
		mAdapter.addNewsInfo(mListModel.getNewsInfoList());
		mAdapter.notifyDataSetChanged();// 数据更新
		// The model now holds the adapter's whole list, so replaying mListModel in
		// onActivityCreated restores every loaded row, not just the last page.
		mListModel.setNewsInfoList(mAdapter.getNewsInfoList());

		if (mAdapter.getCount() == 0) {
			statusView.showEmptyTips("暂无数据");
		} else if (curPage > 1) {
			// 数据更新后，向下滚动一段距离
			if (mListModel.getNewsInfoList() != null
					&& pageSize > 0) {
				// After load-more, scroll down to reveal new rows. This takes the type of the
				// first newly loaded item: 135dp for type 2, otherwise 100dp, over 300
				// ms. It is posted so it runs after the list has laid out the added rows.
				final int latestType = mListModel.getNewsInfoList()
						.get(mListModel.getNewsInfoList().size() - pageSize)
						.getNewsType();
				// The first new row sits at size - pageSize: with 30 rows after a 10-row page,
				// that is index 20.
				mListView.post(new Runnable() {
					@Override
					public void run() {
						int distance = 0;
						if (latestType == 2) {// 类型2滚动距离更多一些
							distance = DensityUtil.dip2px(135);
						} else {
							distance = DensityUtil.dip2px(100);
						}
						mListView.smoothScrollBy(distance, 300);
					}
				});
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is created only when banner data arrives, so it may still be null; it
		// auto-scrolls only while the fragment is resumed.
		if (bannerView != null) {
			bannerView.startAutoScroll();
		}
	}

	@Override
	public void onPause() {
		if (bannerView != null) {
			bannerView.stopAutoScroll();
		}
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void init() {
		headerContainer = new LinearLayout(mActivity);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		mListView = (PullableListView) getView().findViewById(
				R.id.fragment_news_listview);
		pullLayout = (PullLayout) getView().findViewById(
				R.id.fragment_news_list_pulllayout);
		mAdapter = new NewsListAdapter(mActivity, newsModule.isTouTiao(), 1);

		// The header is added before setAdapter and marked not selectable, so banner and live rows
		// sit above the news rows and are not treated as list items.
		mListView.addHeaderView(headerContainer, null, false);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Reloads only when the list is empty, e.g. after a failed load or one that returned no items.
	 */
	public void refreshIfNecessary() {
		if (mAdapter.getCount() <= 0) {
			statusView.showLoading();
			loadFirstPage();
		}
	}

	/**
	 * 额外请求
	 */
	private void requestExtraInfo() {
		// A pending extra-info request is cancelled so only the latest result updates the header.
		if (extraJob != null) {
			extraJob.cancel();
			extraJob = null;
		}

		extraJob = DownLoadJobFactory.creatDownLoadJob(
				ServerNews.QUERY_NEWS_EXTRAINFO, new NewsListExtraInfoModel(),
				NewsListExtraInfoModel.formatParams(newsModule.getBlockID()));
		// A separate listener keeps extra-info results away from the list's downloadEnded; errors
		// are ignored and the header keeps what it showed.
		extraJob.setDownloadJobListener(new DownloadJobListener() {

			@Override
			public void onResponseError() {

			}

			@Override
			public void onPrepareParams() {

			}

			@Override
			public void onCancelProgDlg() {

			}

			@Override
			public void downloadEnded(IModel response) {

				if (response != null) {
					mExtraModel = (NewsListExtraInfoModel) response;
					updateExtraView();
				}
			}
		});
		extraJob.start();

	}

	/**
	 * Title: updateExtraView
	 * Description :更新额外内容区域，banner、直播等
	 */
	private void updateExtraView() {
		// Runs from the extra-info callback or with the cached model after view recreation; a null
		// banner or live list leaves that part untouched, while an empty one hides or clears it.
		ArrayList<NewsListExtraInfoModel.BannerItem> banner = mExtraModel
				.getBanner();
		ArrayList<LiveItem> live = mExtraModel.getLive();

		if (banner != null) {
			if (banner.size() <= 0) {
				if (bannerView != null) {// 更新数据为空，隐藏原来的
					bannerView.setVisibility(View.GONE);
				}
			} else {// 有banner数据
				// updateBannerView creates bannerView, which is then inserted at header index 0 at
				// 190dp high so it stays above the live row.
				if (bannerView == null) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							DensityUtil.dip2px(190));
					updateBannerView(banner);
					headerContainer.addView(bannerView, 0, lp);
				} else {
					bannerView.setVisibility(View.VISIBLE);
					updateBannerView(banner);
				}
			}
		}

		if (live != null) {
			if (live.size() <= 0) {
				if (liveContainer != null) {
					liveContainer.removeAllViews();
				}
			} else {// 有直播数据
				// updateLiveView creates liveContainer when missing, so it has to run before the
				// container is added to the header.
				if (liveContainer == null) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					updateLiveView(live);
					headerContainer.addView(liveContainer, lp);
				} else {
					// Old live views are removed first because updateLiveView only adds.
					liveContainer.removeAllViews();
					updateLiveView(live);
				}

			}
		}
	}

	/**
	 * Title: updateBannerView
	 * Description :更新滚动banner区域
	 * 
	 * @param banners
	 */
	private void updateBannerView(
			ArrayList<NewsListExtraInfoModel.BannerItem> banners) {
		if (banners != null && banners.size() > 0) {
			if (bannerView == null) {
				bannerView = new BannerContainer(mActivity);
			}
			bannerView.showBanners(banners);
		}
	}

	/**
	 * Title: updateLiveView
	 * Description :更新直播新闻区域
	 * 
	 * @param live
	 */
	private void updateLiveView(ArrayList<LiveItem> live) {
		if (liveContainer == null) {

			liveContainer = new LinearLayout(mActivity);
			liveContainer.setOrientation(LinearLayout.HORIZONTAL);
		}

		int size = live.size();
		if (size == 0) {
			return;
		}
		// Width 0 with weight 1 lets two live views split the row equally around the 1px divider.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;

		// At most the first two items are shown, e.g. three live items show items 0 and 1; the
		// flag is true only when there is exactly one item.
		NewsLiveView view1 = new NewsLiveView(mActivity, size == 1);
		view1.showInfo(live.get(0));
		liveContainer.addView(view1, lp);

		if (size >= 2) {
			View divider = new View(mActivity);
			divider.setBackgroundColor(getResources().getColor(
					R.color.divider_gray));
			LinearLayout.LayoutParams dividerLP = new LinearLayout.LayoutParams(1,
					LinearLayout.LayoutParams.MATCH_PARENT);
			dividerLP.setMargins(0, DensityUtil.dip2px(3), 0,
					DensityUtil.dip2px(3));
			liveContainer.addView(divider, dividerLP);
			NewsLiveView view2 = new NewsLiveView(mActivity, false);
			view2.showInfo(live.get(1));
			liveContainer.addView(view2, lp);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The old header views are dropped with the view, so the next updateExtraView builds new
		// ones for the new header; mExtraModel is kept.
		bannerView = null;
		liveContainer = null;
	}

	@Override
	public void onNetError() {
		pullLayout.notifyPullHandled(-1);
		// The error tip appears only when no rows are shown; otherwise only the pull state is
		// reset.
		if (mAdapter.getCount() == 0) {
			statusView.showTipsWithDrawableBottom(
					getString(R.string.tip_request_error),
					R.drawable.icon_tableview_empty);
		}
	}

	@Override
	public void onResponseIntercept() {
		pullLayout.notifyPullHandled(-1);

	}

}
