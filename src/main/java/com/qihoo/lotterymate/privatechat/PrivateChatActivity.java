/*
 * Runs one private conversation with the user whose qid arrives in the intent. onCreate binds
 * PrivateChatService and starts the history download together, so either may finish first.
 * downloadEnd puts the fetched page in front of the list, and onServiceConnected registers this
 * activity as the chat callback and opens the connection with the user's own qid. Each outgoing
 * text gets a record in the adapter, and that record travels as the tag of a PrivateSayUnit so
 * that onSend can mark the same row SUCCESS or FAILURE. Callbacks that touch the adapter are
 * posted with runOnUiThread, and onDestroy cancels the download and releases the service before
 * unbinding.
 */
package com.qihoo.lotterymate.privatechat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.chat.ChatConfig;
import com.qihoo.lotterymate.chat.api.ChatCallback;
import com.qihoo.lotterymate.chat.api.unit.ChatUnit;
import com.qihoo.lotterymate.chat.api.unit.CommandUnit;
import com.qihoo.lotterymate.chat.api.unit.ErrorUnit;
import com.qihoo.lotterymate.chat.api.unit.LiveUnit;
import com.qihoo.lotterymate.chat.api.unit.MessageUnit;
import com.qihoo.lotterymate.match.GameLiveHelper;
import com.qihoo.lotterymate.privatechat.adapter.PrivateChatRecordAdapter;
import com.qihoo.lotterymate.privatechat.api.PrivateChatRecordCallBack;
import com.qihoo.lotterymate.privatechat.api.unit.PrivateSayUnit;
import com.qihoo.lotterymate.privatechat.model.PrivateChatRceordListModel;
import com.qihoo.lotterymate.privatechat.model.PrivateChatRecord;
import com.qihoo.lotterymate.privatechat.utils.MessageListProxy;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.service.PrivateChatService;
import com.qihoo.lotterymate.utils.NumberFormatUtil;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.Collections;
import java.util.List;

/**
 * 私信聊天界面：进入时拉取与对方的最近一页记录，通过 PrivateChatService 的长链接收发私信。
 */
public class PrivateChatActivity extends BaseActivity implements ServiceConnection, ChatCallback, PrivateChatRecordCallBack {

    /**
     * Intent extra keys: createIntent writes both and onCreate reads both.
     */
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_QID = "qid";

    // 对方的qid
    private String mQid;
    private RecyclerView mListView;
    private EditText mEditText;
    private PrivateChatRecordAdapter mAdapter;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or onDestroy; while it
     * is null, send reports failure at once.
     */
    private PrivateChatService mChatService;
    /**
     * Kept so that onDestroy can cancel the download.
     */
    private DownloadJob mRecordJob;

    public static void launcher(Context context, String userName, String qid) {
        context.startActivity(createIntent(context, userName, qid));
    }

    /**
     * Takes its context from getActivity(), so the fragment must be attached when this is called.
     */
    public static void launcher(Fragment fragment, String userName, String qid) {
        fragment.startActivity(createIntent(fragment.getActivity(), userName, qid));
    }

    /**
     * Uses the inherited createIntent(Context, Class) overload, then adds the peer's display name
     * and qid.
     */
    private static Intent createIntent(Context context, String userName, String qid) {
        Intent intent = createIntent(context, PrivateChatActivity.class);
        intent.putExtra(KEY_USER_NAME, userName);
        intent.putExtra(KEY_QID, qid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_chat);
        mQid = getIntent().getStringExtra(KEY_QID);
        // The peer's user name becomes the header title.
        initCustomeHeader(R.drawable.navigation_back, getIntent().getStringExtra(KEY_USER_NAME), null);

        mListView = (RecyclerView) findViewById(R.id.list_view);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PrivateChatRecordAdapter(this);
        mListView.setAdapter(mAdapter);
        mEditText = (EditText) findViewById(R.id.edit_content);
        findViewById(R.id.submit_btn).setOnClickListener(this);

        // Binding is asynchronous, so mChatService can still be null after loadRecords; a message
        // sent in that gap reports code -2 through onSend.
        bindService(new Intent(this, PrivateChatService.class), this, Context.BIND_AUTO_CREATE);
        loadRecords();
    }

