/*
 * Reacts to connectivity broadcasts by starting the push SDK whenever mobile data or Wi-Fi reports
 * CONNECTED. Each such broadcast repeats the full setup: it configures the shared
 * PushSdkController, registers a provider for each push type that has one, then starts the message
 * services.
 */
package com.qihoo.lotterymate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.lottery.pushsdk.api.ProviderManager;
import com.qihoo.lottery.pushsdk.api.PushSdkController;
import com.qihoo.lottery.pushsdk.notify.MessageProvider;
import com.qihoo.lotterymate.api.DebugSwitch;
import com.qihoo.lotterymate.push.PushSettings;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.AppUtils;

public class NetWorkStateChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm == null) {
			Log.d(getClass(), "无网络");
			return;
		}

		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Either network being connected is enough; when neither is, the receiver only logs.
		if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
				|| (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
			Log.d(getClass(), "网络状态變更!!!!!!!!!!!!!!!!!!!!");
			initPushSDK(context);
			return;
		}
		Log.d(getClass(), "网络断开");
	}

	/*************************************************************************
	 * PushSDK初始化
	 **********************************************************************/
	private void initPushSDK(Context sContext) {
		PushSdkController controler = PushSdkController.getInstance().setContext(sContext);
		if (DebugSwitch.IS_DEBUG) {
		}
		controler.setDebugState(false)
				.setUniqueNumber(AppUtils.getDeviceID())
				.setProductName("cpqb")
				.setDebugProductName("cpqb");

		// Every type listed in PUSH_TYPES is offered to the provider registry on each connect, so
		// repeated broadcasts register the same types again.
		int[] typeStatus = PushSettings.PUSH_TYPES;
		for (int i = 0; i < typeStatus.length; i++) {
			// Types with no provider are skipped rather than registered with null.
			MessageProvider provider = PushSettings.getProvider(typeStatus[i]);
			if (provider != null) {
				ProviderManager.getInstance().registerProvider(typeStatus[i],
						provider);
			}
		}
		// Services start only after the loop has finished registering every provider.
		PushSdkController.startMessageServices(sContext);
	}
}
