/*
 * Static helpers and shared state for the live score screens. Tab IDs (LIVE_TYPE_*) select a
 * lottery ID, a match-list URL and whether an issue list is needed, and UpdateSource tells callers
 * whether to expand groups or scroll after a refresh. Two pieces of static state persist across
 * calls: a per-match click throttle, and a server time offset that callers refresh through
 * isNeedFetchServerTime and setLocalTimeOffset and read through getCurrentTime. It also posts the
 * user's login state to the score server and decides score images and live status.
 */
package com.qihoo.lotterymate.match;

import android.content.Context;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.MatchState;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.match.adapter.AllBattleListAdapter;
import com.qihoo.lotterymate.match.adapter.BaseBattleListAdapter;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.DownloadJobListener;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.AppUtils;
import com.qihoo.lotterymate.utils.DateUtils;

import java.util.HashMap;

public class GameLiveHelper {

	public final static String ACTION_MATCH_INFO_REFRESH = "com.qihoo.lotteryjczq.MatchInfoRefresh";
	public final static String ACTION_MATCH_TIME_REFRESH = "com.qihoo.lotteryjczq.MatchTimeRefresh";
    public final static String ACTION_MATCH_MARK_STATE_REFRESH = "com.qihoo.lotteryjczq.MatchMarkStateRefresh";
    /**
     * Values for the flag argument of sendUserOnlineState, sent as the st parameter.
     */
    public static final int TYPE_LOGIN_FLAG = 1;
    public static final int TYPE_LOGOUT_FLAG = 2;
    public static int REQUEST_CODE_MATCHDETAILACTIVITY = 1001;
    public static int REQUEST_CODE_PUSHSETTINGACTIVITY = 1002;

	/** 实时比分Type 0:足球所有比赛 1:竞彩足球 2:北京单场 3:传统足球 4.我关注的比赛*/
	public static final int LIVE_TYPE_ALL = 0;
	public static final int LIVE_TYPE_JCZQ = 1;
	public static final int LIVE_TYPE_BJDC = 2;
	public static final int LIVE_TYPE_SFC = 3;
	public static final int LIVE_TYPE_MY_CONCERN = 4;

	/**  实时比分的比赛状态 */
	public static final int MATCH_STATE_ALL = 2; // 全部（2）
	/**
	 * The numbers do not follow declaration order: ALL is 2 while FOCUS is 0.
	 */
	public static final int MATCH_STATE_FOCUS = 0;// 关注（0）
	public static final int MATCH_STATE_FOOTBALL_LOT = 1;// 足彩（1）
	public static final int MATCH_STATE_FOLLOWED = 3;//跟买()

	public enum MatchLiveState {
		ALL, // 全部
		FIGHTING, // 进行中
		NOTSTART, // 未开始
		OVER,// 已完成
		Followed// 跟买
	};

	public enum LiveType {
		// 全部，竞彩足球,北京单场,足彩胜负,我关注的
		ALL, JCZQ, BJDC, ZCSF,Followed
	};
	
	public static boolean isRequestIssueList(int tabID) {
		// True only for the two tabs whose matches are grouped by issue, BJDC (2) and SFC (3).
		return tabID == LIVE_TYPE_BJDC || tabID == LIVE_TYPE_SFC;
	}

	/**
	 * 获取指定玩法的彩种ID
	 */
	public static int getCurrentLotID(int curTabID) {
		// Tabs without a case, ALL and MY_CONCERN included, fall through and return 0.
		int lotID = 0;
		switch (curTabID) {
		case LIVE_TYPE_JCZQ:
			lotID = 130042;
			break;
		case LIVE_TYPE_BJDC:
			lotID = 130041;
			break;
		case LIVE_TYPE_SFC:
			lotID = 130011;
			break;
		default:
			break;
		}
		return lotID;
	}
	
	
	/**
	 * 获取指定玩法下的所有比赛Url
	 */
	public static String getMatchesRequestUrl(int curTabID) {
		// An unknown tab ID leaves url null, so callers must check before requesting.
		String url = null;
		switch (curTabID) {
		case LIVE_TYPE_ALL:
			url = ServerGameLive.QUERY_ALL_AGINST_LIST;
			break;
		case LIVE_TYPE_JCZQ:
			url = ServerGameLive.QUERY_JCZQ_AGINST_LIST;
			break;
		case LIVE_TYPE_BJDC:
			url = ServerGameLive.QUERY_BJDC_AGINST_LIST;
			break;
		case LIVE_TYPE_SFC:
			url = ServerGameLive.QUERY_ZQSF_AGINST_LIST;
			break;
		case LIVE_TYPE_MY_CONCERN:
			url = ServerGameLive.QUERY_DEVICE_FOLLOW_AGINST_LIST;
			break;
		default:
			break;
		}
		return url;
	}

