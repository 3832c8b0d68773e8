/*
 * Shows a date-grouped, expandable list of matches and grows it one day at a time: pulling down
 * loads the day before the earliest loaded date, and pulling up loads the day after the latest.
 * Each load goes through job4GetMatchListByDate, which cancels any running job and requests the
 * URL passed in the arguments. It then merges the response into the adapter's current model and
 * records the covered dates in dateList, from which the next neighbouring day is computed. Host
 * activity or parent-fragment callbacks decide when loads start, and finishRefresh ends each pull.
 * EventBus events keep follow, finished-state and live-link flags in step with other screens.
 */
package com.qihoo.lotterymate.match.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.MatchState;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.fragment.BaseFragment;
import com.qihoo.lotterymate.match.GameLiveHelper;
import com.qihoo.lotterymate.match.ServerGameLive;
import com.qihoo.lotterymate.match.activity.MatchDetailsActivity;
import com.qihoo.lotterymate.match.adapter.BaseBattleListAdapter;
import com.qihoo.lotterymate.match.interfaces.BattleListCallback;
import com.qihoo.lotterymate.match.interfaces.BattleListLoadCallback;
import com.qihoo.lotterymate.match.interfaces.MoreResultInterface;
import com.qihoo.lotterymate.match.model.MatchInfo;
import com.qihoo.lotterymate.match.model.battleinfo.BattleInfoItem;
import com.qihoo.lotterymate.match.model.battleinfo.BattleInfoModel;
import com.qihoo.lotterymate.match.model.battleinfo.LeagueInfoItem;
import com.qihoo.lotterymate.server.job.DownLoadJobInterceptableListener;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.DateUtils;
import com.qihoo.lotterymate.widgets.IphoneTreeView;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("InflateParams")
public class BattleListFragment extends BaseFragment implements
		ExpandableListView.OnChildClickListener, PullLayout.OnPullDownListener, PullLayout.OnPullUpListener {

	/**
	 * Created in onViewCreated only when an adapter was already set; shows empty and error tips
	 * over the list.
	 */
	private StatusView mStatusView;

	private IphoneTreeView expandableListView;
	private BaseBattleListAdapter adapter;
	/**
	 * Set in onAttach from the activity, or else from the parent fragment; stays null if neither
	 * implements the interface.
	 */
	private BattleListCallback Callback;
	private BattleListLoadCallback loadCallback;
	private PullLayout pullLayout;

	/**
	 * Load kinds passed to job4GetMatchListByDate: a full refresh, earlier dates prepended above
	 * the list, or later dates appended below.
	 */
	public static final int LOAD_TYPE_REFRESH = 0;
	public static final int LOAD_TYPE_HEADER = 1;
	public static final int LOAD_TYPE_BOTTOM = 2;
	/**
	 * Outcomes for finishRefresh; the two NO_MORE values also mark the header or footer as having
	 * no more results.
	 */
	public static final int COMPLETE_TYPE_FAIL = 3;
	public static final int COMPLETE_TYPE_SUCCESS = 4;
	public static final int COMPLETE_TYPE_NO_MORE_HEADER = 5;
	public static final int COMPLETE_TYPE_NO_MORE_BOTTOM = 6;

	public static final String EMPTY_VIEW_NORMAL = "ev_no_data";

	private CharSequence title;

	/**
	 * Dates already loaded, as yyyy-MM-dd strings kept unique and sorted; its first and last
	 * entries drive the next header and bottom loads.
	 */
	private ArrayList<String> dateList = new ArrayList<String>();

	/**
	 * Shared scratch calendar for the date helpers, which clear it before each use.
	 */
	private Calendar calendar = Calendar.getInstance(Locale.CHINESE);

	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String KEY_DATA = "data";
	public static final String KEY_STATE = "state";

	/**
	 * Read from the requestUrl argument in onViewCreated; when it equals the attention-list URL,
	 * several branches switch to follow-list behaviour.
	 */
	private String requestUrl = "";

	/**
	 * Set by job4MatchListRefresh so the next successful merge scrolls once to the last finished
	 * match, then cleared.
	 */
	private boolean firstLoadMatchId = false;

	/**
	 * Match to scroll to after the next successful merge, set by refreshData(String) and cleared
	 * once used.
	 */
	private String eventMatchId;

	@Override
	public String getFragmentTag() {
		// The title suffix keeps tags distinct between sibling pages; onPullDown builds its stats
		// event name from this tag.
		if (title != null) {
			return super.getFragmentTag() + "-" + title;
		} else {
			return super.getFragmentTag();
		}
	}

	@Override
	protected FragmentType getFragmentType() {
		return FragmentType.VIEWPAGER_CHILD;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the onEventMainThread handlers receive
		// events for the whole fragment lifetime.
		de.greenrobot.event.EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		de.greenrobot.event.EventBus.getDefault().unregister(this);
		// Cancels any in-flight list request before the fragment goes away.
		resetCurJob();

		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is checked before the parent fragment, so when both implement the interface
		// the activity wins.
		if (activity instanceof BattleListCallback) {
			Callback = (BattleListCallback) activity;
		} else {
			if (getParentFragment() instanceof BattleListCallback) {
				Callback = (BattleListCallback) getParentFragment();
			} else {
				Log.d("activity must implement interface BattleListCallback");
			}
		}

		if (activity instanceof BattleListLoadCallback) {
			loadCallback = (BattleListLoadCallback) activity;
		} else {
			if (getParentFragment() instanceof BattleListLoadCallback) {
				loadCallback = (BattleListLoadCallback) getParentFragment();
			} else {
				Log.d("activity must implement interface BattleListLoadCallback");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_battle_list_live, container, false);
		expandableListView = (IphoneTreeView) v
				.findViewById(R.id.pullable_expandable_list);
		pullLayout = (PullLayout) v.findViewById(R.id.refresh_view);
		pullLayout.setPullDownable(true);
		pullLayout.setPullUpable(true);
		pullLayout.setOnPullDownListener(this);
		pullLayout.setOnPullUpListener(this);
		pullLayout.setPullable(expandableListView);// 只有列表可下拉

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		requestUrl = "";
		Bundle b = getArguments();
		if (b != null && b.containsKey("requestUrl")) {
			requestUrl = b.getString("requestUrl");
		}
		// Setup needs setBattleAdapter to have been called before the view is created; otherwise
		// the list gets no adapter, header view or status view.
		if (null != adapter) {
			adapter.setListView(expandableListView);
			adapter.setChangedCallbackListener(Callback);

			ViewGroup headerView = (ViewGroup) LayoutInflater
					.from(getActivity()).inflate(
							R.layout.adapterview_battle_group, null);
			expandableListView.setHeaderView(headerView);

			mStatusView = new StatusView(getActivity());
			mStatusView.attach(expandableListView, true, false);

			expandableListView.setAdapter(adapter);
			expandableListView.setOnChildClickListener(this);
		}
	}

	public void showChangedInfos(ArrayList<MatchInfo> matchIDs) {
		adapter.showChangedInfos(matchIDs);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		boolean handle = false;
		Activity activity = getActivity();
		if (null != activity) {

			// Reverse is true only when the item's flag is exactly 1; a host Callback handles the
			// launch if present, otherwise the details screen is started for result from this
			// fragment.
			BattleInfoItem info = adapter.getChild(groupPosition, childPosition);
			int requestCode =  GameLiveHelper.REQUEST_CODE_MATCHDETAILACTIVITY;
			int matchId = info.getMatchID();
			boolean reverse = info.getVsReverseFlag() == 1;
			if (Callback != null) {
				Callback.startMatchDetailsActivity(matchId, reverse);
			} else {
				MatchDetailsActivity.launchForResult(BattleListFragment.this,  requestCode , "", matchId, reverse );
			}
			handle = true;
		}
		return handle;
	}

	/**
	 * Replaces the adapter's model and passes the flag straight to updateList; does nothing before
	 * an adapter is set.
	 */
	public void update(BattleInfoModel battleInfoModle, boolean flag) {
		if (null != adapter) {
			adapter.setData(battleInfoModle);
			adapter.updateList(flag);
		}
	}

	public void addDataBeforeHeader(BattleInfoModel battleInfoModle, boolean flag) {
		if (null != adapter) {
			adapter.addDataToHead(battleInfoModle);
			adapter.updateList(flag);
		}
	}

	public void addDataAfterBottom(BattleInfoModel battleInfoModle, boolean flag) {
		if (null != adapter) {
			adapter.addDataToBottom(battleInfoModle);
			adapter.updateList(flag);
		}
	}

	public void expandAllGroup() {
		if (null != adapter) {
			adapter.expandAllGroup();
		}
	}

	public void expandGroupWithValideMatch() {
		if (null != adapter) {
			adapter.expandGroupWithValideMatch();
		}
	}

	public void notifyDateSetChanged() {
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 有数据后要调用，用来重置PullLayout
	 */
	public void finishRefresh(int finishType) {
		if (finishType == COMPLETE_TYPE_SUCCESS) { // 有数据
			// Success hands 0 to the pull layout; every other outcome hands it -1.
			pullLayout.notifyPullHandled(0);
		} else if (finishType == COMPLETE_TYPE_FAIL) {
			pullLayout.notifyPullHandled(-1);
		} else if (finishType == COMPLETE_TYPE_NO_MORE_BOTTOM) {
			setPullLayoutFooter(false);
			pullLayout.notifyPullHandled(-1);
		} else if (finishType == COMPLETE_TYPE_NO_MORE_HEADER) {
			setPullLayoutHeader(false);
			pullLayout.notifyPullHandled(-1);
		} else {
			// Any other value, including the load-type constants, is treated like a failure.
			pullLayout.notifyPullHandled(-1);
		}
	}

	// footer
	private void setPullLayoutFooter(boolean hasMore) {
		// Only a header or footer view implementing MoreResultInterface can show a no-more state;
		// other views are left alone.
		if (pullLayout.getFooterView() != null && pullLayout.getFooterView() instanceof MoreResultInterface) {
			((MoreResultInterface) pullLayout.getFooterView())
					.setHasMoreResult(hasMore);
		}
	}

	// header
	private void setPullLayoutHeader(boolean hasMore) {
		if (pullLayout.getHeaderView() != null && pullLayout.getHeaderView() instanceof MoreResultInterface) {
			((MoreResultInterface) pullLayout.getHeaderView())
					.setHasMoreResult(hasMore);
		}
	}

	public void showNoRecordTip() {
		// The tip appears only when the list has no groups, and it relies on the status view
		// created in onViewCreated.
		if (null != adapter && adapter.getGroupCount() <= 0) {
			mStatusView.showEmptyTips(getString(R.string.no_record));
		}
	}

	@Override
	public void onClick(View v) {
	}

	public void refreshMatchDuringTime() {
		notifyDateSetChanged();
	}

	public void setBattleAdapter(BaseBattleListAdapter adapter) {
		this.adapter = adapter;
	}

	public void setBattleTitle(CharSequence title) {
		this.title = title;
	}

	public boolean isEmpty() {
		// True both when no adapter is set and when the adapter holds no groups.
		return null == adapter || adapter.getGroupCount() <= 0;
	}

	public int getGroupCount() {
		return null == adapter ? 0 : adapter.getGroupCount();
	}

	public void removeEmptyView() {
	}

	public void resetEmptyView() {
	}

	class DateSort implements Comparator<String> {
		@Override
		public int compare(String lhs, String rhs) {
			// Plain string order equals date order because yyyy-MM-dd is fixed-width and
			// zero-padded.
			return lhs.compareTo(rhs);
		}
	}

	@Override
	public void onPullDown(PullLayout pl) {
		QHStatAgentHelper.onEvent(getActivity(), "rfh_" + getFragmentTag());
		// With no model loaded yet and a Callback present, the host does a full refresh; otherwise
		// earlier dates are requested. Without a load callback the pull finishes as failed, so the
		// header does not stay in its loading state.
		if(getBattleInfoModel() == null && Callback != null)
		{
			Callback.onRefresh();				
		}else{
			if (loadCallback != null) {
				loadCallback.onLoadDateBeforHeader();
			} else {
				finishRefresh(COMPLETE_TYPE_FAIL);
			}		
		}
	}
	
	@Override
	public void onPullUp(PullLayout pl) {
		// Without a load callback the pull is ended as failed right away.
		if (loadCallback != null) {
			loadCallback.onLoadDateAfterBottom();
		} else {
			finishRefresh(COMPLETE_TYPE_FAIL);
		}
	}

	@Override
	public void onNetError() {
	}

	@Override
	public void onResponseIntercept() {
	}

	public BattleInfoModel getBattleInfoModel() {
		return adapter != null ? adapter.getBattleInfoModle() : null;
	}

	public void refreshData() {
		// Clears the adapter and the loaded dates, then starts a pull-down so the list reloads
		// from scratch.
		if (null != adapter) {
			clearData();
		}
		clearDateList();
		if (pullLayout != null)
			pullLayout.autoPullDown(true);
	}

	public void refreshData(String matchId) {
		eventMatchId = matchId;
		refreshData();
	}

	public  void scrollToMatchById(String matchId){	  
		// Expects a two-element {group, child} array with -1 for not found; nothing scrolls in
		// that case.
		int[] position = adapter.getPositionByMatchId(matchId);
		if (position.length == 2 && position[0] != -1 && position[1] != -1) {
			expandableListView.setSelectedGroup(position[0]);
			expandableListView.setSelectedChild(position[0], position[1], true);
		}
		
	}
	
	private void scrollToMatchLastFinished(){
		// Uses the same {group, child} convention as scrollToMatchById.
		int[] position = adapter.getLastFinishMatchInAllChildrenList();
    	if (position.length == 2 && position[0] != -1 && position[1] != -1) {
    		myListscrollTo(position[0], position[1]);
		}
	}
	
	private void myListscrollTo(final int gPosition, final int cPosition){
		expandableListView.setSelectedGroup(gPosition);
    	expandableListView.setSelectedChild(gPosition, cPosition, true);
    	// 滚动到上一个节点
    	expandableListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				expandableListView.smoothScrollBy(
						-adapter.getGroupHeight(), 100);
			}
		}, 100);
	}
	
	public void addItem2DateList(String date) {
		// Ignores null, empty and already-present dates, and re-sorts after each addition so the
		// first and last entries stay the earliest and latest.
		if (date != null && !date.equals("") && !dateList.contains(date)) {
			dateList.add(date);
			// 日期队列排序
			Collections.sort(dateList, new DateSort());
		}
	}

	public void addAll2DateList(ArrayList<String> dates) {
		if (dates != null && dates.size() > 0) {
			for (String date : dates) {
				// Dedupes each entry against the current list and sorts once after the loop.
				if (!dateList.contains(date)) {
					dateList.add(date);
				}
			}
			// 日期队列排序
			Collections.sort(dateList, new DateSort());
		}
	}

	public void clearDateList() {
		dateList.clear();
	}

	public String getDateBeforHeader() {
		// Returns the day before the earliest loaded date, or the empty string when nothing is
		// loaded; when the first entry is the 1st of a month, Calendar.add rolls back to the last
		// day of the previous month.
		String dateStr = "";
		if (dateList != null && dateList.size() > 0) {
			Log.d(getClass(), dateList.get(0));
			Date date = DateUtils.parseNoTimeStringToDate(dateList.get(0));
			calendar.clear();
			calendar.setTime(date);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			dateStr = DateFormat.format(DATE_FORMAT, calendar.getTime())
					.toString();
		}
		return dateStr;
	}

	public String getDateAfterBottom() {
		// Mirror of getDateBeforHeader: returns the day after the latest loaded date, or the empty
		// string when dateList is empty.
		String dateStr = "";
		if (dateList != null && dateList.size() > 0) {
			Date date = DateUtils.parseNoTimeStringToDate(dateList.get(dateList
					.size() - 1));
			calendar.clear();
			calendar.setTime(date);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			dateStr = DateFormat.format(DATE_FORMAT, calendar.getTime())
					.toString();
		}
		return dateStr;
	}

	/**
	 * Precondition: an adapter must be set; refreshData checks this before calling.
	 */
	public void clearData() {
		adapter.setData(null);
		adapter.updateList(false);
	}

	public void job4MatchListRefresh() {
		// An empty date marks a refresh, which downloadEnded and setChildFragmentDateList treat
		// specially.
		job4GetMatchListByDate(LOAD_TYPE_REFRESH, "");
		firstLoadMatchId = true;
	}

	public void job4LoadMatchListHeader() {
		// Requests the day before the earliest loaded date, or sends an empty date if none is
		// loaded.
		job4GetMatchListByDate(LOAD_TYPE_HEADER, getDateBeforHeader());
	}

	public void job4LoadMatchListBottom() {
		job4GetMatchListByDate(LOAD_TYPE_BOTTOM, getDateAfterBottom());
	}

	/**
	 * At most one job is tracked; each new request cancels the previous one first.
	 */
	private DownloadJob curJob;

	public void job4GetMatchListByDate(final int loadType, final String date) {
		resetCurJob();
		// On the follow list, the header and footer are reset to show more results before every
		// request.
		if (requestUrl.equals(ServerGameLive.QUERY_MACH_LIST_ATTENTION)) {
			setPullLayoutFooter(true);
			setPullLayoutHeader(true);
		}
		// Clearing the last follow event lets eventcheck accept a repeat of it against the fresh
		// list.
		matchCollectionEvent = null;
		curJob = DownLoadJobFactory.creatDownLoadJob(requestUrl,
				new BattleInfoModel(), BattleInfoModel.getRequestParams(date));
		curJob.setDownloadJobListener(new DownLoadJobInterceptableListener() {
			@Override
			public void onPrepareParams() {
			}

			@Override
			public void downloadEnded(final IModel response) {
				if (null != response && response instanceof BattleInfoModel) {
					mStatusView.hide();
					// A response without a battle map means there are no matches for the requested
					// date.
					if (((BattleInfoModel) response).getMapBattle() == null) {
						// The date is still recorded, so the next header or bottom load moves one
						// more day outward; for header and bottom loads the load callback is then
						// asked to load again, skipping the empty day.
						setChildFragmentDateList(
								(BattleInfoModel) response, date);
						if (loadType == LOAD_TYPE_BOTTOM) {
							loadCallback.onLoadDateAfterBottom();
						} else if (loadType == LOAD_TYPE_HEADER) {
							loadCallback.onLoadDateBeforHeader();
						} else {
							// On a refresh, the empty result ends the pull and shows the no-match
							// tip.
							finishRefresh(COMPLETE_TYPE_SUCCESS);
							mStatusView
									.showTipsWithDrawableTop("暂无对阵",
											R.drawable.icon_tableview_empty);
							// 关注列表，如果是第一次请求，且返回列表是空，则用该列表清掉本地所有关注记录
							if ("".equals(date)
									&& requestUrl
											.equals(ServerGameLive.QUERY_MACH_LIST_ATTENTION)) {
								de.greenrobot.event.EventBus
										.getDefault()
										.post(new MyEvent.AttentionListAdjustEvent(
												new HashSet<Integer>()));
							}
						}
					} else {
						finishRefresh(COMPLETE_TYPE_SUCCESS);
						// Data arrived, so both ends are marked as possibly having more.
						setPullLayoutFooter(true);
						setPullLayoutHeader(true);
						setChildFragment((BattleInfoModel) response,
								date, loadType);
						// After a header load, when more than one group is present, scrolls to the
						// last child of group 0.
						if (loadType == LOAD_TYPE_HEADER
								&& adapter.getGroupCount() > 1) {
							myListscrollTo(
									0,
									adapter.getAllChildren().get(0).size() - 1);
						}
						// For the first page of the follow list, collects every match whose
						// isfollowed is "1" and posts the set so other lists can sync their follow
						// icons. This fragment's own handler ignores the event because its URL is
						// the follow list.
						if ("".equals(date)
								&& requestUrl
										.equals(ServerGameLive.QUERY_MACH_LIST_ATTENTION)) {
							HashSet<Integer> attentionSet = new HashSet<Integer>();
							for (ArrayList<BattleInfoItem> groupBattles : adapter
									.getBattleInfoModle().getBattleList()) {
								for (BattleInfoItem item : groupBattles) {
									if (item.getIsfollowed().equals("1")) {
										attentionSet.add(item.getMatchID());
									}
								}
							}
							de.greenrobot.event.EventBus
									.getDefault()
									.post(new MyEvent.AttentionListAdjustEvent(
											attentionSet));
						}
					}
				} else {
					finishRefresh(COMPLETE_TYPE_FAIL);
				}
			}

			// Every failure callback ends the pull with COMPLETE_TYPE_FAIL.
			@Override
			public void onCancelProgDlg() {
				finishRefresh(COMPLETE_TYPE_FAIL);
			}

			@Override
			public void onResponseError() {
				finishRefresh(COMPLETE_TYPE_FAIL);
				AppToastUtil.showRequestErrorToast();
			}

			@Override
			public void onIntercept() {
				finishRefresh(COMPLETE_TYPE_FAIL);
			}

			@Override
			public void onConnectedError(int httpStatusCode) {
				finishRefresh(COMPLETE_TYPE_FAIL);
				// The error tip covers the list only when nothing is shown; otherwise only the
				// toast appears.
				if (adapter == null||adapter.getGroupCount()<=0) {
					mStatusView
							.showTips(getString(R.string.tip_request_error));
				}
				AppToastUtil.showRequestErrorToast();
			}
		});
		curJob.start();
	}

	private void setChildFragment(BattleInfoModel model,
			String date, int loadType) {
		// A refresh drops old dates before recording the dates of the new response.
		if (loadType == LOAD_TYPE_REFRESH) {
			clearDateList();
		}
		// Merges first, then records dates from the merged model that the merge step returns.
		setChildFragmentDateList(setChildFragmentBattleInfo(
				model, loadType), date);
	}

	private BattleInfoModel setChildFragmentBattleInfo(
			BattleInfoModel model, final int loadType) {
		
		// Header and bottom loads merge into the current model; a refresh replaces it entirely.
		if (loadType != LOAD_TYPE_REFRESH
				&& getBattleInfoModel() != null) {
			if (getBattleInfoModel().getMapBattle() != null) {
				// An incoming model with no battles keeps the existing battle map.
				if (model.getMapBattle() == null) {
					model.setMapBattle(getBattleInfoModel().getMapBattle());
				} else {
					// For each date key in the response, lists under the same key are merged and
					// new keys are copied in. The result is written into the existing map, which
					// the incoming model then adopts.
					Iterator<Map.Entry<String, List<BattleInfoItem>>> itrBattle = model
							.getMapBattle().entrySet().iterator();
					while (itrBattle.hasNext()) {
						Map.Entry<String, List<BattleInfoItem>> mentry = itrBattle
								.next();
						if (getBattleInfoModel().getMapBattle().containsKey(
								mentry.getKey())) {
							ArrayList<BattleInfoItem> list = new ArrayList<BattleInfoItem>();

							List<BattleInfoItem> listLocal = getBattleInfoModel()
									.getMapBattle().get(mentry.getKey());
							List<BattleInfoItem> listNew = mentry.getValue();
							// Both lists are sorted in place by match ID so the two-pointer merge
							// below can run.
							sortByMatchId(listLocal);
							sortByMatchId(listNew);
							int i = 0, j = 0;
							// Merges by ascending ID, and a response item replaces a local item
							// with the same ID: local IDs 3,5 and new IDs 5,7 give 3, the new 5,
							// then 7. The merged list is then re-sorted by start time.
							while (i < listLocal.size() || j < listNew.size()) {
								if (i == listLocal.size() && j != listNew.size()) {
									list.add(listNew.get(j++));
								} else if (i != listLocal.size() && j == listNew.size()) {
									list.add(listLocal.get(i++));
								} else {
									if (listLocal.get(i).getMatchID() < listNew.get(j).getMatchID()) {
										list.add(listLocal.get(i++));
									} else {
										if (listLocal.get(i).getMatchID() == listNew.get(j).getMatchID()) {
											list.add(listNew.get(j++));
											i++;
										} else {
											list.add(listNew.get(j++));
										}
									}
								}
							}
							sortByMatchTime(list);
							getBattleInfoModel().getMapBattle().put(
									mentry.getKey(), list);
						} else {
							getBattleInfoModel().getMapBattle().put(
									mentry.getKey(), mentry.getValue());
						}
					}
					model.setMapBattle(getBattleInfoModel().getMapBattle());
				}
			}

			if (getBattleInfoModel().getMapLeague() != null) {
				if (model.getMapLeague() == null) {
					model.setMapLeague(getBattleInfoModel().getMapLeague());
				} else {
					// Copies every existing league into the response's map, so for shared keys the
					// existing entry overwrites the new one.
					Iterator<Map.Entry<String, LeagueInfoItem>> itrLeague = getBattleInfoModel()
							.getMapLeague().entrySet().iterator();
					while (itrLeague.hasNext()) {
						Map.Entry<String, LeagueInfoItem> mapEntry = itrLeague
								.next();
						model.getMapLeague().put(mapEntry.getKey(), mapEntry
								.getValue());
					}
				}
			}

		}
		// Rebuilds the derived lists from the maps before the adapter gets the model, then expands
		// every group.
		model.updateListBattleAndDateAndLeague();
		update(model, false);
		expandAllGroup();
		// Pending scroll targets are applied once and then cleared. The match target runs before
		// the last-finished jump, so when both are set the latter decides the final position.
		if(eventMatchId != null){
			scrollToMatchById(eventMatchId);
			eventMatchId = null;
		}
		if(firstLoadMatchId){
			scrollToMatchLastFinished();
			firstLoadMatchId = false;
		}
		
		return model;
	}

	private void setChildFragmentDateList(BattleInfoModel model,
			String date) {
		// Dates are taken in priority order: the response's begin and end dates, else a response
		// date list of one or two entries, else today and yesterday on a refresh, else the
		// requested date.
		if (!TextUtils.isEmpty(model.getBeginDate())
				&& !TextUtils.isEmpty(model.getEndDate())) {
			addItem2DateList(model.getBeginDate());
			if (!model.getBeginDate().equals(model.getEndDate())) {
				addItem2DateList(model.getEndDate());
			}
		} else if (model.getDateList().size() >= 1
				&& model.getDateList().size() <= 2) {
			addAll2DateList(model.getDateList());
		} else if (date.equals("")) {
			addAll2DateList(getCurDateList4DateMisRefresh());
		} else {
			addItem2DateList(date);
		}
	}

	/**
	 * Returns today and the day before, based on GameLiveHelper's current time and formatted as
	 * yyyy-MM-dd.
	 */
	private ArrayList<String> getCurDateList4DateMisRefresh() {
		ArrayList<String> dateList = new ArrayList<String>();
		calendar.clear();
		calendar.setTimeInMillis(GameLiveHelper
				.getCurrentTime());
		dateList.add(DateFormat.format(DATE_FORMAT, calendar).toString());
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		dateList.add(DateFormat.format(DATE_FORMAT, calendar).toString());
		return dateList;
	}

	/**
	 * Does nothing when no job is tracked.
	 */
	private void resetCurJob() {
		if (curJob != null) {
			curJob.cancel();
			curJob = null;
		}
	}

	/**
	 * The last follow event applied; eventcheck uses it to drop a repeat with the same ID and
	 * state.
	 */
	private MyEvent.MatchCollectionEvent matchCollectionEvent = null;

	public void onEventMainThread(MyEvent.MatchCollectionEvent event) {
		// Searches the model's battle list for the first row with the event's match ID.
		if (getBattleInfoModel() != null && adapter != null
				&& !eventcheck(event)) {
			matchCollectionEvent = event;
			for (int i = 0; i < getBattleInfoModel().getBattleList().size(); i++) {
				for (int j = 0; j < getBattleInfoModel().getBattleList().get(i)
						.size(); j++) {
					if (getBattleInfoModel().getBattleList().get(i).get(j)
							.getMatchID() == event.matchId) {
						// 当前请求列表不是关注，只改变关注图标状态
						if (!requestUrl
								.equals(ServerGameLive.QUERY_MACH_LIST_ATTENTION)) {
							adapter.setAttentionState(event.collection, i, j);
							getBattleInfoModel().getBattleList().get(i).get(j)
									.setIsfollowed(event.collection ? "1" : "0");
							return;
						}
						// 关注列表下，取消关注则移除该项
						if (!event.collection) {
							adapter.removeChildItem(i, j);
							showNoRecordTip();
						}
						return;
					}
				}
			}
		}
	}

	// 过滤与上一次相同的关注事件
	private boolean eventcheck(MyEvent.MatchCollectionEvent event) {
		if (matchCollectionEvent != null
				&& event.matchId == matchCollectionEvent.matchId
				&& event.collection == matchCollectionEvent.collection) {
			return true;
		}
		return false;
	}

	public void onEventMainThread(MyEvent.MatchOverStateEvent event) {
		if (getBattleInfoModel() != null && adapter != null) {
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				for (int j = 0; j < adapter.getChildrenCount(i); j++) {

					if (adapter.getChild(i, j).getMatchID() == event.matchId) {
						// Rows already in a finished state keep that state; otherwise both the
						// adapter item and the model entry at the same position get the new state
						// and half-time.
						if (!MatchState
								.isFinish(adapter.getChild(i, j).getMatchState())) {
							adapter.getChild(i, j).setMatchState(event.matchState);
							adapter.getChild(i, j).setHalfTime(event.halfMatchTime);
							adapter.notifyDataSetChanged();

							getBattleInfoModel().getBattleList().get(i).get(j)
									.setMatchState(event.matchState);
							getBattleInfoModel().getBattleList().get(i).get(j)
									.setHalfTime(event.halfMatchTime);
						}

						// Stops at the first matching ID whether or not anything changed.
						return;
					}
				}
			}
		}
	}

	private void sortByMatchId(List<BattleInfoItem> list) {
		Collections.sort(list, new Comparator<BattleInfoItem>() {
			@Override
			public int compare(BattleInfoItem item1, BattleInfoItem item2) {
				// Sorts ascending by match ID.
				return Integer.valueOf(item1.getMatchID()).compareTo(
						item2.getMatchID());
			}
		});
	}

	private void sortByMatchTime(List<BattleInfoItem> list) {
		Collections.sort(list, new Comparator<BattleInfoItem>() {
			@Override
			public int compare(BattleInfoItem item1, BattleInfoItem item2) {
				return item1.getStartTime().compareTo(item2.getStartTime());
			}
		});
	}

	/***************************** 加载关注列表调整 ********************************/
	public void onEventMainThread(MyEvent.AttentionListAdjustEvent event) {
		Log.d(getClass(), "同步关注列表");
		// Only non-follow lists apply the set; the follow list posts these events from
		// downloadEnded.
		if (!requestUrl.equals(ServerGameLive.QUERY_MACH_LIST_ATTENTION)
				&& getBattleInfoModel() != null && adapter != null) {
			adapter.updateAttentionStateFromSet(event.attentionSet);
		}
	}

	/***************************** 本地直播 ********************************/
	public void onEventMainThread(MyEvent.LiveMarkEvent event) {
		// Updates only the first row with the event's ID, in both the adapter and the model, then
		// redraws.
		if(getBattleInfoModel() != null && adapter != null){
			for(int i=0;i<getBattleInfoModel().getBattleList().size();i++){
				for(int j=0;j<getBattleInfoModel().getBattleList().get(i).size();j++){
					if(getBattleInfoModel().getBattleList().get(i).get(j).getMatchID() == event.matchId){
						adapter.setLiveLinkFlag(event.showLiveMark, i, j);
						getBattleInfoModel().getBattleList().get(i).get(j).setLiveLinkFlag(event.showLiveMark ? "1" : "0");
						adapter.notifyDataSetChanged();
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Every row is set: IDs missing from matchIds get "0". Notify is called once, after the loop.
	 */
	public void notifyLiveFlagChanged(List<Integer> matchIds){
		if (getBattleInfoModel() != null && adapter != null) {
			int matchId;
			for (int i = 0; i < getBattleInfoModel().getBattleList().size(); i++) {
				for (int j = 0; j < getBattleInfoModel().getBattleList().get(i)
						.size(); j++) {
					matchId = getBattleInfoModel().getBattleList().get(i).get(j)
							.getMatchID();
					// contains compares autoboxed Integers by value, so each row's int ID matches
					// an equal entry in matchIds.
					if (matchIds.contains(matchId)) {
						adapter.setLiveLinkFlag(true, i, j);
						getBattleInfoModel().getBattleList().get(i).get(j)
								.setLiveLinkFlag("1");
					} else {
						adapter.setLiveLinkFlag(false, i, j);
						getBattleInfoModel().getBattleList().get(i).get(j)
								.setLiveLinkFlag("0");
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

}
