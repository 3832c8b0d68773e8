/*
 * Fetches the user's team information and passes the result to listeners. The single instance
 * registers itself on the default EventBus. Change events and login each start a request through
 * getUserTeamInfo, and the download job reports back here. A UserInfoInTeam result saves the team
 * id in the session, then reaches the change listener and every callback; errors reach only the
 * callbacks.
 */
package com.qihoo.lotterymate.utils;

import android.text.TextUtils;

import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.model.UserInfoInTeam;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownLoadJobInterceptableListener;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import de.greenrobot.event.EventBus;

public class MemberInfoTools implements DownLoadJobInterceptableListener {
	private static MemberInfoTools instance;
	private OnMemberInfoChageListener mOnMemberInfoChageListener;
	private DownloadJob mJob;
	/**
	 * Set by the team-info, user-info and login events and handed on as isUpdateDb. It resets only
	 * after a UserInfoInTeam result, so an error leaves it set for the next request.
	 */
	private boolean isUpdate = false;
	/**
	 * A set, so adding the same callback twice keeps a single entry; the order of notification is
	 * not defined.
	 */
	private HashSet<OnRequestCallBack> mRequestCallBacks = new HashSet<OnRequestCallBack>();

	private MemberInfoTools() {
		EventBus.getDefault().register(this);
	}

	public static MemberInfoTools getInstance() {
		// Checks once outside the lock and again inside it, so racing first calls build only one
		// instance.
		if (instance == null) {
			synchronized (MemberInfoTools.class) {
				if (instance == null) {
					instance = new MemberInfoTools();
				}
			}
		}
		return instance;
	}

	/**
	 * Holds a single listener; each call replaces the previous one, and null turns notification
	 * off.
	 */
	public void setOnMemberInfoChageListener(OnMemberInfoChageListener onMemberInfoChageListener) {
		this.mOnMemberInfoChageListener = onMemberInfoChageListener;
	}

	public void addOnRequestCallBack(OnRequestCallBack onRequestCallBack) {
		this.mRequestCallBacks.add(onRequestCallBack);
	}

	public void removeOnRequestCallBack(OnRequestCallBack onRequestCallBack) {
		this.mRequestCallBacks.remove(onRequestCallBack);
	}

	/**
	 * Any job still held is cancelled and dropped before a new one starts.
	 */
	public void getUserTeamInfo() {
		if (mJob != null) {
			mJob.cancel();
			mJob = null;
		}

		HashMap<String, String> params = new HashMap<>();
		mJob = new DownloadJob(null, ServerUri.URL_USER_TEAM_INFO, new UserInfoInTeam(), ParamsTools.dealParamsTools(params));
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	@Override
	public void onIntercept() {
	}

	@Override
	public void onConnectedError(int nRespCode) {
		Iterator<OnRequestCallBack> iterator = this.mRequestCallBacks.iterator();
		while (iterator.hasNext()) {
			OnRequestCallBack next = iterator.next();
			next.onError();
		}
	}

	@Override
	public void onCancelProgDlg() {
	}

	@Override
	public void downloadEnded(final IModel response) {
		// Responses of any other model type are ignored.
		if (response instanceof UserInfoInTeam) {
			UserInfoInTeam result = (UserInfoInTeam) response;
			String teamId = result.getTeamId();
			// A null or empty team id is saved as "".
			UserSessionManager.getInstance().saveTeamId(TextUtils.isEmpty(teamId) ? "" : teamId);
			if (this.mOnMemberInfoChageListener != null) {
				this.mOnMemberInfoChageListener.onChange(result, isUpdate);
			}
			Iterator<OnRequestCallBack> iterator = this.mRequestCallBacks.iterator();
			while (iterator.hasNext()) {
				OnRequestCallBack next = iterator.next();
				next.onSuccess(result, isUpdate);
			}
			if (isUpdate) {
				isUpdate = false;
			}
		}
	}

	@Override
	public void onPrepareParams() {

	}

	@Override
	public void onResponseError() {
		Iterator<OnRequestCallBack> iterator = this.mRequestCallBacks.iterator();
		while (iterator.hasNext()) {
			OnRequestCallBack next = iterator.next();
			next.onError();
		}
	}

	public void onEventMainThread(TeamManageEvents.ChangeTeamInfoEvent event) {
		this.isUpdate = true;
		this.getUserTeamInfo();
	}

	public void onEventMainThread(TeamManageEvents.ChangeUserInfoEvent event) {
		this.isUpdate = true;
		this.getUserTeamInfo();
	}

	/**
	 * Refetches without setting isUpdate, but a flag still pending from an earlier event is still
	 * passed on.
	 */
	public void onEventMainThread(TeamManageEvents.FootballTeamStatusChangeEvent event) {
		this.getUserTeamInfo();
	}

	public void onEventMainThread(MyEvent.LoginEvent event) {
		this.isUpdate = true;
		this.getUserTeamInfo();
	}

	public interface OnMemberInfoChageListener {
		void onChange(UserInfoInTeam info, boolean isUpdateDb);
	}

	public interface OnRequestCallBack {
		void onSuccess(UserInfoInTeam info, boolean isUpdateDb);

		void onError();
	}
}
