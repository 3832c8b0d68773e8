/*
 * Shows one match's chat room: paged history fetched over HTTP, live messages pushed by a bound
 * ChatService, and an emoji-enabled input box for sending. History enters ChatRecordAdapter
 * through loadFirstPage (run from onResume) and loadNextPage (run on pull-down), with mRequestBody
 * carrying the page and cursor from one request to the next. Service callbacks may arrive off the
 * UI thread; live records are buffered in mChatRecordList and flushed onto the list on the UI
 * thread, spaced at least 500 ms apart by a single-thread executor. A sent message is first
 * appended as a local ChatRecord tagged onto its SayUnit, and onSend later marks it succeeded or
 * failed. A logged-out send goes through the login screen, and the record is parked in
 * mPendingChatRecord until onOpen resends it. Whether the room is closed, judged from the match
 * time, decides whether input is enabled and whether the service is opened or closed.
 */
package com.qihoo.lotterymate.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.LoginMainActivity;
import com.qihoo.lotterymate.activity.ShowFragmentActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.chat.adapter.ChatRecordAdapter;
import com.qihoo.lotterymate.chat.api.ChatCallback;
import com.qihoo.lotterymate.chat.api.unit.ChatUnit;
import com.qihoo.lotterymate.chat.api.unit.CommandUnit;
import com.qihoo.lotterymate.chat.api.unit.ErrorUnit;
import com.qihoo.lotterymate.chat.api.unit.LiveUnit;
import com.qihoo.lotterymate.chat.api.unit.MessageUnit;
import com.qihoo.lotterymate.chat.api.unit.ReportUnit;
import com.qihoo.lotterymate.chat.api.unit.SayUnit;
import com.qihoo.lotterymate.chat.model.ChatRecord;
import com.qihoo.lotterymate.chat.model.ChatRecordModel;
import com.qihoo.lotterymate.chat.model.ChatRecordRequestBody;
import com.qihoo.lotterymate.dialog.ListDialog;
import com.qihoo.lotterymate.fragment.BaseFragment;
import com.qihoo.lotterymate.group.ServerGroup;
import com.qihoo.lotterymate.match.fragment.details.MatchDetailsFragment;
import com.qihoo.lotterymate.server.job.DownLoadJobInterceptableListener;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.ListViewHelper;
import com.qihoo.lotterymate.widgets.PostsTextView;
import com.qihoo.lotterymate.widgets.ResizeRelativeLayout;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.emoji.EmojiconBoard;
import com.qihoo.lotterymate.widgets.emoji.EmojiconEditText;
import com.qihoo.lotterymate.widgets.emoji.data.Emojicon;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as its own keyboard, service-connection, chat-event, adapter, scroll and touch listener,
 * so most methods below are driven by the layout, the bound ChatService, the adapter and the
 * ListView rather than calling each other.
 */
