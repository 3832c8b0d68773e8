package com.qihoo.lottery.pushsdk.api;

import com.qihoo.lottery.pushsdk.message.MessageData;

import java.util.List;

/**
 * Define the callback methods.
 * 
 * Implement this interface and pass it to QHPushClient.asynStartLoop.
 *
 */
public interface QHPushCallback {
	/**
	 * Called once on the loop thread when receiving or acknowledging fails. The loop has ended by
	 * then.
	 */
	public void connectionLost(Throwable cause);
	
	/**
	 * Called on the loop thread with a non-empty list only. The dataack is sent after this
	 * returns.
	 */
	public void messageArrived(String uid, List<MessageData> messageDatasList);
}
