package com.qihoo.lotterymate.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.push.message.SocialGroupMessage;

import de.greenrobot.event.EventBus;

public class SocialEventCheckReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.qihoo.lotterymate.social.push.Check";

	public static final String SOCIAL_EVENT = "social_event";
	public static final String REAL_INTENT = "realIntent";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Codes 1, 2 and 3 reset the support, reply and at counters. A missing extra reads as 0,
		// which resets nothing but is still posted below.
		int event = intent.getIntExtra(SOCIAL_EVENT, 0);
		switch (event) {
		case 1:
			SocialGroupMessage.supportMsgCount = 0;
			break;
		case 2:
			SocialGroupMessage.replyMsgCount = 0;
			break;
		case 3:
			SocialGroupMessage.atMsgCount = 0;
			break;
		}
		EventBus.getDefault()
				.post(new MyEvent.ClearRedIndicatorEvent(event));
		Intent realIntent = intent.getParcelableExtra(REAL_INTENT);
		if (realIntent == null) {
			return;
		}
		// The wrapped intent is launched only if it resolves to an activity in this app's own
		// package.
		ComponentName component = realIntent.resolveActivity(context
				.getPackageManager());
		if (component == null
				|| !context.getPackageName().equals(component.getPackageName())) {
			return;
		}
		realIntent.setComponent(component);
		// Clearing the grant flags keeps the relaunched intent from passing URI read or write
		// access.
		realIntent.setFlags(realIntent.getFlags()
				& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
		context.startActivity(realIntent);
	}
}