	public static BaseBattleListAdapter getBattleListAdapter(Context context, int curTabID, int curState) {
		BaseBattleListAdapter mAdapter = null;
		// An AllBattleListAdapter built from curState is returned for every tab value.
		mAdapter = new AllBattleListAdapter(context, curState);
		return mAdapter;
	}
	
	/**
	 * Shared throttle state, read and written only by isCanOperatAgain and updateOperationTime.
	 */
	private static int lastMatchID = 0;
	private static long lastOperationTime = 0;
	/**两次点击的间隔时间*/
	private static final long INTERVAL = 1000L;
	/**
	 * 更新最后一次操作时间
	 * */
	public static void updateOperationTime() {
		lastOperationTime = System.currentTimeMillis();
	}
	/**
	 * 当前操作是否允许操作
	 * */
	public static boolean isCanOperatAgain(int matchID) {
		// A different match is accepted at once and restarts the window. Example: match 5 tapped
		// at 0 ms returns true; tapped again at 800 ms, 800 > 1000 fails and it returns false
		// without moving the timestamp; at 1200 ms it returns true.
		if (lastMatchID != matchID) {
			lastMatchID = matchID;
			updateOperationTime();
			return true;
		} else {
			long nowTime = System.currentTimeMillis();
			if (nowTime - lastOperationTime > INTERVAL) {
				updateOperationTime();
				return true;
			}
		}
		return false;
	}

	/**
	 * 自动刷新时间间隔，单位：ms。1min刷新一次
	 * */
	public static final long AUTO_UPDATE_DURATION = 1 * 60 * 1000;
	// 更新时间与刷新方式的关联
	public static enum UpdateSource {
		FIRST,// 第一次进入
		TABSWITCH, // 玩法切换：所有<->竞彩足球<->北京单场<->传统足球
		MATCHSTATESWTICH, // 状态切换：全部<->进行中 <->未开始 <->完成
		AUTOUPDATE, // 时间到了，自动刷新
		PULLTOREFRESH,// 用户下拉刷新
		ISSUESWITCH; // 期次切换：北京单场、传统足球 的期次进行切换

		// 请求完数据后，我关注的是否需要展开所有的group
		public static boolean isNeedExpandGroups(UpdateSource updateSource) {
			// Pull-to-refresh expands groups but does not scroll to the fighting match; AUTOUPDATE
			// and MATCHSTATESWTICH trigger neither.
			return updateSource == FIRST || updateSource == ISSUESWITCH || updateSource == TABSWITCH || updateSource == UpdateSource.PULLTOREFRESH;
		}

		// 请求完数据后，是否需要滚动到第一个进行中的位置
		public static boolean isNeedScrollToFighting(UpdateSource updateSource) {
			return updateSource == FIRST || updateSource == ISSUESWITCH || updateSource == TABSWITCH;
		}
	}

	public static class BaseModel implements IModel,ImodelManualParse {
		/**
		 * Holds the raw response body; no field-level parsing is done.
		 */
		public String jsonResult;
		
		@Override
		public IModel parse(String jsonString) {
			Log.d(getClass(), jsonString);
			// The string is kept as-is, and this same instance is returned rather than a new
			// model.
			jsonResult = jsonString;
			return this;
		}
		
	}

	/**
	 * Offset in ms added to the local clock to get server time, plus the local time it was last
	 * set. An offset of 0 also means it has never been fetched.
	 */
	private static long localTimeOffse = 0;
	private static long GET_SERVER_TIME_NODE = 0;
	public static long INTERVAL_REFRESH_TIME = 5 * 60 * 1000;

	/** 判断更新服务器时间是否合适 */
	public static boolean isNeedFetchServerTime() {
		// Example: offset set at local time T; at T + 4 min this is false, at T + 6 min it is true
		// (6 > 5). An offset of exactly 0 always asks for a fetch.
		return localTimeOffse == 0 || System.currentTimeMillis() - GET_SERVER_TIME_NODE > INTERVAL_REFRESH_TIME;
	}

