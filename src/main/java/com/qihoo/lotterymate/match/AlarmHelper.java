/*
 * Keeps one process-wide repeating alarm and one receiver on the application context.
 * setMatchRefreshAlarm registers the receiver once and schedules the alarm again, and
 * cancleMatchRefreshAlarm stops both. Set and cancel must use the same action string, because the
 * alarm's PendingIntent is rebuilt from it when cancelling.
 */
package com.qihoo.lotterymate.match;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.qihoo.lotterymate.api.MyEvent;

import de.greenrobot.event.EventBus;

/**
 * 比赛时间刷新闹钟：每分钟广播一次，收到后发出HasRefresMatchTimeEvent，让列表刷新比赛进行时间。
 * 同一接收器也收推送的比赛信息刷新广播（RefreshMessage），发出HasRefreshNotifyComeEvent，让列表取即时变化
 */
public class AlarmHelper {

	/** 刷新间隔：一分钟 */
	private static final long INTERVAL = 60 * 1000L;

	private static AlarmHelper instance;

	/**
	 * Null means unregistered. This lets set and cancel run in any order without registering twice
	 * or unregistering a receiver that is not there.
	 */
	private BroadcastReceiver receiver;

	public static synchronized AlarmHelper getInstance() {
		if (instance == null) {
			instance = new AlarmHelper();
		}
		return instance;
	}

	public synchronized void setMatchRefreshAlarm(Context context, String action) {
		Context app = context.getApplicationContext();
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					EventBus.getDefault().post(GameLiveHelper.ACTION_MATCH_INFO_REFRESH.equals(intent.getAction())
							? new MyEvent.HasRefreshNotifyComeEvent() : new MyEvent.HasRefresMatchTimeEvent());
				}
			};
			// The filter takes the action of the call that first creates the receiver. A later
			// call with another action schedules its alarm, but the live receiver does not listen
			// for that action.
			IntentFilter filter = new IntentFilter(action);
			filter.addAction(GameLiveHelper.ACTION_MATCH_INFO_REFRESH);
			// On TIRAMISU and later the receiver is registered as not exported, so broadcasts from
			// this app, like the package-targeted alarm intent, still reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				app.registerReceiver(receiver, filter);
			}
		}
		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device. The first tick comes one INTERVAL from now,
		// then one every minute, and calling again replaces the alarm because the PendingIntent
		// matches.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + INTERVAL,
				INTERVAL, getAlarmIntent(app, action));
	}

	public synchronized void cancleMatchRefreshAlarm(Context context, String action) {
		Context app = context.getApplicationContext();
		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(getAlarmIntent(app, action));
		if (receiver != null) {
			// Unregistering also stops pushed match-info broadcasts from reaching EventBus.
			app.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * The same action, package and request code 0 give an equal PendingIntent each time, which
	 * lets setRepeating replace and cancel find the earlier alarm. FLAG_IMMUTABLE is added from M
	 * on.
	 */
	private PendingIntent getAlarmIntent(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		return PendingIntent.getBroadcast(context, 0, intent, flags);
	}
}
