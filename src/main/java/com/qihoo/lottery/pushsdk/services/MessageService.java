/*
 * Android service that keeps one long-lived push connection open and turns incoming messages into
 * notifications. connect builds a QHPushClient and starts a ConnectThread, which connects off the
 * main thread and reports success or failure to MessageHandler. Success starts the message loop;
 * failure schedules a retry with a doubling delay. The loop's callback parses each body as JSON,
 * finds a MessageProvider by type and posts the resulting NotificationMessage to the handler,
 * which runs it with the application context. The isRunning flag stops start commands, network and
 * phone-state events from starting a second connection.
 */
package com.qihoo.lottery.pushsdk.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.lottery.pushsdk.api.ProviderManager;
import com.qihoo.lottery.pushsdk.api.PushSdkController;
import com.qihoo.lottery.pushsdk.api.QHPushCallback;
import com.qihoo.lottery.pushsdk.api.QHPushClient;
import com.qihoo.lottery.pushsdk.api.QHPushUri;
import com.qihoo.lottery.pushsdk.message.MessageData;
import com.qihoo.lottery.pushsdk.notify.MessageProvider;
import com.qihoo.lottery.pushsdk.notify.NotificationMessage;
import com.qihoo.lotterymate.server.utils.JsonUtils;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.server.utils.NetUtils;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service {

    private static final String      KEY_MSG_ID        = "msgid";

    private static final int    MSG_ARRIVED        = 1001;
    private static final int MSG_CONNECTION_LOST      = 1002;
    private static final int MSG_CONNECT_SUCCESS      = 1003;
    private static final int MSG_CONNECT_FAIL         = 1004;
    private static final String MESSAGE_TYPE = "type";
    private static final String MESSAGE_DATA = "data";
    private static final int MAX_MSG_NUM = 20;
    private static final String SPLIT_STR = ",";
    public static final int RECONNECT = 0;
    private static final int        TIME_OUT_SECONDS  = 300;

    // 重连间隔从5秒起每次翻倍，最长5分钟
    private static final long  DEFAULT_RETRY_INTERVAL   = 5000;

    private static final long  MAX_RETRY_INTERVAL       = 5 * 60 * 1000;

    /**
     * Set in connect before the thread starts, and cleared by the handler on a failed or lost
     * connection.
     */
    private boolean isRunning;

    private QHPushClient pushClient;

    private ConnectivityReceiver connectivityReceiver;
    private PhoneStateChangeListener phoneStateListener;
    private ReconnectRunnable reconnectRunnable = new ReconnectRunnable();
    private Handler messageHandler;
    private TelephonyManager telephonyManager;
    /**
     * Delay before the next scheduled retry; doubled by each scheduleReconnect and reset to
     * DEFAULT_RETRY_INTERVAL after a successful connect.
     */
    private long retry_interval = DEFAULT_RETRY_INTERVAL;

    private ConnectThread mThread;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.wPushInfo("MessageService onCreate");
        // Created in onCreate, which runs on the main thread, so every MSG_* posted from the
        // connect thread or the push callback is handled on the main thread.
        messageHandler = new MessageHandler(this);
        Log.d(getClass(), "userId:" + getPushUserId());
        // The connection starts before the receiver and phone listener are registered; their later
        // events reconnect only while isRunning is false.
        connect();
        IntentFilter filter = new IntentFilter();
        connectivityReceiver = new ConnectivityReceiver();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, filter);
        phoneStateListener = new PhoneStateChangeListener();
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // PhoneStateChangeListener reconnects when the data state becomes DATA_CONNECTED.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

    // 向服务器发起长链接
    private void connect() {
        Log.d(getClass(), "connect....");
        Log.wPushInfo("connect...");
        // Because isRunning is set before the thread starts, a second call made while an attempt
        // is in flight returns here instead of opening another connection.
        if (isRunning) {
            Log.d(getClass(), "not necessary to start a new Thread...");
            Log.wPushInfo("not necessary to start a new Thread...");
        } else {
            isRunning = true;
            // Each attempt gets a fresh client, so a retry after a failure or a lost connection
            // does not reuse the old one.
            pushClient = new QHPushClient(getPushUserId(), TIME_OUT_SECONDS, 3);
            mThread = new ConnectThread();
            mThread.start();
        }
    }



    private String getPushUserId() {
        // The push identity is the device's unique number and the product name joined by "@".
        return PushSdkController.getInstance().getUniqueNumber() + "@" + QHPushUri.getProductName();
    }



    private void startMessageLoop() {
        // Both callbacks only post to messageHandler, so reconnection and notification handling
        // happen on the handler's thread.
        pushClient.asynStartLoop(new QHPushCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                // 指示长连接中断，需要重连，重新连接
                Log.d(MessageService.class, "connectionLost : " + cause.toString());
                Log.wPushInfo("connection lost....");
                Log.wPushInfo(cause.toString());
                messageHandler.sendEmptyMessage(MSG_CONNECTION_LOST);
            }

            @Override
            public void messageArrived(String userId, List<MessageData> messageDatasList) {
                // 收到消息，这个消息一定是个MessageData。

                for (MessageData messageData : messageDatasList) {
                    Log.d(MessageService.class, "one message arrived :" + messageData.getBody());
                    Log.wPushInfo(messageData.getBody().toString());
                    // 解析消息
                    try {
                        // A body that is not valid JSON throws JSONException, which is caught
                        // below, so one bad message is logged and skipped without stopping the
                        // rest of the list.
                        JSONObject jsonObjectMessage = new JSONObject(messageData.getBody());

                        // 解析消息类型
                        int messageType = JsonUtils.getJsonInt(jsonObjectMessage, MESSAGE_TYPE);
                        String msgId = JsonUtils.getJsonString(jsonObjectMessage, KEY_MSG_ID);

                        // 上报到达
                        if (!TextUtils.isEmpty(msgId)) {
                            // Stats are reported only when the message carries an id.
                            QHStatAgentHelper.onPushEvent(getApplicationContext(), msgId, 1L);
                        }

                        // 查找该系列消息对应的Provider(方案商)
                        MessageProvider provider = ProviderManager.getInstance().getProvider(messageType);
                        if (provider != null) {
                            NotificationMessage nMessage = provider.providerMessage(
                                JsonUtils.getJsonObject(jsonObjectMessage, MESSAGE_DATA), msgId);
                            if (!TextUtils.isEmpty(msgId)) {
                                // This second event is reported whenever a provider exists for the
                                // type, even when providerMessage then returns null.
                                QHStatAgentHelper.onPushEvent(getApplicationContext(), msgId, 3L);
                            }
                            // providerMessage可能返回null
                            if (nMessage != null) {
                                nMessage.setMessageType(messageType);
                                Log.d(MessageService.class, "send message : " + nMessage.toString());
                                Log.wPushInfo("send message : " + nMessage.toString());
                                // The notification is posted as MSG_ARRIVED, so its handleMessage
                                // runs on the handler's thread with the application context.
                                Message msg = Message.obtain();
                                msg.what = MSG_ARRIVED;
                                msg.obj = nMessage;
                                messageHandler.sendMessage(msg);
                            }
                        }
                    } catch (JSONException e) {
                        Log.wPushInfo("parse message error..." + e.getMessage());
                        Log.d(getClass(), e);
                    }
                }
            }
        });
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.wPushInfo("MessageService onLowMemory....");
    }

    @Override
    public void onDestroy() {
        Log.wPushInfo("MessageService  onDestroy....");
        // Removing the receiver and phone listener stops network events from calling
        // reconnectIfNecessary on a destroyed service.
        unregisterReceiver(connectivityReceiver);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        pushClient.stopPushService();
        // Clearing all callbacks and messages drops any pending ReconnectRunnable and any queued
        // MSG_*, so nothing reconnects after destroy.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.wPushInfo("MessageService onStartCommand...");
        reconnectIfNecessary();
        // START_STICKY asks the system to recreate the service after it is killed, and each start
        // runs reconnectIfNecessary again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Entry point for other components; repeated calls reach onStartCommand, which connects only
     * when no connection is running.
     */
    public static void launch(Context ctx) {
        Intent intent = new Intent(ctx, MessageService.class);
        ctx.startService(intent);
    }

    /**
     * Every trigger goes through here: start commands, broadcasts, phone state, scheduled retries
     * and lost connections. It connects only when a network is available and no attempt is
     * running. Without a network it schedules nothing and waits for the next network event.
     */
    public void reconnectIfNecessary() {
        Log.d(getClass(), "try reconnect......");
        Log.wPushInfo("try reconnect......");
        if (NetUtils.isNetworkAvailable()) {
            if (!isRunning) {
                connect();
            } else {
                Log.d(getClass(), "Service is Running , no necesary to reconnect...");
                Log.wPushInfo("Service is Running , no necesary to reconnect...");
            }
        } else {
            Log.d(getClass(), "network is unavailable , no necesary to reconnect...");
            Log.wPushInfo("network is unavailable , no necesary to reconnect...");
            // 网络不可用时，什么都不用做
        }
    }

    private void scheduleReconnect() {
        Log.d(getClass(), "schedule reconnect....");
        Log.wPushInfo("schedule reconnect....");
        // 先取消定时重新连接
        messageHandler.removeCallbacks(reconnectRunnable);
        messageHandler.postDelayed(reconnectRunnable, retry_interval);
        // The delay doubles after each use, up to the cap: 5 s, 10, 20, 40, 80, 160, then 300 s
        // from there on, until ConnectThread resets it on success.
        retry_interval = Math.min(retry_interval * 2, MAX_RETRY_INTERVAL);
    }

    // 用户连接链接的receiver
    class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 网络变化时，需要重新连接保证在线。
            if (NetUtils.isNetworkAvailable()) {
                Log.d(MessageService.class, "connectivity changed : network is available...");
                Log.wPushInfo("connectivity changed : network is available...");
                reconnectIfNecessary();
            } else {
                Log.wPushInfo("connectivity changed : network is not available...");
            }
        }
    }

    class ReconnectRunnable implements Runnable {
        @Override
        public void run() {
            reconnectIfNecessary();
        }
    }

    // 通过该Listener来监测网络变化
    class PhoneStateChangeListener extends PhoneStateListener {
        @Override
        public void onDataConnectionStateChanged(int state) {
            super.onDataConnectionStateChanged(state);
            // Only DATA_CONNECTED triggers a reconnect; other states are just logged.
            if (state == TelephonyManager.DATA_CONNECTED) {
                Log.d(MessageService.class, "phone state changed : DATA_CONNECTED");
                Log.wPushInfo("phone state changed : DATA_CONNECTED");
                reconnectIfNecessary();
            } else {
                Log.wPushInfo("phone state changed : " + state);
            }
        }
    }

    /**
     * Static, with a WeakReference, so queued or delayed messages do not keep the service alive;
     * once the service has been collected, messages are ignored.
     */
    static class MessageHandler extends Handler {
        WeakReference<MessageService> weakContext;

        public MessageHandler(MessageService context) {
            weakContext = new WeakReference<MessageService>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MessageService context = weakContext.get();
            switch (msg.what) {
            case MSG_ARRIVED:

                if (context != null && msg.obj != null) {
                    NotificationMessage nMessage = (NotificationMessage) msg.obj;
                    nMessage.handleMessage(context.getApplicationContext());
                }
                break;
            case MSG_CONNECTION_LOST:
                Log.wPushInfo("MSG_CONNECTION_LOST");
                if (context != null) {
                    // isRunning must be cleared first, otherwise reconnectIfNecessary would see a
                    // running connection and do nothing.
                    context.isRunning = false;
                    context.reconnectIfNecessary();
                }
                break;
            case MSG_CONNECT_SUCCESS:
                if (context != null) {
                    // Starts the receive loop on this thread once the connect thread has
                    // connected.
                    context.isRunning = true;
                    context.startMessageLoop();
                }
                break;
            case MSG_CONNECT_FAIL:
                if (context != null) {
                    // A failed attempt is retried after a delay through scheduleReconnect, not
                    // right away.
                    context.isRunning = false;
                    context.scheduleReconnect();
                }
                break;
            }
        }
    }

    class ConnectThread extends Thread {
        @Override
        public void run() {
            try {
                Log.d(MessageService.class, "Thread : " + Thread.currentThread().getName());
                Log.wPushInfo("Thread : " + Thread.currentThread().getName());
                // If the client already reports working, the thread ends without posting anything.
                if (!pushClient.isWorking()) {
                    pushClient.connect();
                    Log.d(MessageService.class, "connect success...");
                    Log.wPushInfo("connect success...");
                    // After a success the backoff restarts at 5 s, and any pending retry is
                    // cancelled before the loop starts.
                    retry_interval = DEFAULT_RETRY_INTERVAL;
                    messageHandler.removeCallbacks(reconnectRunnable);
                    messageHandler.sendEmptyMessage(MSG_CONNECT_SUCCESS);
                } else {
                    Log.d(MessageService.class, "pushClient is working");
                    Log.wPushInfo(Thread.currentThread().getName() + "   pushClient is working... finished!");
                }
            } catch (Exception e) {
                // Any exception from connect counts as a failure and leads to a delayed retry.
                messageHandler.sendEmptyMessage(MSG_CONNECT_FAIL);
            }
        }
    }



}
