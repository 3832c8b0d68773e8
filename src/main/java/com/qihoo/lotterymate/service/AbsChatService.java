/*
 * Keeps one chat connection alive as a sticky Android service; subclasses supply the token and the
 * connection context. open() starts a Connector thread that calls connect() in a loop, with random
 * and growing delays, until the client is online or the service stops; close() stops it and
 * notifies the service callback. A connectivity receiver records whether the network is up and
 * calls reconnect(). reconnect() drops the client and either wakes the running Connector through
 * the shared mLock or starts a new one. ChatClient events arrive here as ChatCallback calls and
 * are passed on to mChatCallback; a lost connection also triggers reconnect() while working is
 * set.
 */
package com.qihoo.lotterymate.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.chat.ChatServiceCallback;
import com.qihoo.lotterymate.chat.api.ChatCallback;
import com.qihoo.lotterymate.chat.api.ChatClient;
import com.qihoo.lotterymate.chat.api.ChatContext;
import com.qihoo.lotterymate.chat.api.ChatDebugger;
import com.qihoo.lotterymate.chat.api.unit.ChatUnit;
import com.qihoo.lotterymate.chat.api.unit.CommandUnit;
import com.qihoo.lotterymate.chat.api.unit.ErrorUnit;
import com.qihoo.lotterymate.chat.api.unit.LiveUnit;
import com.qihoo.lotterymate.chat.api.unit.MessageUnit;
import com.qihoo.lotterymate.chat.model.ChatTokenModel;

import java.util.Random;

public abstract class AbsChatService extends Service implements ChatCallback {

    public static final String TAG = AbsChatService.class.getSimpleName();

    private ChatContext mChatContext;//此参数的值在connect()方法中有赋值
    /**
     * Assigned by connect() on the Connector thread and cleared from other threads through
     * closeChatClient(); volatile keeps isOnline() reads current across them.
     */
    private volatile ChatClient mChatClient;

    /**
     * Receives every forwarded chat event and send failure; while it is null, these are dropped.
     */
    protected volatile ChatCallback mChatCallback = null;//自行设置回调接口
    private volatile ChatServiceCallback mServiceCallback;//内部使用的回调接口

    /**
     * The Connector waits on this monitor both while the network is down and between failed
     * attempts; a notifyAll from reconnect() or shutdown() ends either wait early.
     */
    private final Object mLock = new Object();
    private final NetworkMonitor mMonitor = new NetworkMonitor();
    /**
     * Starts true, so the first Connector tries to connect before any connectivity broadcast has
     * arrived.
     */
    private volatile boolean mNetworkAvailable = true;

    /**
     * True from open() until close(); the Connector loop and onConnectionLost() read it to decide
     * whether to keep reconnecting.
     */
    protected volatile boolean working = false;

    @Override
    public void onCreate() {
        super.onCreate();
        registerNetworkMonitor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system restarts the service, working starts false, so a connection resumes only
        // once open() is called again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Closing first clears working, so a connectivity broadcast that arrives before
        // unregistering only closes resources instead of reconnecting.
        close();
        unregisterNetworkMonitor();
        super.onDestroy();
    }

    public void setChatCallback(ChatCallback callback) {
        mChatCallback = callback;
    }

    public void setServiceCallback(ChatServiceCallback callback) {
        mServiceCallback = callback;
    }

    public synchronized void open() {
        // A second open() while working does nothing; otherwise any remaining Connector and client
        // are cleared before a new thread starts.
        if (!working) {

            closeResourcesIfNecessary();

            working = true;
            mConnector = new Connector();
            mConnector.startup();
        }
    }

    /**
     * A new Connector is built for each start because a Java Thread cannot be started twice.
     */
    protected volatile Connector mConnector = null;

    public synchronized void close() {

        if (working) {

            ChatDebugger.d(TAG, "close()");

            // working is cleared first, so a Connector loop that is still running exits at its
            // next check instead of connecting again.
            working = false;
            closeResourcesIfNecessary();

            if (mServiceCallback != null) {
                mServiceCallback.onServiceClosed();
            }

        }
    }

    protected void closeResourcesIfNecessary() {
        // The Connector is told to stop before the client is dropped, so its loop, which retries
        // whenever isOnline() is false, already sees connecting as false.
        closeConnector();
        closeChatClient();
    }

