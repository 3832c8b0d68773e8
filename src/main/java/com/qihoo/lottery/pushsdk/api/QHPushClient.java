/*
 * Wraps a MiopClient bound to one user id. It connects that client, reads messages on a background
 * thread, passes each non-empty batch to a QHPushCallback, and sends an ack after every receive.
 * Call connect first, then asynStartLoop, then stopPushService to end the loop. mRunTimes is a
 * generation counter shared with the loop thread: stopping increments it, and the loop exits once
 * its captured value no longer matches.
 */
package com.qihoo.lottery.pushsdk.api;

import com.qihoo.lottery.pushsdk.message.Message;
import com.qihoo.lottery.pushsdk.message.MessageData;
import com.qihoo.lotterymate.server.utils.Log;

import java.io.IOException;
import java.util.List;

/**
 * 推送客户端，该客户端每次只能绑定一个用户
 * 
 * 使用流程：
 * 
 * 初始化：
 * 
 * 1. 初始化client
 * 
 * (mPushClient = new QHPushClient("1234123"))
 * 
 * 服务循环：
 * 
 * 1. 连接服务器
 * 
 * (mPushClient.connect())
 * 
 * 2. 接收数据
 * 
 * (mPushClient.asynStartLoop(new DataReciever))
 * 
 * 3. 结束
 * 
 * 
 */
public class QHPushClient implements QHPushCallback {

	private MiopClient mMiopClient;

	private String mUserId;

	private Boolean mIsWorking;

	private Integer mRunTimes;

	private Integer mKeepaliveTimeout;

	private boolean debug = false;

	/**
	 * 消息循环线程
	 */
	private Thread mMessageLoopThread;

	/**
	 * 构造方法属于辅助内容，非核心部分
	 * 
	 * @param userId
	 */
	public QHPushClient(String userId) {

		// Delegates with a keepalive timeout of 300 and a protocol version of 3, both passed on to
		// MiopClient.
		this(userId, 300, 3);
		Log.d(getClass(), userId);
	}

	/**
	 * 
	 * @param userId
	 * @param keepaliveTimeout
	 */
	public QHPushClient(String userId, int keepaliveTimeout) {

		mUserId = userId;
		mIsWorking = false;
		mRunTimes = 0;
		mKeepaliveTimeout = keepaliveTimeout;

		// The product name is read from QHPushUri only once, here, so PushSdkController and its
		// debug flag must be configured before the client is constructed.
		mMiopClient = new MiopClient(mUserId, mKeepaliveTimeout,
				QHPushUri.getProductName());

	}

	/**
	 * 
	 * @param userId
	 * @param keepaliveTimeout
	 * @param version
	 */
	public QHPushClient(String userId, int keepaliveTimeout, int version) {

		this(userId, keepaliveTimeout);
		mMiopClient.setMiopVersion((short) version);

	}

	/**
	 * 最核心第一步，连接服务器，进入服务循环
	 * 
	 * @throws Exception
	 */
	public void connect() throws Exception {

		// The client is marked working before the attempt and reset if it fails. After a failed
		// connect, isWorking reports false and sendAckMessage sends nothing, and the caught
		// exception is rethrown to the caller.
		mIsWorking = true;

		try {
			Log.wPushInfo("Try to connect service");
			mMiopClient.connect();
		} catch (Exception e) {
			mIsWorking = false;

			Log.d(getClass(), "connected failed!");
			Log.wPushInfo("Connecte failed!");
			
			throw e;
		}
		Log.d(getClass(), "connect successfully!");
		Log.wPushInfo("Connecte successfully!");
	}

	/**
	 * 最核心第二步，回复服务器dataack
	 * 
	 * @throws IOException
	 */
	public void sendAckMessage() throws IOException {
		// Sends nothing once connect has failed, stopPushService has run, or the loop has ended on
		// an exception.
		if (mIsWorking) {
			mMiopClient.sendAckMessage();
		}
	}

	private String[] debug_live_message = new String[] {
			"{\"type\":\"3\", \"data\":{\"mid\":\"940548\", \"hn\"=\"意大利\", \"an\"=\"哥斯达黎加\", \"hid\"=\"771\", \"aid\"=\"914\", \"hg\"=\"1\", \"ag\"=\"2\", \"msg\"=\"进球\", \"type\"=\"6\" }}",
			"{\"type\":\"3\", \"data\":{\"mid\":\"940553\", \"hn\"=\"瑞士\", \"an\"=\"法国\", \"hid\"=\"648\", \"aid\"=\"649\", \"hg\"=\"1\", \"ag\"=\"2\", \"msg\"=\"开赛\", \"type\"=\"6\" }}",
			"{\"type\":\"3\", \"data\":{\"mid\":\"940553\", \"hn\"=\"瑞士\", \"an\"=\"法国\", \"hid\"=\"648\", \"aid\"=\"649\", \"hg\"=\"1\", \"ag\"=\"2\", \"msg\"=\"进球\", \"type\"=\"5\" }}",
			"{\"type\":\"3\", \"data\":{\"mid\":\"940554\", \"hn\"=\"洪都拉斯\", \"an\"=\"厄瓜多尔\", \"hid\"=\"794\", \"aid\"=\"779\", \"hg\"=\"1\", \"ag\"=\"0\", \"msg\"=\"比赛结束\", \"type\"=\"7\" }}", };

