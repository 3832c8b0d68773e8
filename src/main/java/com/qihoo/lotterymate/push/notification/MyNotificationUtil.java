/*
 * Builds and posts app notifications for push messages. sendNormalMessageNotification picks a
 * notification id and asks createNormalPendingIntent for the tap action. It builds the
 * Notification through createNormalNotification, which adds a delete action from
 * createDeleteIntent and drops sound and vibration in quiet hours via getNotificationDefaults and
 * isInQuietTime. It then posts the notification with NotificationManager. The same id serves as
 * the notify id and as the request code of both pending intents, so each notification keeps its
 * own intent extras.
 */
package com.qihoo.lotterymate.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.match.GameLiveHelper;
import com.qihoo.lotterymate.push.LiveSharedPrefrence;
import com.qihoo.lotterymate.push.PushSettings;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.NumberFormatUtil;

import java.util.Calendar;
import java.util.Random;

public class MyNotificationUtil {

	/**
	 * Quiet hours span midnight, from 23:00 inclusive until 08:00 exclusive, as tested in
	 * isInQuietTime.
	 */
	public static final int QUIET_TIME_START = 23;
	public static final int QUIET_TIME_END = 8;

	public static void sendNormalMessageNotification(Context context, String messageId, int messageType, int childType, String notificationID, String title, String msgContent, long showTime, Intent intent) {
		// Only context, content and intent are required; the title may be null or empty, and
		// invalid input is logged and dropped without posting anything.
		if (context == null || TextUtils.isEmpty(msgContent) || intent == null) {
			Log.e("send notification error2 , illegal argument!");
			return;
		}

		int id;
		// Without a server id, a random int seeded from the clock is used, so such posts usually
		// get distinct ids. With a server id, the string is parsed, so a later message with the
		// same id replaces the earlier notification.
		if (TextUtils.isEmpty(notificationID)) {
			Random rand = new Random();
			rand.setSeed(System.currentTimeMillis());
			id = rand.nextInt();
		} else {
			id = NumberFormatUtil.ParseIntegerDefaultZero(notificationID);
		}

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent pendingIntent = createNormalPendingIntent(context, id, messageId, messageType, childType, intent);
		Notification n = createNormalNotification(context, id, messageType, childType, title, msgContent, showTime, pendingIntent);

		manager.notify(id, n);
	}

	/**
	 * Shorthand for child type 0 with the current time as the show time.
	 */
	public static void sendNormalMessageNotification(Context context, String messageId, int messageType, String notificationID, String title, String msgContent, Intent intent) {
		sendNormalMessageNotification(context, messageId, messageType, 0, notificationID, title, msgContent, System.currentTimeMillis(), intent);
	}

