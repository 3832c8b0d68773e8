/*
 * Builds DownloadJob instances through overloads that mirror the job's constructors. The four
 * overloads without a parameter map forward their arguments unchanged. The three that take a map
 * first pass it through setUserSessionToParam, which adds the user's session string under the key
 * ct.
 */
package com.qihoo.lotterymate.api;

import android.content.Context;

import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;

import java.util.HashMap;

public class DownLoadJobFactory {
	/**
	 * 不携带用户参数
	 */
	public static DownloadJob creatDownLoadJob(String requestPath, IModel model) {
		return new DownloadJob(requestPath, model);
	}
	/**
	 * 不携带用户参数
	 */
	public static DownloadJob creatDownLoadJob(Context context,
			String requestPath, IModel model) {
		return new DownloadJob(context, requestPath, model);
	}
	/**
	 * 不携带用户参数
	 */
	public static DownloadJob creatDownLoadJob(String requestPath, IModel model,
			DownloadJob.FileInfo file) {
		return new DownloadJob(requestPath, model, file);
	}
	/**
	 * 不携带用户参数
	 */
	public static DownloadJob creatDownLoadJob(Context context, 
			String requestPath, IModel model, DownloadJob.FileInfo file) {
		return new DownloadJob(context, requestPath, model, file);
	}
	/**
	 * 参数中添加用户的tstring
	 */
	public static DownloadJob creatDownLoadJob(String requestPath, IModel model, 
			HashMap<String, String> param) {
		return new DownloadJob(requestPath, model, setUserSessionToParam(param));
	}
	/**
	 * 参数中添加用户的tstring
	 */
	public static DownloadJob creatDownLoadJob(Context context, String requestPath, 
			IModel model, HashMap<String, String> param) {
		return new DownloadJob(context, requestPath, model, 
				setUserSessionToParam(param));
	}
	/**
	 * 参数中添加用户的tstring
	 */
	public static DownloadJob creatDownLoadJob(Context context, String requestPath,
			IModel model, DownloadJob.FileInfo file, HashMap<String, String> param) {
		return new DownloadJob(context, requestPath, model, file,
				setUserSessionToParam(param));
	}
	/**
	 * 把tstring加入到参数中
	 */
	private static HashMap<String, String> setUserSessionToParam(
			HashMap<String, String> param) {
		// A null map is replaced by a new one. Otherwise the caller's own map is changed in place
		// and returned, and any existing ct value is overwritten.
		if (param == null) {
			param = new HashMap<String, String>();
		}
		UserSessionManager.getInstance();
		// The value is read when the job is created, so a job built before login carries whatever
		// session string was current at that moment.
		String t = UserSessionManager.getTString();
		param.put("ct", t);
		return param;
	}
}
