/*
 * Runs one chat session over a WebSocket. connect blocks the calling thread until the socket is
 * up, sends the login unit first and then reports onOpen. Each send is queued on a single-thread
 * executor, so units leave in call order off the caller's thread. Incoming text is parsed with
 * ChatUnit.parse and dispatched by type to the callback. When the socket closes, the client goes
 * offline and stops its sender, so later sends on this instance report -1; the loss is reported
 * unless close() or a failed login set closed.
 */
package com.qihoo.lotterymate.chat.api;

import com.qihoo.lottery.net.websocket.WebSocketConnection;
import com.qihoo.lottery.net.websocket.WebSocketMessage;
import com.qihoo.lotterymate.chat.api.unit.ChatUnit;
import com.qihoo.lotterymate.chat.api.unit.CommandUnit;
import com.qihoo.lotterymate.chat.api.unit.ErrorUnit;
import com.qihoo.lotterymate.chat.api.unit.LiveUnit;
import com.qihoo.lotterymate.chat.api.unit.MessageUnit;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 聊天长链接客户端: 以 WebSocket 连接 ws://host:port/, 连上后先发 ChatContext 的登录消息,
 * 之后收发 ChatUnit。断线只回调 onConnectionLost(), 重连由调用者负责。
 */
public class ChatClient implements WebSocketConnection.EventHandler {

    public static final String TAG = ChatClient.class.getSimpleName();

    private final ChatContext mContext;
    /**
     * Volatile because it is set from the caller's thread and read on the connection's and
     * sender's threads; each use copies it to a local first, so a concurrent change cannot make it
     * null between the check and the call.
     */
    private volatile ChatCallback mCallback;
    private volatile WebSocketConnection mConnection;
    // 发送不在调用者(界面)线程上做网络操作, 按顺序逐条发出
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();

    /**
     * True from a successful login send until close() or onClose.
     */
    private volatile boolean online = false;
    /**
     * Set by close() or a failed login; onClose reads it to tell a deliberate close from a lost
     * connection, and connect checks it after connecting.
     */
    private volatile boolean closed = false;

    public ChatClient(ChatContext context) {
        mContext = context;
    }

    public void setCallback(ChatCallback callback) {
        mCallback = callback;
    }

    /**
     * 连接并登录, 成功后回调 onOpen()。失败时抛出异常。
     */
    public void connect() throws Exception {
        ChatDebugger.d(TAG, "connect %s:%d", mContext.getHost(), mContext.getPort());
        WebSocketConnection connection = new WebSocketConnection(mContext.getHost(), mContext.getPort(), "/", this);
        // Stored before connecting, so a close() from another thread while connect blocks can
        // still close this socket.
        mConnection = connection;
        connection.connect();
        try {
            // close() may have run while connect was blocked; failing here keeps onOpen from
            // firing for a closed client.
            if (closed) {
                throw new IOException("closed");
            }
            connection.send(mContext.getLoginUint().toString());
        } catch (IOException e) {
            // closed is set first so that an onClose caused by this close is not reported as a
            // lost connection; the exception then reaches the caller.
            closed = true;
            connection.close();
            throw e;
        }
        online = true;
        ChatCallback callback = mCallback;
        if (callback != null) {
            callback.onOpen();
        }
    }

    public void close() {
        closed = true;
        online = false;
        // shutdown lets units already queued run but refuses new ones, which send turns into
        // onSend(unit, -1).
        mSender.shutdown();
        WebSocketConnection connection = mConnection;
        if (connection != null) {
            connection.close();
        }
    }

    public boolean isOnline() {
        WebSocketConnection connection = mConnection;
        // All three must hold: login was sent, no close has been seen by this client, and the
        // socket itself reports open.
        return online && connection != null && !connection.isClosed();
    }

    /**
     * 发出后回调 onSend(unit, 0); 写失败时回调 onSend(unit, -1) 并断开连接。
     */
    public void send(final ChatUnit unit) {
        // Once the sender is shut down, execute throws RejectedExecutionException, a
        // RuntimeException caught below.
        try {
            mSender.execute(new Runnable() {
                @Override
                public void run() {
                    int code = 0;
                    try {
                        mConnection.send(unit.toString());
                        ChatDebugger.d(TAG, "send %s", unit);
                    } catch (IOException e) {
                        ChatDebugger.d(TAG, "send failure : %s", e.getMessage());
                        code = -1;
                    }
                    ChatCallback callback = mCallback;
                    if (callback != null) {
                        callback.onSend(unit, code);
                    }
                    // The callback hears of the failure before the socket is closed; since closed
                    // stays false, an onClose that follows counts as a lost connection.
                    if (code != 0) {
                        mConnection.close();
                    }
                }
            });
        } catch (RuntimeException e) {
            // closed: the sender takes no more units
            ChatCallback callback = mCallback;
            if (callback != null) {
                callback.onSend(unit, -1);
            }
        }
    }

    @Override
    public void onMessage(WebSocketMessage message) {
        String text = message.getText();
        ChatDebugger.d(TAG, "receive %s", text);
        // parse gives null for non-JSON text or an unknown type, and such text is dropped, as is
        // everything while no callback is set.
        ChatUnit unit = ChatUnit.parse(text);
        ChatCallback callback = mCallback;
        if (callback == null || unit == null) {
            return;
        }
        // LiveUnit extends MessageUnit, so this test must come before the MessageUnit one, or live
        // units would go to onMessage.
        if (unit instanceof LiveUnit) {
            callback.onLive((LiveUnit) unit);
        } else if (unit instanceof MessageUnit) {
            callback.onMessage((MessageUnit) unit);
        } else if (unit instanceof CommandUnit) {
            // Commands this client does not know are dropped.
            if (((CommandUnit) unit).getCommand() != null) {
                callback.onCommand((CommandUnit) unit);
            }
        } else if (unit instanceof ErrorUnit) {
            callback.onError((ErrorUnit) unit);
        }
    }

    @Override
    public void onClose() {
        online = false;
        // From here on new sends are refused and report -1.
        mSender.shutdown();
        ChatCallback callback = mCallback;
        if (!closed && callback != null) {
            ChatDebugger.d(TAG, "connection lost");
            callback.onConnectionLost();
        }
    }
}