	/** 更新: 返回修正过的时间 */
	public static long getCurrentTime() {
		// Example: a local clock 10,000 ms behind the server gives an offset of 10,000, so the
		// result is local time plus 10 s.
		return System.currentTimeMillis() + localTimeOffse;
	}

	public static void setLocalTimeOffset(long offset) {
		localTimeOffse = offset;
		// Stamping the set time here restarts the five-minute window checked by
		// isNeedFetchServerTime.
		GET_SERVER_TIME_NODE = System.currentTimeMillis();
	}

	/**
	 * 获取 与服务器时间间隔
	 *
	 */
	public static long getLocalTimeOffset() {
		return localTimeOffse;
	}
	
	/**
	 * 根据分数值获取比分字体资源ID
	 */
	public static int getScoreDrawableResourse(int value, boolean isfinished) {
		// Digits 0-9 map to their own image, and any other value, negative or two-digit, falls
		// back to the 0 image. Finished matches use the black set, others the green one.
		switch (value) {
			case 0:
				return isfinished ? R.drawable.num_0_black : R.drawable.num_0_green;
			case 1:
				return isfinished ? R.drawable.num_1_black : R.drawable.num_1_green;
			case 2:
				return isfinished ? R.drawable.num_2_black : R.drawable.num_2_green;
			case 3:
				return isfinished ? R.drawable.num_3_black : R.drawable.num_3_green;
			case 4:
				return isfinished ? R.drawable.num_4_black : R.drawable.num_4_green;
			case 5:
				return isfinished ? R.drawable.num_5_black : R.drawable.num_5_green;
			case 6:
				return isfinished ? R.drawable.num_6_black : R.drawable.num_6_green;
			case 7:
				return isfinished ? R.drawable.num_7_black : R.drawable.num_7_green;
			case 8:
				return isfinished ? R.drawable.num_8_black : R.drawable.num_8_green;
			case 9:
				return isfinished ? R.drawable.num_9_black : R.drawable.num_9_green;
			default:
				return isfinished ? R.drawable.num_0_black : R.drawable.num_0_green;
		}
	}

	/**
	 * 期次Job 是否在执行中
	 */
	public static boolean isIssueJobRunning(DownloadJob mDownloadJob) {
		if (mDownloadJob != null) {
			String url = mDownloadJob.getRequestPath();
			// A null job, another endpoint or a stopped job gives false; only server-time and
			// issue-list requests count.
			if ((url.equals(ServerGameLive.QUERY_SERVER_TIME) || url.equals(ServerGameLive.QUERY_ISSUE_LIST)) && mDownloadJob.isRunning()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 登录或登出的时候，调用该接口，上传用户设备的登录状态
	 * @param flag （1--登录，2--登出）
	 */
	public static void sendUserOnlineState(int flag){
		// ct carries UserSessionManager.getTString(), st the flag as text, and dno the device ID.
		HashMap<String, String> params = new HashMap<>();
		params.put("ct", UserSessionManager.getTString());
		params.put("st", flag + "");
		params.put("cenc", "nenc");
		params.put("dno", AppUtils.getDeviceID());
		DownloadJob mJob = new DownloadJob(ServerGameLive.SEND_USER_ONLINE_STATE, new BaseModel(), params);
		// The listener only logs the raw response and ignores errors and cancellation, so the
		// caller gets no result.
		mJob.setDownloadJobListener(new DownloadJobListener() {
			@Override
			public void onPrepareParams() {

			}

			@Override
			public void onResponseError() {

			}

			@Override
			public void onCancelProgDlg() {

			}

			@Override
			public void downloadEnded(IModel model) {
				if (model instanceof BaseModel) {
					Log.d(getClass(), ((BaseModel) model).jsonResult);
				}
			}
		});
		mJob.setRefuseIntercept(true);
		mJob.start();
	}

	/**
	 * 判断比赛是否处于直播时间
	 */
	public static boolean isLiveTime(int state, String beginTime) {
		// Live time must have started. After that, a fighting match counts as live even past the
		// live end, and any other match counts only until that end.
		if (DateUtils.isLiveTimeStart(beginTime) && (MatchState.isFighting(state) || !DateUtils.isLiveTimeEnd(beginTime))) {
			return true;
		}
		return false;
	}




}
