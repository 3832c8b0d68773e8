/*
 * Starts the push message services on every broadcast this receiver gets and logs the action; any
 * exception from the start is logged and swallowed, so it never escapes onReceive.
 */
package com.qihoo.lotterymate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.lottery.pushsdk.api.PushSdkController;
import com.qihoo.lotterymate.server.utils.Log;

public class SysReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Log.d(getClass(), "启动消息服务器连接" + intent.getAction());
			PushSdkController.startMessageServices(context);
		} catch (Exception e) {
			Log.d(getClass(), e);
		}
	}
}