	/**
	 * For the six listed types, the tap fires a broadcast with the click action that carries the
	 * real intent, message id and types as extras. Every other type opens realIntent directly as
	 * an activity.
	 */
	public static PendingIntent createNormalPendingIntent(Context context, int httpMessageID, String messageId, int messageType, int childType, Intent realIntent) {
		PendingIntent pendingIntent = null;

		switch (messageType) {
		case PushSettings.PUSH_TYPE_LIVE:
		case PushSettings.PUSH_TYPE_ACTIVITY:
		case PushSettings.PUSH_TYPE_SOCIAL:
		case PushSettings.PUSH_TYPE_INFORMATION:
		case PushSettings.PUSH_TYPE_TEAM_MSG:
		case PushSettings.PUSH_TYPE_PRIVATE_CHAT:
			Intent intent = getNotificationBroadcastIntent("com.qihoo.lotterymate.notification.Click", realIntent, messageId, messageType, childType);
			// Limiting the broadcast to this package keeps it from reaching receivers in other
			// apps.
			intent.setPackage(context.getPackageName());
			// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
			// request code, so httpMessageID is what keeps separate notifications from sharing one
			// intent.
			pendingIntent = PendingIntent.getBroadcast(context, httpMessageID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			break;
		default:
			pendingIntent = PendingIntent.getActivity(context, httpMessageID, realIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			break;
		}

		return pendingIntent;
	}

	public static Notification createNormalNotification(Context context, int httpMessageID, int messageType, int childType, String title, String content, long when, PendingIntent pendingIntent) {
		int defaults = getNotificationDefaults(messageType);
		// A show time of zero or less falls back to now.
		if (when <= 0) {
			when = System.currentTimeMillis();
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(content).setSmallIcon(R.drawable.app_logo)
				.setContentIntent(pendingIntent).setDefaults(defaults).setWhen(when).setTicker(content);

		PendingIntent deleteIntent = createDeleteIntent(context, httpMessageID, messageType, childType);
		// Only the social, team and private chat types get a delete action; for other types
		// createDeleteIntent returns null and none is set.
		if (deleteIntent != null) {
			builder.setDeleteIntent(deleteIntent);
		}

		Notification n = builder.build();
		// Tapping the notification removes it.
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		return n;
	}

	/**
	 * Starts from DEFAULT_ALL and, for live, social, information and team messages only, clears
	 * the sound and vibrate bits when quiet mode is on and the hour is quiet. The other defaults,
	 * such as lights, stay. Activity and private chat types always keep all defaults.
	 */
	private static int getNotificationDefaults(int messageType) {
		int defaultType = Notification.DEFAULT_ALL;
		switch (messageType) {
		case PushSettings.PUSH_TYPE_LIVE:
		case PushSettings.PUSH_TYPE_SOCIAL:
		case PushSettings.PUSH_TYPE_INFORMATION:
		case PushSettings.PUSH_TYPE_TEAM_MSG:
			// no sound or vibration during quiet hours when quiet mode is on
			if (LiveSharedPrefrence.isQuietMode() && isInQuietTime()) {
				defaultType &= (~Notification.DEFAULT_SOUND);
				defaultType &= (~Notification.DEFAULT_VIBRATE);
			}
			break;

		}
		return defaultType;
	}

	public static PendingIntent createDeleteIntent(Context context, int httpMessageID, int messageType, int childType) {
		PendingIntent pIntent = null;
		switch (messageType) {
		case PushSettings.PUSH_TYPE_SOCIAL:
		case PushSettings.PUSH_TYPE_TEAM_MSG:
		case PushSettings.PUSH_TYPE_PRIVATE_CHAT:
			// The delete broadcast carries no real intent and no message id, only the two types,
			// so a receiver can tell only which kind of notification was dismissed.
			Intent deleteIntent = getNotificationBroadcastIntent("com.qihoo.lotterymate.notification.delete", null, null, messageType, childType);
			deleteIntent.setPackage(context.getPackageName());
			pIntent = PendingIntent.getBroadcast(context, httpMessageID, deleteIntent, PendingIntent.FLAG_IMMUTABLE);
			break;
		}
		return pIntent;
	}


    /**
     * Wraps the real intent and message identifiers as extras under fixed keys (realIntent,
     * messageID, messageType, childType); any receiver must read these same names.
     */
    public static Intent getNotificationBroadcastIntent(String action, Intent realIntent, String messageId, int messageType, int childType) {
        Intent intent = new Intent(action);
        intent.putExtra("realIntent", realIntent);
        intent.putExtra("messageID", messageId);
        intent.putExtra("messageType", messageType);
        intent.putExtra("childType", childType);
        return intent;
    }

	/**
	 * Reads the hour of day, in the default time zone, from GameLiveHelper's current time; hours
	 * 23 and 7 count as quiet, while 8 and 22 do not.
	 */
	public static boolean isInQuietTime() {
		Calendar thisDay = Calendar.getInstance();
		thisDay.setTimeInMillis(GameLiveHelper.getCurrentTime());
		int hour = thisDay.get(Calendar.HOUR_OF_DAY);
		return hour < QUIET_TIME_END || hour >= QUIET_TIME_START;
	}

}