    private void closeConnector() {
        if (mConnector != null) {
            // shutdown() only signals and wakes the thread without waiting for it, so the old
            // thread may still be finishing a connect() when this returns.
            mConnector.shutdown();
            mConnector = null;
        }
    }

    private void closeChatClient() {

        if (mChatClient != null) {
            mChatClient.close();
            mChatClient.setCallback(null);
            mChatClient = null;
        }
    }

    /**
     * Failures are reported through onSend with code -2, both when the client is missing or
     * offline and when no user is logged in.
     */
    public synchronized void send(ChatUnit unit) {
        if ((UserSessionManager.isUserLoggedIn())) {
            if (mChatClient != null && mChatClient.isOnline()) {
                mChatClient.send(unit);
            } else {
                if (mChatCallback != null) {
                    mChatCallback.onSend(unit, -2);
                }
            }
        } else {
            if (mChatCallback != null) {
                mChatCallback.onSend(unit, -2);
            }
            // The connector and client are torn down but working stays true, so a later
            // reconnect() from a network change or a lost connection starts a new Connector.
            closeResourcesIfNecessary();
        }
    }

    public boolean isOnline() {

        return mChatClient != null && mChatClient.isOnline();

    }

    /**
     * Runs on the Connector thread. Any exception sends the loop into its backoff wait: the
     * not-logged-in case below, a failure in getChatToken(), or a null token making
     * token.getToken() throw.
     */
    private void connect() throws Exception {

        ChatDebugger.d(TAG, "connect()");

        closeChatClient();

        if (UserSessionManager.isUserLoggedIn()) {

            ChatTokenModel token = getChatToken();
            // Rebuilt with a fresh token on every attempt.
            mChatContext = getChatContext(token.getToken());//创建连接参数
            mChatClient = new ChatClient(mChatContext);

            // The callback is attached before connect() so that events from the new client are
            // routed to this service.
            mChatClient.setCallback(this);
            mChatClient.connect();

        } else {
            throw new Exception("user not logged in");
        }

    }

    /**
     * When the service is stopped, this only cleans up. Otherwise the client is always discarded;
     * the Connector is reused if it is still in its loop, or replaced if it has finished, for
     * example after a successful connect cleared connecting.
     */
    protected void reconnect() {

        if (!working) {
            closeResourcesIfNecessary();
        } else {

            closeChatClient();

            if (mConnector != null && mConnector.isConnecting()) {
                // Wakes the Connector from its offline wait or backoff delay; it rechecks
                // mNetworkAvailable and, if the network is up, tries again at once.
                synchronized (mLock) {
                    mLock.notifyAll();//唤醒
                }
            } else {
                if (mConnector != null) {
                    mConnector.shutdown();
                    mConnector = null;
                }
                mConnector = new Connector();
                mConnector.startup();
            }

        }

    }

    protected class Connector extends Thread {

        private volatile boolean connecting = false;

        public Connector() {
        }

        public boolean isConnecting() {
            return connecting;
        }

        public void run() {
            // Exponent that sets the upper bound of the delay after each failed attempt.
            int multiple = 0;

            Random random = new Random();

            // Ends when the service stops, when shutdown() is called, or when connect() produced
            // an online client.
            while (working && connecting && !isOnline()) {

                // A while rather than an if, because a notifyAll from reconnect() can arrive while
                // the network is still down; multiple is reset after each wake, so the first
                // failure after that waits at most 2 s.
                while (connecting && !mNetworkAvailable) {
                    synchronized (mLock) {//同步锁
                        try {
                            mLock.wait();//线程休眠
                        } catch (InterruptedException e) {
                        }
                        multiple = 0;
                    }

                }

                try {
                    if (working && connecting) {
                        connect();
                        ChatDebugger.d(TAG, "connect success");
                    }
                } catch (Exception e) {
                    ChatDebugger.d(TAG, "connect failure : %s", e.getMessage());

                    closeChatClient();

                    synchronized (mLock) {//递增时间

                        multiple++;

                        double base = multiple;
                        double power = Math.pow(2, base);

                        try {
                            // The delay is 1 to 2^multiple seconds, because nextInt's bound is
                            // exclusive: 1–2 s after the first failure, 1–8 s after the third,
                            // 1–64 s after the sixth.
                            int delay = random.nextInt((int) power) + 1;//加1:最小值为1
                            mLock.wait(delay * 1000);
                        } catch (InterruptedException e1) {
                        }

                    }

                    // Wraps the exponent after the sixth failure (6 % 6 = 0), so the seventh waits
                    // 1–2 s again and the upper bounds cycle through 2, 4, 8, 16, 32 and 64 s.
                    multiple = (multiple % 6);
                }

            }
            // Cleared on every exit, including after a successful connect, so isConnecting() turns
            // false and the next reconnect() starts a new thread.
            connecting = false;
        }

