/*
 * Watches incoming SMS broadcasts and copies a digit code from a message that contains a keyword
 * into a bound EditText. The static helpers register and unregister an instance on an Activity at
 * the highest priority. The setInfo overloads bind the target field, the keyword and the code
 * length, and onReceive reads all three on each broadcast.
 */
package com.qihoo.lotterymate.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.widget.EditText;

import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.StringUtil;

public class MSGReceiver extends BroadcastReceiver {
	public final static String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	/**
	 * Stays null when built by the no-argument constructor or by registerMSGReceiver; onReceive
	 * then still looks for a code but writes it nowhere.
	 */
	private EditText mEdtValidateNo;
	private String keyword = "360";
	private int len = 6;

	public MSGReceiver() {
		super();
	}

	public MSGReceiver(EditText validNo) {
		mEdtValidateNo = validNo;
	}

	public MSGReceiver(EditText validNo, String keyword) {
		mEdtValidateNo = validNo;
		this.keyword = keyword;
	}

	public MSGReceiver(EditText validNo, String keyword, int len) {
		mEdtValidateNo = validNo;
		this.keyword = keyword;
		this.len = len;
	}

	/** 注册MSGReceiver广播接收器 */
	public static MSGReceiver registerMSGReceiver(Activity activity) {
		// The receiver is created unbound, so a setInfo call must follow before the SMS arrives.
		MSGReceiver msgReceiver = new MSGReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SMS_RECEIVED_ACTION);
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		activity.registerReceiver(msgReceiver, filter);
		return msgReceiver;
	}

	/** 注销MSGReceiver广播接收器 */
	public static void unRegisterMSGReceiver(Activity activity,
			MSGReceiver messageReceiver) {
		if (messageReceiver != null) {
			// A null receiver is skipped, so this can be called even when registration never
			// happened.
			activity.unregisterReceiver(messageReceiver);
		}
	}

	public void setInfo(EditText dit) {
		mEdtValidateNo = dit;
	}

	public void setInfo(EditText dit, String key) {
		mEdtValidateNo = dit;
		keyword = key;
	}

	public void setInfo(EditText dit, String key, int len) {
		mEdtValidateNo = dit;
		keyword = key;
		this.len = len;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		if (intent.getAction() == null) {
			return;
		}
		String action = intent.getAction();
		Log.d(getClass(), "SMS Receive");
		if (SMS_RECEIVED_ACTION.equals(action)) {
			Object[] pdus = null;
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// "pdus" holds one raw byte-array PDU per message part.
				pdus = (Object[]) bundle.get("pdus");
				if (pdus == null) {
					return;
				}
				for (Object pdu : pdus) {
					SmsMessage sms = null;
					try {
						sms = SmsMessage.createFromPdu((byte[]) pdu);
					} catch (Exception e) {
						Log.d(getClass(), e);
					}
					if (sms == null) {
						// A PDU that cannot be parsed ends handling of this broadcast, including
						// any PDUs after it.
						return;
					}
					String content = sms.getMessageBody();
					String msgAddress = sms.getOriginatingAddress();
					Log.d(getClass(), "SMS_sender:" + msgAddress);
					// An empty keyword matches nothing, so every message is skipped in that case.
					if (content == null || TextUtils.isEmpty(keyword)
							|| !content.contains(keyword)) {
						Log.d(getClass(), "not our message.");
						continue;
					}
					// len is passed through as the number of digits to look for in the message
					// body.
					String condition_code = StringUtil.findDigitalInString(
							content, len);
					if (mEdtValidateNo != null && condition_code != null) {
						mEdtValidateNo.setText(condition_code);
					}
					// Only the first message with the keyword is handled, even when no code was
					// found; later PDUs in the same broadcast are ignored.
					return;
				}
			}
		}
	}
}