    @Override
    protected void onDestroy() {
        if (mRecordJob != null) {
            mRecordJob.cancel();
            mRecordJob = null;
        }
        // Clears the callback, then closes the connection, then drops the reference, so later
        // sends take the no-service path.
        if (mChatService != null) {
            mChatService.setChatCallback(null);
            mChatService.close();
            mChatService = null;
        }
        // Called without a check because bindService always ran in onCreate; a null mChatService
        // does not mean the binding is gone.
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_menu:
                finish();
                break;
            case R.id.submit_btn:
                // Trimmed so that whitespace-only input is ignored; the box is cleared only when
                // something is actually sent.
                String text = mEditText.getText().toString().trim();
                if (text.length() > 0) {
                    mEditText.setText("");
                    send(text, null);
                }
                break;
        }
    }

    /**
     * 拉取与对方的最近一页聊天记录
     */
    private void loadRecords() {
        // Asks for the history with the peer, anchored at the current time in seconds (the
        // millisecond value divided by 1000).
        mRecordJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.QUERY_PRIVATE_CHAT_GET_MSG_LIST_BY_ID,
                new PrivateChatRceordListModel(),
                PrivateChatRceordListModel.getParams(mQid, GameLiveHelper.getCurrentTime() / 1000, 1));
        // The activity itself receives the result in downloadEnd.
        mRecordJob.setDownloadJobListener(this);
        mRecordJob.start();
    }

    @Override
    public void downloadEnd(IModel response) {
        // A non-zero code or a null record list leaves the screen unchanged, and no error is
        // shown.
        if (response instanceof PrivateChatRceordListModel) {
            PrivateChatRceordListModel model = (PrivateChatRceordListModel) response;
            if (model.getCode() == 0 && model.getRecord() != null) {
                // 记录由旧到新，addFirst 逐条插到最前，所以倒序传入
                List<PrivateChatRecord> records = model.getRecord();
                // reverse works in place, so the model's own list order changes too.
                Collections.reverse(records);
                mAdapter.addFirst(records);
                scrollToBottom();
            }
        }
    }

    /**
     * 发送一条私信；record 不为空时为重发
     */
    private void send(String content, PrivateChatRecord record) {
        PrivateSayUnit unit = new PrivateSayUnit();
        unit.setToClientId(mQid);
        unit.setContent(content);
        // A new message gets a fresh record appended at the end. A resend reuses the failed record
        // in place, giving it the new unit's vt and the SENDING state, so the row updates instead
        // of appearing twice.
        if (record == null) {
            record = PrivateChatRecord.parse(unit);
            mAdapter.addItem(record);
        } else {
            record.setVt(unit.getVt());
            record.setSendState(PrivateChatRecord.SendState.SENDING);
        }
        // The record rides along as the unit's tag, which is how onSend finds the row to update.
        unit.setTag(record);
        // The list is refreshed before sending, so the row shows before any result arrives.
        mAdapter.notifyParentDataSetChanged();
        scrollToBottom();
        if (mChatService != null) {
            mChatService.send(unit);
        } else {
            // With no connected service the send fails at once through the same path, with code
            // -2; any non-zero code means FAILURE.
            onSend(unit, -2);
        }
    }

    /**
     * Guarded because an empty list would give position -1.
     */
    private void scrollToBottom() {
        if (mAdapter.getItemCount() > 0) {
            mListView.scrollToPosition(mAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Only this service's binder type is accepted; any other binder is ignored, and
        // mChatService stays null.
        if (service instanceof PrivateChatService.PrivateChatBinder) {
            mChatService = ((PrivateChatService.PrivateChatBinder) service).getPrivateChatService();
            mChatService.setChatCallback(this);
            // 私信长链接以自己的qid登录
            mChatService.open(ChatConfig.getQid());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Sends after this fail with -2 until the service connects again.
        mChatService = null;
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onMessage(final MessageUnit msg) {
        // 只显示与当前对方的私信
        String from = msg.getFromClientId();
        // A message passes only when its sender is the peer or the user's own qid; for example, a
        // message from "123" is dropped while chatting with "456".
        if (!TextUtils.equals(from, mQid) && !TextUtils.equals(from, ChatConfig.getQid())) {
            return;
        }
        // Adapter changes are posted to the main thread because this callback may run on another
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // addLast with one record appends it after the history, unlike the addFirst used
                // for the downloaded page.
                mAdapter.addLast(Collections.singletonList(PrivateChatRecord.parse(msg)));
                scrollToBottom();
            }
        });
    }

    @Override
    public void onLive(LiveUnit live) {
    }

    @Override
    public void onCommand(CommandUnit cmd) {
    }

    @Override
    public void onError(final ErrorUnit e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppToastUtil.showToast(e.getContent());
            }
        });
    }

    @Override
    public void onSend(final ChatUnit unit, final int code) {
        // Results for other unit types are ignored.
        if (unit instanceof PrivateSayUnit) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PrivateSayUnit say = (PrivateSayUnit) unit;
                    // Only the first result for a unit changes a record: the tag is cleared after
                    // use, so a second onSend for the same unit finds no record. Code 0 means
                    // success, and anything else means failure.
                    if (say.getTag() instanceof PrivateChatRecord) {
                        ((PrivateChatRecord) say.getTag()).setSendState(code == 0 ?
                                PrivateChatRecord.SendState.SUCCESS : PrivateChatRecord.SendState.FAILURE);
                        say.setTag(null);
                        mAdapter.notifyParentDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onConnectionLost() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.onConnectionLost();
            }
        });
    }

    @Override
    public void onRead(int pos, PrivateChatRecord record) {
        // Stores the read record's id, converted to an int, as this peer's last-read message id.
        MessageListProxy.saveLastMsgId(mQid, NumberFormatUtil.ParseIntegerDefaultZero(record.getMsgId()));
    }

    @Override
    public void reSend(int pos, PrivateChatRecord record) {
        // Passes the record itself, so send updates that row rather than adding a new one.
        send(record.getContent(), record);
    }
}