        public void startup() {
            // Set before start() so the loop condition holds at the thread's first check.
            connecting = true;
            start();
        }

        public void shutdown() {

            // Sets a flag and wakes the thread without interrupting it, so a connect() already
            // running is not cut short.
            connecting = false;

            synchronized (mLock) {
                mLock.notifyAll();
            }

        }
    }


    public abstract ChatContext getChatContext(String token);

    /**
     * Called on the Connector thread for every attempt; a thrown exception or a null result counts
     * as a failed attempt.
     */
    public abstract ChatTokenModel getChatToken() throws Exception;

    class NetworkMonitor extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onNetworkChanged(isConnected(context));
        }

        /**
         * Any failure, such as a missing manager or a type with no NetworkInfo, leaves that state
         * null, which counts as disconnected. Wi-Fi or mobile in the CONNECTED state is enough to
         * return true.
         */
        @SuppressWarnings("deprecation")
        public boolean isConnected(Context context) {

            ConnectivityManager manager = null;

            try {
                manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception e) {
            }

            NetworkInfo.State wifi_v = null;

            try {
                wifi_v = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            } catch (Exception e) {
            }

            NetworkInfo.State mobile_v = null;

            try {
                mobile_v = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            } catch (Exception e) {
            }


            return (wifi_v == NetworkInfo.State.CONNECTED || mobile_v == NetworkInfo.State.CONNECTED);

        }

    }


    /**
     * Holds the same lock as open, close and send. Losing the network reports onConnectionLost,
     * and reconnect() drops the client; the Connector then waits until a later broadcast reports
     * the network up and wakes it.
     */
    private synchronized void onNetworkChanged(boolean networkAvailable) {

        mNetworkAvailable = networkAvailable;

        if (!mNetworkAvailable) {
            if (mChatCallback != null) {
                mChatCallback.onConnectionLost();
            }
        }

        reconnect();

    }

    private void registerNetworkMonitor() {
        // Unregistering first stops a repeated call from registering the receiver twice;
        // unregisterReceiver throws if the receiver was not registered, and the catch below
        // absorbs that.
        unregisterNetworkMonitor();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mMonitor, filter);
    }

    private void unregisterNetworkMonitor() {
        try {
            unregisterReceiver(mMonitor);
        } catch (Exception e) {
        }
    }

    @Override
    public void onOpen() {
        if (mChatCallback != null) {
            mChatCallback.onOpen();
        }
    }

    @Override
    public void onMessage(MessageUnit msg) {
        if (mChatCallback != null) {
            mChatCallback.onMessage(msg);
        }
    }

    @Override
    public void onLive(LiveUnit live) {
        if (mChatCallback != null) {
            mChatCallback.onLive(live);
        }
    }

    @Override
    public void onCommand(CommandUnit cmd) {
        if (mChatCallback != null) {
            mChatCallback.onCommand(cmd);
        }
    }

    @Override
    public void onError(ErrorUnit e) {
        if (mChatCallback != null) {
            mChatCallback.onError(e);
        }
    }

    @Override
    public void onSend(ChatUnit unit, int code) {
        if (mChatCallback != null) {
            mChatCallback.onSend(unit, code);
        }
    }

    @Override
    public void onConnectionLost() {

        if (mChatCallback != null) {
            mChatCallback.onConnectionLost();
        }

        // While the service is meant to run, a lost connection starts connecting again; otherwise
        // the leftovers are only closed.
        if (working) {
            reconnect();
        } else {
            closeResourcesIfNecessary();
        }
    }

}
