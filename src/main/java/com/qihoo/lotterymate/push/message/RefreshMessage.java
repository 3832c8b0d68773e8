/*
 * Broadcasts a match-info refresh carrying lotId under LOT_ID instead of showing any notification.
 */
package com.qihoo.lotterymate.push.message;

import android.content.Context;
import android.content.Intent;

import com.qihoo.lottery.pushsdk.notify.NotificationMessage;
import com.qihoo.lotterymate.server.utils.Log;

public class RefreshMessage extends NotificationMessage {

	// 发送广播更新赛事
    public static final String LOT_ID = "lot_id";

	private int lotId;
	
	public RefreshMessage(String messageId) {
		super(messageId);
	}

	public void setLotId(int lotId) {
		this.lotId = lotId;
	}

	@Override
	public void handleMessage(Context context) {
		// Sent with no target package, so any receiver registered for this action gets it. lotId
		// is 0 unless setLotId ran.
		Intent intent = new Intent("com.qihoo.lotteryjczq.MatchInfoRefresh");
		intent.putExtra(LOT_ID, lotId);
		context.sendBroadcast(intent);
		Log.d("s发送更新的广播");
	}

	@Override
	public String toString() {
		return "RefreshMessage [lotId=" + lotId + "]";
	}
	
	

}
