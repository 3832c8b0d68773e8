/*
 * Holds process-wide state for the networking layer: a static Context and a lazily created
 * singleton carrying listeners, cookie, a URL buffer, a debug flag, a log path and a custom
 * progress dialog class. DownloadJob reads the dialog class and the session listener when it
 * starts. DownloadTask reads the download-end listener, passes the static Context to HttpUtil for
 * POST requests, and forwards Set-Cookie headers through notifyResponseHeaderUpdate.
 */
package com.qihoo.lotterymate.server;

import android.app.Dialog;
import android.content.Context;

import com.qihoo.lotterymate.server.job.AppDownloadEndListener;
import com.qihoo.lotterymate.server.job.SessionWorkListener;
import com.qihoo.lotterymate.server.utils.Log;

import org.apache.http.Header;

public class ServerApplication {
	private static ServerApplication instance = null;
	private static Context sContext;
	private Class<? extends Dialog> jobProgressDialog;
	private SessionWorkListener sessionWorkListener = null; // 网络请求监听
	private String urlBuf;
	private boolean isDebug;// 是否debug模式
	private String cookie;
	private boolean hasCookie;
	private String logPath = "";
	private AppDownloadEndListener appDownloadEndListener = null;
	public ServerApplication() {
	}

	public static Context getContext() {
		return sContext;
	}

	public final static void setContext(Context context) {
		Log.d(ServerApplication.class, "setContext(Context context)");
		sContext = context;
	}

	/**
	 * Creates the single instance on the first call, and the static field keeps it alive
	 * afterwards.
	 */
	public static ServerApplication getInstance() {
		if (instance == null) {
			instance = new ServerApplication();
		}
		return instance;
	}

	/**
	 * A null argument is ignored, so a listener once set can be replaced but not cleared.
	 */
	public void setSessionWorkListener(SessionWorkListener sessionWorkListener) {
		if (sessionWorkListener != null) {
			this.sessionWorkListener = sessionWorkListener;
		}

	}

	public SessionWorkListener getSessionWorkListener() {
		return sessionWorkListener != null ? sessionWorkListener : null;
	}
	/**
	 * Same null rule as the session listener. DownloadTask consults this listener on every
	 * non-empty response unless the job refuses interception.
	 */
	public void setAppDownloadEndListener(AppDownloadEndListener sessionWorkListener) {
		if (sessionWorkListener != null) {
			this.appDownloadEndListener = sessionWorkListener;
		}
	}
	
	public AppDownloadEndListener getAppDownloadEndListener() {
		return appDownloadEndListener != null ? appDownloadEndListener : null;
	}
	/**
	 * DownloadTask.getPostData calls this with the Set-Cookie headers of each POST response.
	 * Nothing happens while no session listener is set.
	 */
	public void notifyResponseHeaderUpdate(Header[] headers) {
		if (sessionWorkListener != null) {
			sessionWorkListener.onResponseHeaderUpdate(headers);
		}
	}

	public String getUrlBuf() {
		return urlBuf;
	}

	public void setUrlBuf(String urlBuf) {
		this.urlBuf = urlBuf;
	}

	public void updateCookie(String cookie) {
		this.cookie = cookie;
	}

	public String getCookie() {
		return this.cookie;
	}

	/**
	 * This flag is set only through setHasCookie; updateCookie does not change it.
	 */
	public boolean hasCookie() {
		return this.hasCookie;
	}

	public void setHasCookie(boolean hasCookie) {
		this.hasCookie = hasCookie;
	}

	public String getLogPath() {
		return logPath;
	}

    public void setLogPath(String logPath) {
		this.logPath = logPath;
	}
	
    public Class<? extends Dialog> getJobProgressDialog() {
        return jobProgressDialog;
    }
    
    /**
     * The class needs a public constructor taking a Context, because DownloadJob.showPrgDlg
     * creates it by reflection. Leaving it null makes jobs use a plain ProgressDialog.
     */
    public void setJobProgressDialog(Class<? extends Dialog> jobProgressDialog) {
        this.jobProgressDialog = jobProgressDialog;
    }
    public boolean isDebug() {
        return isDebug;
    }
    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }
    
}