public class ChatFragment extends MatchDetailsFragment
        implements ResizeRelativeLayout.KeyBoardListener, ServiceConnection, ChatServiceCallback, ChatCallback,
        					ChatRecordCallback, AbsListView.OnScrollListener, View.OnTouchListener {

	/**
	 * Request code passed to the login screen when a logged-out user presses send;
	 * onActivityResult matches on it to finish that send.
	 */
	public static final int REQUEST_CODE_SUBMIT = 102;
    /**
     * Minimum gap between two flushes of buffered live records; a record arriving 200 ms after the
     * last flush waits another 300 ms.
     */
    private static final int SCROLL_TIME_INTERVAL = 500;//ms

    private View mRootView;
    private ListView mListView;
    private TextView mMessageTipsView;
    private PullLayout mRefreshView;
    private View mAdminLiveView;
    private View mBottomBar;
    private View mJumpToGroupButton;
    private StatusView mStatusView;
    private View mEmojiLayout;

    private ChatRecordAdapter mAdapter;

    // 比赛id
    private int mMatchId;

    //联网拉取聊天记录的操作
    private DownloadJob mChatRecordJob;
    //请求网络聊天历史纪录的对象，只记录分页的某些参数，需要发送到服务器
    private ChatRecordRequestBody mRequestBody = new ChatRecordRequestBody();

    //emoji小表情板
    private View mEmojToolbar;
    private EmojiconEditText mEmojiEditText;
    private EmojiconBoard mEmojBoard;
    /**
     * Set when the user toggles the emoji board, so the next onKeyBoardHide knows the soft
     * keyboard closed because of the toggle and leaves the text and hint alone.
     */
    private boolean mEmojiSwitchFlag = false;

    private ImageView mEmojiSwitchButtom;
    private View mSubmitButton;

    private AdminLiveDialog mAdminLiveDialog;

    /**
     * Buffer for live records received in service callbacks, guarded by synchronizing on the list
     * itself; while it is non-empty, a flush task is already scheduled and new records only join
     * it.
     */
    private final LinkedList<ChatRecord> mChatRecordList = new LinkedList<ChatRecord>();
    // 为true时在onResume中重新从网络拉取第一页聊天记录
    private volatile boolean mLoadFirstPage = true;
    /**
     * Set from each history response; while true, onScroll no longer triggers an automatic
     * pull-down at the top of the list.
     */
    private volatile boolean mNoMoreRecords = false;
    /**
     * Time of the last flush, written on the UI thread and read by the executor thread to decide
     * how long to wait.
     */
    private long mLastScrollTime = 0;

    /**
     * Runs the throttling wait off the UI thread; it is shut down in onDestroy, after which no new
     * flushes are scheduled.
     */
    private ExecutorService mSingleThread = Executors.newSingleThreadExecutor();

    // 目的：为了控制mChatService的启停
    private ChatService mChatService;

    @Override
    protected BaseFragment.FragmentType getFragmentType() {
        return BaseFragment.FragmentType.VIEWPAGER_CHILD;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Read before initRequestBody, because the match id becomes the room id of every history
        // request.
        mMatchId = mCallback.getMatchId();

        initRequestBody();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Unbinds here rather than in onStop, so the service stays bound while the fragment is
        // stopped but still attached.
        unbindChatService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);
        initUi();
        // Registered with the host callback here and removed again in onDestroyView, so the two
        // calls stay paired per view.
        mCallback.addIgnoreView(mBottomBar);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(getClass(), hashCode() + "onStart()");

        //只要开始，就绑定聊天服务
        if (mChatService == null) {
            bindChatService();
            // A fresh binding also forces onResume to reload the first page of history.
            mLoadFirstPage = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(getClass(), "onResume()");

        // Page below 1 is the state right after initRequestBody (page 0) or after connectError
        // resets it, so a failed or never-run first load is retried on every resume.
        if (mLoadFirstPage || mRequestBody.getPage() < 1) {
        	loadFirstPage();
        	mLoadFirstPage = false;
        }
    }

    @Override
    public void onPause() {
        Log.d(getClass(), "onPause()");
    	super.onPause();
    }

    @Override
    public void onStop() {
    	Log.d(getClass(), hashCode() + "onStop()");
        super.onStop();
    }
    
    @Override
    public void onDestroyView() {
    	mCallback.removeIgnoreView(mBottomBar);
    	super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancels any history request still in flight before the fragment goes away.
        if (mChatRecordJob != null) {
            mChatRecordJob.cancel();
            mChatRecordJob = null;
        }
        // After shutdown, appendChatRecordInBatchModel checks isShutdown and schedules nothing
        // more.
        mSingleThread.shutdown();
        super.onDestroy();
    }

    private void initUi() {
        mRefreshView = (PullLayout)mRootView.findViewById(R.id.chat_refresh_view);
        mListView = (ListView)mRootView.findViewById(R.id.chat_list_view);
        mAdminLiveView = mRootView.findViewById(R.id.chat_live);
        mMessageTipsView = (TextView)mRootView.findViewById(R.id.chat_tips);

        mStatusView = new StatusView(getActivity());

        mRefreshView.setOnPullDownListener(new PullLayout.OnPullDownListener() {
            @Override
            public void onPullDown(PullLayout pl) {
                // Page below 1 means the first page never loaded successfully, so a pull-down
                // reloads it; otherwise it fetches the next older page.
                if (mRequestBody.getPage() < 1) {
                    loadFirstPage();
                } else {
                    loadNextPage();
                }
            }
        });

        mStatusView.attach(mListView, true);

        mAdapter = new ChatRecordAdapter(getActivity());
        mAdapter.setCallback(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);

        // The fragment itself is the click listener; onClick dispatches on the view id.
        mAdminLiveView.setOnClickListener(this);
        mMessageTipsView.setOnClickListener(this);
        mListView.setOnTouchListener(this);

        mBottomBar = mRootView.findViewById(R.id.bottom_bar);
        mEmojiLayout = mRootView.findViewById(R.id.emoji_layout);
        mJumpToGroupButton = mRootView.findViewById(R.id.jump_to_group);
        mEmojToolbar = mRootView.findViewById(R.id.emoji_toolbar);
        mEmojiEditText = (EmojiconEditText) mRootView.findViewById(R.id.emojicon_edit_text);
        // Caps input at 140 characters, the same limit sendMessage checks after trimming.
        mEmojiEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(140)
        });

        mEmojiSwitchButtom = (ImageView)mRootView.findViewById(R.id.emoji_btn);
        mEmojiSwitchButtom.setOnClickListener(this);

        mSubmitButton = (Button)mRootView.findViewById(R.id.submit_btn);

        mJumpToGroupButton.setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);

        initEmojiToolbar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.chat_live:
            showAdminLiveDialog();
            break;

        case R.id.chat_tips:
            scrollToBottom();
            break;

        case R.id.chat_close:
            abort();
            break;

        case R.id.emoji_btn:
            // emoji表情控制
            emojiBoardControl();
            break;

        case R.id.submit_btn:
            // 发送聊天内容
            sendMessage();
            break;

        case R.id.jump_to_group:
            // 跳转到群组界面
            ShowFragmentActivity.lunchGroup(getActivity());
            // Jumping to the group screen also finishes the hosting activity.
            getActivity().finish();
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case REQUEST_CODE_SUBMIT:
            // Login was cancelled or failed, so any parked record is dropped and nothing is sent.
            if (resultCode != Activity.RESULT_OK) {
                mPendingChatRecord = null;
                return;
            }

            // Room state is checked again after returning from login, since the match time may
            // have passed the closing point meanwhile.
            if (isChatRoomClosed()) {
                setEmojiToolbarEnabled(false);
                if (mChatService != null) {
                    mChatService.close();
                }
            } else {
                setEmojiToolbarEnabled(true);

                if (UserSessionManager.isUserLoggedIn()) {
                    String text = mEmojiEditText.getEditableText().toString().trim();
                    if (text.length() > 0) {
                        // Sent with immediate false: the record is shown now but parked in
                        // mPendingChatRecord, and onOpen resends it through sendMessageAgain once
                        // the service reports an open connection.
                        sendMessage(text, false);
                        scrollToBottom();
                    }
                    resetEmojiEditText();

                    if (mEmojBoard != null && mEmojBoard.isShowing()) {
                        changeEmojiKeyboardIcon(mEmojiSwitchButtom, R.drawable.toolbar_emoji);
                        mEmojBoard.closeEmojiBoard();
                    }

                    // Opens the service only when it is bound but not yet online, because
                    // logged-out users never had it opened in openChatServiceIfNecessary.
                    if (mChatService != null && !mChatService.isOnline()) {
                        mChatService.open(mMatchId);
                    }
                }
            }
            break;
        }
    }

    private void initEmojiToolbar() {
        //初始时EmojiToolbar处于隐藏状态
        mEmojToolbar.setVisibility(View.GONE);
        mEmojiEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the input box clears any typed text and restores the default hint.
                if (!hasFocus) {
                    resetEmojiEditText();
                }
            }
        });
        //监视输入框内容改变，来做相应应处理
        mEmojiEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //文本改变时，改变提交按钮
                if (s != null && s.length() > 0) {
                    mSubmitButton.setEnabled(true);
                } else {
                    mSubmitButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //初始状态是禁用的
        mSubmitButton.setEnabled(false);

        // The board is attached to the root layout, and its listener routes emoji clicks and
        // backspace into the input box.
        mEmojBoard = new EmojiconBoard(mRootView.findViewById(R.id.root_view), getActivity());
        mEmojBoard.setOnEmojiBoardListener(new EmojiconBoard.OnEmojiconBoardListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                EmojiconBoard.input(mEmojiEditText, emojicon);
            }

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                EmojiconBoard.onKeyDelete(mEmojiEditText);
            }

            @Override
            public void onOpenKeyBoard(EmojiconBoard emojiboard, int keyBoardHeight) {
                // The soft keyboard and the emoji board are kept exclusive: opening the keyboard
                // closes the board and restores the emoji icon.
                if (emojiboard.isShowing()) {
                    changeEmojiKeyboardIcon(mEmojiSwitchButtom, R.drawable.toolbar_emoji);
                    emojiboard.closeEmojiBoard();
                }
                scrollToBottom();
                // Scrolls once now and once more 100 ms later through mScrollAction, so the last
                // record stays in view after the layout changes.
                scrollToBottomWithDelay();
            }

            @Override
            public void onCloseKeyBoard(EmojiconBoard emojiboard, int keyBoardHeight) {
            }
        });

        resetEmojiEditText();
    }

    private void setEmojiToolbarEnabled(boolean enabled) {
        mEmojiSwitchButtom.setEnabled(enabled);
        mEmojiEditText.setEnabled(enabled);

        // When enabling, submit is enabled only if the box already holds text; when disabling,
        // submit is always off.
        if (enabled) {
            String text = mEmojiEditText.getText().toString();
            mSubmitButton.setEnabled(text.length() != 0);
        } else {
            mSubmitButton.setEnabled(false);
        }

        if (enabled) {
            mEmojiEditText.setHint(R.string.say_your_view);
        } else {
            // Disabling clears the text and shows the closed-room hint in place of the prompt.
            setEmojiEditText("", R.string.chat_room_is_closed);
        }

        // The emoji layout and the jump-to-group button swap places: one is visible exactly when
        // the other is gone.
        mEmojiLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        mJumpToGroupButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    private void setEmojiEditText(CharSequence text, int hint) {
        mEmojiEditText.setText(text);
        mEmojiEditText.setHint(hint);
    }

    //用来重置Edittext的内容和提示
    private void resetEmojiEditText() {
        setEmojiEditText("", R.string.say_your_view);
    }

    /**
     * emoji表情控制
     */
    private void emojiBoardControl() {
        // Marks that the following keyboard hide comes from this toggle, not from the user
        // dismissing the keyboard.
        mEmojiSwitchFlag = true;
        // Board hidden: shows it and switches the icon to the keyboard; board showing: opens the
        // soft keyboard, closes the board and switches the icon back to emoji.
        if (!mEmojBoard.isShowing()) {
            changeEmojiKeyboardIcon(mEmojiSwitchButtom, R.drawable.toolbar_keyboard);
            mEmojBoard.openEmojiBoard();
        } else {
            changeEmojiKeyboardIcon(mEmojiSwitchButtom, R.drawable.toolbar_emoji);
            EmojiconBoard.openSoftKeyboard(mEmojiEditText);
            mEmojBoard.closeEmojiBoard();
        }

        scrollToBottomWithDelay();
    }

    /**
     * 动态改变软键盘的图标函数
     * @param iconToBeChanged
     * @param drawableResourceId
     */
    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    /**
     * Returns true when the back press was used to close the emoji board, and false to let the
     * host handle it.
     */
    public boolean onBackPressed() {
        if (mEmojBoard != null && mEmojBoard.isShowing()) {
            changeEmojiKeyboardIcon(mEmojiSwitchButtom, R.drawable.toolbar_emoji);
            mEmojBoard.closeEmojiBoard();
            return true;
        }
        return false;
    }

    @Override
    public void onKeyBoardPopUp() {
    }

    @Override
    public void onKeyBoardHide() {
        // Skips the reset once after a toggle; otherwise an emptied box gets its default hint
        // back.
        if (mEmojiSwitchFlag) {
            mEmojiSwitchFlag = false;
        } else if (TextUtils.isEmpty(mEmojiEditText.getText().toString())) {
            resetEmojiEditText();
        }
    }

    @Override
    public void closeKeyBoard()
    {
    }

    private void closeAllKeyboards() {
        if (mEmojBoard != null && mEmojBoard.isShowing()) {
            changeEmojiKeyboardIcon(mEmojiSwitchButtom, R.drawable.toolbar_emoji);
            mEmojBoard.closeEmojiBoard();
        }

        EmojiconBoard.closeSoftKeyboard(getActivity());
    }

    @Override
    public boolean canPullDown()
    {
        // Pull-down is allowed only when the list can scroll no further up and the emoji board is
        // not covering the screen.
        return mEmojBoard == null ? ListViewHelper.canPullDown(mListView)
                : ListViewHelper.canPullDown(mListView) && !mEmojBoard.isShowing();
    }

    @Override
    public boolean isScrollToBottom() {
        return false;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onNetError() {
    }

    @Override
    public void onResponseIntercept() {
    }

    private void showNetworkError() {
        // Shows the network error only when the list is empty, so already loaded records stay
        // visible after a failed refresh.
        if (mStatusView != null && mAdapter != null && mAdapter.getCount() <= 0) {
            mStatusView.showEmptyTips("网络异常！");
        }

        closeAllKeyboards();
    }

    /**
     * Called once the service binds; it reveals the input toolbar and then either disables input
     * and closes the service for a closed room, or enables input and opens the service for a
     * logged-in user.
     */
    public void openChatServiceIfNecessary() {
        mEmojToolbar.setVisibility(View.VISIBLE);
        if (isChatRoomClosed()) {
            setEmojiToolbarEnabled(false);
            if (mChatService != null) {
                mChatService.close();
            }
        } else {
            setEmojiToolbarEnabled(true);
            if (UserSessionManager.isUserLoggedIn()) {
                if (mChatService != null && !mChatService.isOnline()) {
                    mChatService.open(mMatchId);
                }
            }
        }
    }

    /**
     * 退出聊天室
     */
    private void abort() {
        // Stops the refresh and cancels the history request.
        unscheduleRefresh();
        cancelChatRecordJob();
    }

    /**
     * 发送消息, 检测内容长度，并检测是否登陆
     */
    private void sendMessage() {
        // Trimmed first, so whitespace-only input counts as empty and the length check ignores
        // surrounding spaces.
        String content = mEmojiEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            AppToastUtil.showToast("你好像没说什么呀");
            return;
        } else if (content.length() > 140) {
            AppToastUtil.showToast("评论内容最多140个字");
            return;
        }

        if (!UserSessionManager.isUserLoggedIn()) {
            // The text stays in the input box, so onActivityResult can read it back and send it
            // after a successful login.
            LoginMainActivity.launch(this, REQUEST_CODE_SUBMIT);
        } else {
            sendMessage(content, true);
            scrollToBottom();
            // The immediate scroll and the delayed one both target the newest row.
            scrollToBottomWithDelay();
            resetEmojiEditText();
        }
    }

    /**
     * 发送SayUnit对象
     * @param content
     */
    private void sendMessage(String content, boolean immediate) {
        // The record is appended before the unit goes to the service so it appears at once, and
        // the unit's tag points back to it so onSend can set its send state.
        if (content == null || mAdapter == null) {
            return;
        }

        SayUnit unit = new SayUnit();
        unit.setContent(content);

        ChatRecord cr = ChatRecord.parse(unit);
        unit.setTag(cr);

        appendChatRecord(cr);

        if (immediate) {
            if (mChatService != null) {
                mChatService.send(unit);
            }
        } else {
            mPendingChatRecord = cr;
        }
    }

    /**
     * 发送失败重试发送
     * @param cr
     */
    private void sendMessageAgain(ChatRecord cr) {
        // Needs a bound service, since the rebuilt unit is sent straight away.
        if (cr == null || mAdapter == null || mChatService == null) {
            return;
        }

        SayUnit unit = new SayUnit();
        unit.setToClientId("all");
        // Content, time and vt are copied from the existing record, and the same record becomes
        // the tag so onSend updates it rather than a new one.
        unit.setContent(cr.getContent());
        unit.setTime(cr.getTime());
        unit.setVt(cr.getVt());

        unit.setTag(cr);

        // States are reset to SENDING and WAITING before the record is appended again and sent.
        cr.setSendState(ChatRecord.SendState.SENDING);
        cr.setAckState(ChatRecord.AckState.WAITING);

        appendChatRecord(cr);
        mChatService.send(unit);
    }

    /**
     * 将ChatRecord添加到列表末尾
     * @param cr
     */
    private void appendChatRecord(ChatRecord cr) {
        if (mAdapter != null) {
            mAdapter.addLast(cr);
            // Hides any loading, empty or error tips once the list has at least one record.
            if (mStatusView != null) {
                mStatusView.hide();
            }
        }
    }

    private void initRequestBody() {
        // Page 0 marks that no page has loaded yet; each request asks for 20 records, starting at
        // cursor -1.
        mRequestBody.setPage(0);
        mRequestBody.setRoomId(mMatchId);
        mRequestBody.setOrder(false);
        mRequestBody.setCursor(-1);
        mRequestBody.setCount(20);
    }

    /**
     * 网络请求获得数据然后更新界面
     */
    private void loadFirstPage() {
        // Any previous request is cancelled, and page and cursor reset to 1 and -1, so this always
        // fetches the newest records.
        cancelChatRecordJob();

        mRequestBody.setPage(1);
        mRequestBody.setCursor(-1);
        mNoMoreRecords = false;

        // Pull-down is disabled while the first page loads and re-enabled when it ends.
        mRefreshView.setPullDownable(false);
        mStatusView.showLoading();
        String url = ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH, "/chatapi/getcommentslistbyid");
        mChatRecordJob = DownLoadJobFactory.creatDownLoadJob(url, new ChatRecordModel(), mRequestBody.getParams());
        mChatRecordJob.setDownloadJobListener(new DownLoadJobInterceptableListener() {
            @Override
            public void downloadEnded(IModel model) {
                mRefreshView.setPullDownable(true);
                mStatusView.hide();
                hideRefreshViewLoading(0);

                ChatRecordModel recordModel = (ChatRecordModel)model;
                // The first page ends the history when it already holds every record: total 15
                // with 15 returned gives true, total 50 with 20 returned gives false.
                mNoMoreRecords = recordModel.getChatRecordList().size() >= recordModel.getTotal();
                // The server's cursor is stored and sent with the next page request, since
                // getParams is read when loadNextPage creates its job.
                mRequestBody.setCursor(recordModel.getCursor());
                // Replaces the adapter's contents with this page, then jumps to the newest record.
                mAdapter.setChatRecordList(recordModel.getChatRecordList());
                showEmptyTipsIfNecessary();
                scrollToBottom();
            }

            @Override
            public void onCancelProgDlg() {
            }

            @Override
            public void onIntercept() {
                // Interception, connection errors and response errors all end in connectError.
                connectError();
            }

            @Override
            public void onPrepareParams() {
            }

            @Override
            public void onConnectedError(int httpStatusCode) {
                connectError();
            }

            @Override
            public void onResponseError() {
                connectError();
            }
        });
        mChatRecordJob.start();
    }

    private void connectError() {
        // Resetting the page to 0 makes the next pull-down or resume do a first page load instead
        // of a next page load.
        mRequestBody.setPage(0);
        hideRefreshViewLoading(-1);
        showNetworkError();
    }

    private void loadNextPage() {
        cancelChatRecordJob();

        // The page is raised before the request; each failure callback lowers it again, so page 2
        // becomes 3 and falls back to 2 on error.
        mRequestBody.setPage(mRequestBody.getPage()+1);
        String url = ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH, "/chatapi/getcommentslistbyid");
        mChatRecordJob = DownLoadJobFactory.creatDownLoadJob(url, new ChatRecordModel(), mRequestBody.getParams());
        mChatRecordJob.setDownloadJobListener(new DownLoadJobInterceptableListener() {
            @Override
            public void downloadEnded(IModel model) {
                //记下第一个可见行的位置
                int firstPosition = mListView.getFirstVisiblePosition();
                View firstView = mListView.getChildAt(0);
                // The first row's pixel offset, used below to keep the visible rows in place after
                // older rows are inserted above them.
                int top = firstView == null ? 0 :firstView.getTop();

                ChatRecordModel recordModel = (ChatRecordModel)model;
                List<ChatRecord> list = recordModel.getChatRecordList();
                // Unlike the first page, which compares against the total, here an empty page is
                // what ends the history.
                mNoMoreRecords = list.isEmpty();


                if (mNoMoreRecords) {
                    hideRefreshViewLoading("没有更多聊天记录");
                } else {
                    hideRefreshViewLoading(0);
                }

                // The return value is used as the number of rows the existing rows moved down.
                int offset = mAdapter.addFirst(recordModel.getChatRecordList());
                showEmptyTipsIfNecessary();
                
                //1、设置Selection和top，跳转到指定的位置，并保证上下移动滚动条的位置不变
                //2、如果firstPosition==0, 定位到新加载记录的末尾
                if (firstPosition == 0) {
                    // At the very top, the list jumps to the last of the new rows: with 20 rows
                    // added, row 19 is put at the top.
                    offset = offset > 0 ? offset - 1 : 0;
                    mListView.setSelectionFromTop(offset, 0);
                } else {
                    // Otherwise the same rows stay where they were: first visible 3 with 20 added
                    // selects row 23 at the old pixel offset.
                    mListView.setSelectionFromTop(firstPosition + offset, top);
                }
            }

            @Override
            public void onCancelProgDlg() {
            }

            @Override
            public void onIntercept() {
                // Each failure undoes the page increment made before the request.
                mRequestBody.setPage(mRequestBody.getPage()-1);
                hideRefreshViewLoading(-1);
            }

            @Override
            public void onPrepareParams() {
            }

            @Override
            public void onConnectedError(int httpStatusCode) {
                mRequestBody.setPage(mRequestBody.getPage()-1);
                hideRefreshViewLoading(-1);
            }

            @Override
            public void onResponseError() {
                mRequestBody.setPage(mRequestBody.getPage()-1);
                hideRefreshViewLoading(-1);
            }
        });
        mChatRecordJob.start();
    }

    private void cancelChatRecordJob() {
        // The reference is cleared even for a finished job, so a later load always starts from
        // null.
        if (mChatRecordJob != null && mChatRecordJob.isRunning()) {
            mChatRecordJob.cancel();
        }
        mChatRecordJob = null;
    }

    private void showEmptyTipsIfNecessary() {
        if (mAdapter != null && mAdapter.getCount() == 0 && mStatusView != null) {
            // The empty-list text depends on whether the room is already closed.
            String tips = CommonUtils.getResString(
                    isChatRoomClosed() ? R.string.chat_room_is_closed :R.string.no_chat_record);
            mStatusView.showTips(tips);
        }
    }

    /**
     * The result is passed on to the pull layout as is: 0 on success, -1 on failure, or a message
     * when there is nothing more to load.
     */
    private void hideRefreshViewLoading(Object result) {
        if (mRefreshView != null) {
            mRefreshView.notifyPullDownHandled(result);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(getClass(), "ChatService is onServiceConnected()!");

        // Only a ChatBinder is used; the service is closed first, then both callbacks are set on
        // it, and openChatServiceIfNecessary decides whether to reopen it.
        if (service instanceof ChatService.ChatBinder) {
            ChatService.ChatBinder binder = (ChatService.ChatBinder) service;
            mChatService = binder.getChatService();
            mChatService.close();
            mChatService.setChatCallback(this);
            mChatService.setServiceCallback(this);

            openChatServiceIfNecessary();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(getClass(), "ChatService is onServiceDisconnected()!");

        // Callbacks are detached and the reference dropped, so onStart binds again on the next
        // start.
        if (mChatService != null) {
            mChatService.setChatCallback(null);
            mChatService.setServiceCallback(null);
            mChatService.close();
            mChatService = null;
        }
    }

    @Override
    public void onServiceClosed() {
        // A service that closes itself is unbound, and mChatService becomes null so onStart
        // rebinds.
        unbindChatService();
    }

    private void bindChatService() {
        Intent intent = new Intent(getActivity(), ChatService.class);
        getActivity().bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    private void unbindChatService() {
        Activity activity = getActivity();
        if (activity != null) {
            try {
                // unbindService throws when the connection is not registered, which is ignored
                // here, and mChatService is cleared in every case.
                activity.unbindService(this);
            } catch (Exception e) {
            }
        }

        mChatService = null;
    }

    protected boolean isOnline() {
        return mChatService != null && mChatService.isOnline();
    }

    @Override
    public void onOpen() {
        // Posted to the UI thread, where the parked record from a post-login send is resent once
        // and then cleared.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                if (mPendingChatRecord != null) {
                    sendMessageAgain(mPendingChatRecord);
                    mPendingChatRecord = null;
                }
            }
        });
    }

    @Override
    public void onMessage(MessageUnit msg) {
        ChatRecord cr = ChatRecord.parse(msg);
        // Live messages and live broadcasts both go through the batching path rather than straight
        // into the adapter.
        appendChatRecordInBatchModel(cr);
    }

    @Override
    public void onLive(LiveUnit live) {
        ChatRecord cr = ChatRecord.parse(live);
        appendChatRecordInBatchModel(cr);
    }

    /**
     * Only the record that lands in an empty buffer schedules a flush; records arriving before
     * that flush simply join the buffer.
     */
    private void appendChatRecordInBatchModel(final ChatRecord cr) {
        if (cr == null) {
            return;
        }

        boolean scheduled;
        synchronized (mChatRecordList) {
            scheduled = mChatRecordList.isEmpty();
            mChatRecordList.addLast(cr);
        }

        if (scheduled && !mSingleThread.isShutdown()) {
            mSingleThread.execute(new Runnable() {
                @Override
                public void run() {
                    long now = System.currentTimeMillis();
                    // Absolute difference, so a clock set backwards cannot produce a negative
                    // wait.
                    long delta = Math.abs(now - mLastScrollTime);
                    boolean sleep = delta < SCROLL_TIME_INTERVAL;
                    // With 120 ms since the last flush, the task sleeps 380 ms; at 500 ms or more
                    // it does not sleep.
                    long time = SCROLL_TIME_INTERVAL - delta; time = time > 0 ? time : 0;
                    if (sleep) {
                        try {
                            Thread.sleep(time);
                        } catch (InterruptedException e) {
                        }
                    }

                    mRootView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Decided before the new rows are added, because adding them moves the
                            // bottom of the list.
                            boolean scroll = shouldScrollToBottom();
                            synchronized (mChatRecordList) {
                                // The buffer is copied into the adapter and cleared under the same
                                // lock, so a record added concurrently lands either in this flush
                                // or schedules the next one.
                                mAdapter.addLast(mChatRecordList);
                                mChatRecordList.clear();
                            }

                            if (mStatusView != null) {
                                mStatusView.hide();
                            }

                            if (scroll) {
                                scrollToBottom();
                            } else {
                                // When the reader has scrolled up, the view stays put and the
                                // unread badge is updated instead.
                                setUnreadMessageCount(mAdapter.getUnreadRealTimeMessageCount());
                            }

                            mLastScrollTime = System.currentTimeMillis();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onCommand(final CommandUnit cmd) {
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                if (cmd == null || mAdapter == null)  {
                    return;
                }

                // A DELETE command removes the record with that message id and recomputes the
                // unread badge.
                switch (cmd.getCommand()) {
                case DELETE:
                    mAdapter.delete(cmd.getMessageId());
                    setUnreadMessageCount(mAdapter.getUnreadRealTimeMessageCount());
                    break;
                }
            }
        });
    }

    @Override
    public void onError(final ErrorUnit e) {
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                switch (e.getCode()) {
                case 1101://被禁言
                    AppToastUtil.showToast("抱歉，你已被禁言");
                    if (mAdapter != null) {
	                    mAdapter.onForbidden();
                    }
                    break;
                // Launches the login screen for this code; every other code shows the error's own
                // text.
                case 9001:
                    LoginMainActivity.launch(getActivity());
                    break;
                default:
                    AppToastUtil.showToast(e.getContent());
                    break;
                }
            }
        });
    }

    @Override
    public void onSend(final ChatUnit unit, final int code) {

        if (unit instanceof SayUnit) {
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    SayUnit say = (SayUnit)(unit);
                    Object tag = say.getTag();
                    if (tag instanceof ChatRecord) {
                        ChatRecord cr = (ChatRecord)tag;
                        // Code 0 marks the record as sent; any other code marks it failed, and the
                        // tag is then cleared so a second callback for this unit changes nothing.
                        cr.setSendState(code == 0 ?
                                ChatRecord.SendState.SUCCESS : ChatRecord.SendState.FAILURE);
                        mAdapter.notifyDataSetChanged();
                        say.setTag(null);
                    }
                }
            });
        } else if (unit instanceof ReportUnit) {
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    // A report only shows a toast when it fails.
                    if (code != 0) {
                        AppToastUtil.showToast("举报失败");
                    }
                }
            });
        }

    }

    @Override
    public void onConnectionLost() {
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.onConnectionLost();
                }
            }
        });
    }

    /**
     * Holds at most one record waiting for the service to open; it is set after login and cleared
     * by onOpen or a cancelled login.
     */
    private volatile ChatRecord mPendingChatRecord;

    @Override
    public void onPopupChatMenu(final ChatRecord cr) {
        if (cr == null) {
            return;
        }

        final String[] items;
        // Logged-out users and closed rooms get only the copy item; otherwise the menu depends on
        // who sent the record, and any other type shows no menu.
        final boolean loggedAndNotClosed = UserSessionManager.isUserLoggedIn() && !isChatRoomClosed();
        if (!loggedAndNotClosed) {
            items = new String[] { "复制" };
        } else {
            switch (cr.getType()) {
            case ME:
                items = new String[] { "复制", "重发" };
                break;
            case OTHER:
                items = new String[] { "复制", "转发", "举报" };
                break;
            case ADMIN:
                items = new String[] { "复制", "转发" };
                break;
            default:
                return;
            }
        }

        ListDialog dialog = new ListDialog(getActivity());
        dialog.setItems(items, new ListDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, CharSequence text) {
                // The index is a position in items above, so index 1 is resend for the user's own
                // records and forward for others, and index 2 exists only for other users'
                // records.
                switch (which) {
                case 0:
                    PostsTextView.copyToClipboard(cr.getContent());
                    break;
                case 1:
                    // 发送失败或被禁言的消息重发，否则转发其内容
                    if (cr.isSendFailure() || cr.isForbidden()) {
                        sendMessageAgain(cr);
                    } else {
                        sendMessage(cr.getContent(), true);
                        scrollToBottom();
                    }
                    break;
                case 2:
                    //举报
                    showReportDialog(cr);
                    break;
                }

                dialog.dismiss();
            }
        });

        dialog.show();
        closeAllKeyboards();
    }

    @Override
    public void onReadChatRecord(ChatRecord cr) {
        if (mAdapter != null) {
            // Reading a record only refreshes the unread badge from the adapter's count.
            setUnreadMessageCount(mAdapter.getUnreadRealTimeMessageCount());
        }
    }

    private void showReportDialog(final ChatRecord cr) {
        ListDialog dialog = new ListDialog(getActivity());
        dialog.setTitle("举报原因");
        String[] reasons = getResources().getStringArray(R.array.chat_reports);
        dialog.setItems(reasons, new ListDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, CharSequence text) {
                ReportUnit u = new ReportUnit();
                u.setRoomId(mMatchId);
                // The report reason is sent as its 1-based position in the reasons array: picking
                // the third reason sends "3".
                u.setContent(String.valueOf(which + 1));
                u.setCommentsOn(String.valueOf(cr.getId()));
                mChatService.send(u);

                dialog.dismiss();
            }
        });
        dialog.show();
        closeAllKeyboards();
    }

    /**
     * Latch that lets reaching the top trigger one automatic pull-down, armed again once the first
     * row scrolls out of view.
     */
    private boolean mAutoLoad = false;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0) {
            if (mAutoLoad) {
                return;
            }

            mAutoLoad = true;

            if (!mNoMoreRecords) {
                // Auto-loads only when the list overflows the screen, so a short list showing
                // every row does not keep pulling.
                if (visibleItemCount < totalItemCount && mRefreshView != null) {
                    mRefreshView.autoPullDown();
                }
            }
        } else {
            mAutoLoad = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any press, release or cancel on the list closes both keyboards; returning false leaves
        // scrolling and clicks to the list.
        if (v == mListView) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                closeAllKeyboards();
                break;

            case MotionEvent.ACTION_UP:
                closeAllKeyboards();
                break;

            case MotionEvent.ACTION_CANCEL:
                closeAllKeyboards();
                break;
            }
        }

        return false;
    }

    private boolean shouldScrollToBottom() {
        if (mListView == null || mAdapter == null) {
            return false;
        } else {
            // Adapter position of the last record including header rows: 30 records with one
            // header gives 30.
            int lastItemPosition = mAdapter.getCount() + mListView.getHeaderViewsCount() - 1;
            int firstVisiblePosition = mListView.getFirstVisiblePosition();
            int lastVisiblePosition = mListView.getLastVisiblePosition();

            if (!(firstVisiblePosition > lastItemPosition || lastVisiblePosition > lastVisiblePosition)) {
                // Child index is the position minus the first visible position: last 30 with first
                // visible 22 gives child 8.
                int index = lastItemPosition - firstVisiblePosition;
                View v = mListView.getChildAt(index);
                if (v != null) {
                    int offset = getResources().getDimensionPixelSize(R.dimen.chat_padding_bottom);
                    // True when the last row's bottom is within the list height plus the
                    // chat_padding_bottom allowance, meaning the reader is at the bottom.
                    return v.getBottom() < mListView.getMeasuredHeight() + offset;
                }
            }
        }

        return false;
    }

    private void scrollToBottom() {
        if (mListView == null || mAdapter == null) {
            return;
        }

        // Scrolling to the bottom counts everything as read, so the badge is cleared before
        // jumping to the last row.
        mAdapter.readAll();
        setUnreadMessageCount(0);

        int position = mAdapter.getCount() - 1;
        mListView.setSelectionFromTop(position, 0);
    }

    private void scrollToBottomWithDelay() {
        if (mListView == null || mAdapter == null) {
            return;
        }

        mAdapter.readAll();
        setUnreadMessageCount(0);

        // mScrollAction repeats the jump to the last row 100 ms later.
        mListView.postDelayed(mScrollAction, 100);
    }

    private final Runnable mScrollAction = new Runnable() {
        @Override
        public void run() {
            if (mListView == null || mAdapter == null) {
                return;
            }

            int position = mAdapter.getCount() - 1;
            mListView.setSelectionFromTop(position, 0);
        }
    };

    private void setUnreadMessageCount(int count) {
        if (count > 0) {
            // Counts above 99 show "99+"; zero or less hides the badge.
            String s = count > 99 ? "99+" : String.valueOf(count);
            mMessageTipsView.setText(s);
            mMessageTipsView.setVisibility(View.VISIBLE);
        } else {
            mMessageTipsView.setText("0");
            mMessageTipsView.setVisibility(View.GONE);
        }
    }
    
    private boolean isChatRoomClosed() {
        // With no host callback the room is treated as closed; otherwise ChatHelper decides from
        // the match time.
        return mCallback == null ? true : ChatHelper.isClosed(mCallback.getMatchTime());
    }

    private void showAdminLiveDialog() {
    	try {
    	    // The dialog is created once and reused; any exception while showing it is dropped,
    	    // and the keyboards are closed either way.
    	    if (mAdminLiveDialog == null) {
    	        mAdminLiveDialog = new AdminLiveDialog(getActivity(), R.style.dialog);
    	    }

    	    mAdminLiveDialog.show(mMatchId);
        } catch (Exception e) {
    	    // Nothing to do.
        }

        closeAllKeyboards();
    }
}