	private String debug_msg = "{ \"type\": \"1\", \"data\": { \"220051\": { \"title\": \"双色球2013138开奖号码\", \"issue\": \"2013138\",\"balls\": \"01 02 03 04 05 06+07\" } }\t}";
	private String debug_dlt_msg = "{ \"type\": \"1\", \"data\": { \"120029\": { \"title\": \"大乐透2013094期开奖号码\", \"issue\": \"2013094\",\"balls\": \"01 02 03 04 10+01 02\" } }\t}";
	private String debug_static_push_msg = "{ \"type\": \"2\",\"msgid\": \"11111\", \"data\": { \"versions\": \"42,43,44,45,46,47,48,49,50\", \"channels\": \"tg_100001\", \"notify_title\": \"中奖消息\", \"notify_content\": \"中五百万大奖了\",\"title\": \"中奖消息\",\"url\": \"http://lottery.example\",\"btn_text\": \"马上投注双色球\",\"activity_name\": \"com.qihoo.lotteryjc.activity.lotday.RechargeActActivity\",\"code\": \"1\"  }\t}";

	// new Message Loop Thread
	/**
	 * 初始化消息循环线程并启动
	 * <p>
	 * 每次循环接收消息、回调并回复dataack；stopPushService后循环结束
	 */
	public void asynStartLoop(final QHPushCallback mPushCallback) {
		mMessageLoopThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Takes local copies of the generation and the client. After stopPushService
				// increments mRunTimes and sets the field to null, this thread keeps using its own
				// client until the pending receive returns and the loop check fails.
				int currentRunTime = mRunTimes;
				final MiopClient client = mMiopClient;

				try {
					while (currentRunTime == mRunTimes) {
						Message message = client.receiveMessage();
						List<MessageData> messageDataList = message
								.getMessageDatas();

						// When the debug field is set, the received batch is discarded and
						// replaced by one canned entry chosen by the current time modulo the array
						// length; for example, 1006 ms with four entries picks index 2.
						if (debug) {
							messageDataList.clear();
							MessageData msg = new MessageData(System
									.currentTimeMillis(),
									debug_live_message[(int) (System
											.currentTimeMillis() % debug_live_message.length)]
											.getBytes());
							Log
									.d(this.getClass(), "fake message generate:"
											+ msg.toString());
							messageDataList.add(msg);
						}

						// whether received
						boolean isEmpty = messageDataList.isEmpty();

						Log.d(QHPushClient.class, "message isEmpty:" + isEmpty);

						// send dataack
						if (isEmpty) {
							// An empty batch is acked without calling the callback.
							client.sendAckMessage();
							continue;
						}

						mPushCallback.messageArrived(mUserId, messageDataList);
						
						client.sendAckMessage();
					}
				} catch (Exception e) {
					// Any exception from receiving, the callback or the ack ends the loop
					// permanently. The client is then marked not working and the exception is
					// passed to connectionLost.
					mIsWorking = false;
					mPushCallback.connectionLost(e);
				}
			}
		});
		mMessageLoopThread.start();
	}

	/**
	 * 停止服务
	 */
	public void stopPushService() {
		// Incrementing the generation makes the loop thread exit at its next check. Setting the
		// field to null does not disturb a loop that is already running, because that loop holds
		// its own reference.
		mRunTimes++;
		mIsWorking = false;
		mMiopClient = null;
		Log.wPushInfo("Stop push service");
	}

	public Boolean isWorking() {
		return mIsWorking;
	}

	@Override
	public void connectionLost(Throwable cause) {

		// Exceptions raised while logging, including those from a null cause, are swallowed so the
		// calling loop thread is not disturbed.
		try {
			Log.d(getClass(), cause.toString());
			Log.d(getClass(), "callback connectionLost");
			Log.wPushInfo("connection lose : " + cause.toString());
		} catch (Exception exception) {

		}
	}

	@Override
	public void messageArrived(String uid, List<MessageData> messageDatasList) {
		for (MessageData messageData : messageDatasList) {
			Log.d(getClass(), "one message arrived :" + messageData.getBody());
			Log.wPushInfo("Message arrived : " + messageData.getBody());
		}
	}

}
