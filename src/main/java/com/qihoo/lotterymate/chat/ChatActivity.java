/*
 * Runs the chat room for one football match. It takes a positive match id from saved state or the
 * launch intent, binds ChatService, and fetches match details on every resume. While the match is
 * not over, it fetches them again every 30 seconds. Each details response fills the team header,
 * score and state line, decides whether the room is closed, opens the chat service for a logged-in
 * user, and triggers the first history page once. Older history pages come from a pull-down on the
 * list. Live messages from the service callbacks are buffered and flushed onto the UI thread in
 * batches. A message typed before login is kept pending and is sent once the service reports it is
 * open.
 */
package com.qihoo.lotterymate.chat;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.activity.LoginMainActivity;
import com.qihoo.lotterymate.api.MatchState;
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
import com.qihoo.lotterymate.group.ServerGroup;
import com.qihoo.lotterymate.match.ServerOdds;
import com.qihoo.lotterymate.match.model.old.MatchDetailsModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.DownloadJobListener;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.AppUtils;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.DateUtils;
import com.qihoo.lotterymate.widgets.PostsTextView;
import com.qihoo.lotterymate.widgets.ResizeRelativeLayout;
import com.qihoo.lotterymate.widgets.ScoreView;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.emoji.EmojiconBoard;
import com.qihoo.lotterymate.widgets.emoji.EmojiconEditText;
import com.qihoo.lotterymate.widgets.emoji.data.Emojicon;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity acts as its own keyboard listener, service connection, chat callback, chat-record
 * callback and list scroll listener, so every event from those sources arrives at a method below.
 */
public class ChatActivity extends BaseActivity implements ResizeRelativeLayout.KeyBoardListener, ServiceConnection, ChatCallback, ChatRecordCallback, AbsListView.OnScrollListener {
    public final static String KEY_ISSUE = "key.issue";
    public final static String KEY_MATCH_ID = "key.match.id";
    public final static String KEY_VS_REVERSE = "key.vs.reverse";
    public final static String KEY_SALE_STATUS = "key.sale.status";
    /**
     * Used as both the first delay and the period of the details timer: 30 × 1000 = 30,000 ms.
     */
    public final static int REFRESH_INTERVAL = 30 * 1000;
    /**
     * Passed to the login screen so that onActivityResult can tell a return from login and resume
     * the send.
     */
    public final static int REQUEST_CODE_SUBMIT = 102;

    /**
     * Smallest gap, in ms, between two flushes of buffered live records into the list; see
     * appendChatRecordInBatchModel.
     */
    private final static int SCROLL_TIME_INTERVAL = 500;

    // ui
    private View mCloseButton;
    private SimpleDraweeView mHomeLogo;
    private TextView mHomeName;
    private SimpleDraweeView mAwayLogo;
    private TextView mAwayName;
    private ScoreView mScoreView;
    private TextView mMatchStateView;
    private PullLayout mRefreshView;
    private ListView mListView;
    private TextView mMessageTipsView;
    private StatusView mStatusView;
    private View mSubmitButton;
    private View mAdminLiveView;
    private View mEmojToolbar;
    private EmojiconEditText mEmojiEditText;
    private ImageView mEmojiSwitchButtom;
    private EmojiconBoard mEmojBoard;
    /**
     * Created the first time it is shown and reused after that.
     */
    private AdminLiveDialog mAdminLiveDialog;

    // model
    private ChatRecordAdapter mAdapter;

    // server
    private ChatService mChatService;
    /**
     * Kept so the running request can be cancelled before a new one starts, which allows at most
     * one details request at a time.
     */
    private DownloadJob mMatchDetailsJob;
    /**
     * Same rule for history requests: the first-page and next-page loads share this field, so
     * starting either one cancels the other.
     */
    private DownloadJob mChatRecordJob;

    // request/response params
    private int mMatchId;
    private String mIssue;
    private boolean mVsReverseFlag;
    private MatchDetailsModel mMatchDetails;
    /**
     * Holds the paging state of the history request. Page 0 means no page is loaded yet, and the
     * cursor is taken from the last first-page response.
     */
    private ChatRecordRequestBody mRequestBody = new ChatRecordRequestBody();
    /**
     * When true, the next successful details response also loads the first history page. The flag
     * is set again by a pull-down made without details and by an intent for another match.
     */
    private boolean mShouldLoadFirstPage = true;
    /**
     * Holds at most one record that was typed before login and shown right away. It is sent by
     * onOpen and then cleared, and it is also cleared when the login is cancelled.
     */
    private volatile ChatRecord mPendingChatRecord;

    // others
    private Timer mTimer;
    /**
     * Main-thread handler; the timer thread posts through it because refresh() touches views.
     */
    private Handler mHandler = new Handler();
    /**
     * The mTimer check stops a post that was queued just before unscheduleRefresh from starting a
     * refresh after the timer was cancelled.
     */
    private Runnable mRefreshTask = new Runnable() {

        @Override
        public void run() {
            if (mTimer != null) {
                refresh();
            }
        }
    };
    /**
     * Read from the intent or saved state with -1 as the default, and written back in
     * onSaveInstanceState.
     */
    private int mSaleStatus;
    /**
     * Set when the user toggles between the emoji board and the keyboard, so that the
     * keyboard-hide event it causes does not reset the text box.
     */
    private boolean mEmojiSwitchFlag = false;
    /**
     * Buffer for records that arrive through onMessage and onLive. Its own monitor guards it,
     * because it is filled on the callback thread and drained on the UI thread.
     */
    private final LinkedList<ChatRecord> mChatRecordList = new LinkedList<>();
    /**
     * Time of the last flush. It is written on the UI thread and read by the executor task to work
     * out how long to wait.
     */
    private long mLastScrollTime = 0;
    /**
     * One worker thread, so that only one wait-and-flush task runs at a time. It is shut down in
     * onDestroy, and the isShutdown check skips new tasks after that.
     */
    private ExecutorService mSingleThread = Executors.newSingleThreadExecutor();
    /**
     * Records that bindService was called, so that unbindService runs at most once.
     */
    private boolean mChatServiceBound = false;
    /**
     * Only the first details request shows the full loading view and blocks pull-down. Timer and
     * pull-down refreshes after that run quietly.
     */
    private boolean mShouldShowLoading = true;
    /**
     * Latch that lets reaching the top of the list fire one automatic pull-down. It is released
     * only when the first visible row moves away from position 0.
     */
    private boolean mAutoLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean success;
        // Saved state wins over the intent. Both carry the same four keys, which
        // initParamsFromBundle reads.
        if (savedInstanceState != null) {
            success = initParamsFromBundle(savedInstanceState);
        } else {
            success = initParamsFromIntent();
        }

        if (!success) {
            AppToastUtil.showToast("比赛信息有误！");
            finish();
        } else {
            setContentView(R.layout.activity_chat);
            initUi();
            initRequestBody();
            openChatService();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume. Besides refreshing the header, the response reopens the chat
        // service if it went offline and loads the first page while mShouldLoadFirstPage is set.
        getMatchDetails(mMatchId);
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped first so no refresh is posted during teardown. Shutting down the
        // executor stops new flush tasks from being scheduled. Closing the service unbinds and
        // also stops it.
        super.onDestroy();

        unscheduleRefresh();
        mSingleThread.shutdown();
        closeChatService();
    }

    /**
     * Looks up the views and wires the click, pull-down and scroll listeners. StatusView is
     * attached to the list to show the loading, empty and error states over it.
     */
    private void initUi() {
        mCloseButton = findViewById(R.id.chat_close);
        mHomeLogo = (SimpleDraweeView) findViewById(R.id.chat_home_logo);
        mHomeName = (TextView) findViewById(R.id.chat_home_name);
        mAwayLogo = (SimpleDraweeView) findViewById(R.id.chat_away_logo);
        mAwayName = (TextView) findViewById(R.id.chat_away_name);
        mScoreView = (ScoreView) findViewById(R.id.chat_score);
        mMatchStateView = (TextView) findViewById(R.id.chat_state);

        mCloseButton.setOnClickListener(this);

        mRefreshView = (PullLayout) findViewById(R.id.chat_refresh_view);
        mListView = (ListView) findViewById(R.id.chat_list_view);
        mAdminLiveView = findViewById(R.id.chat_live);
        mMessageTipsView = (TextView) findViewById(R.id.chat_tips);

        mStatusView = new StatusView(this);

        mRefreshView.setOnPullDownListener(new PullLayout.OnPullDownListener() {

            @Override
            public void onPullDown(PullLayout pl) {
                if (mMatchDetails == null) {
                    mShouldLoadFirstPage = true;
                    getMatchDetails(mMatchId);
                } else if (mRequestBody.getPage() < 1) {
                    loadFirstPage();
                } else {
                    loadNextPage();
                }
            }
        });

        mStatusView.attach(mListView, true);

        mAdapter = new ChatRecordAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);

        mAdminLiveView.setOnClickListener(this);
        mMessageTipsView.setOnClickListener(this);

        mEmojToolbar = findViewById(R.id.emoji_toolbar);
        mEmojiEditText = (EmojiconEditText) findViewById(R.id.emojicon_edit_text);
        // 140 characters, the same limit that sendMessage() checks after trimming.
        mEmojiEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
        mEmojiSwitchButtom = (ImageView) findViewById(R.id.emoji_btn);
        mEmojiSwitchButtom.setOnClickListener(this);

        mSubmitButton = (Button) findViewById(R.id.submit_btn);
        mSubmitButton.setOnClickListener(this);

        initEmojiToolbar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_close:
                abort();
                break;
            case R.id.chat_live:
                showAdminLiveDialog();
                break;
            case R.id.chat_tips:
                scrollToBottom();
                break;
            case R.id.emoji_btn:
                emojiBoardControl();
                break;
            case R.id.submit_btn:
                sendMessage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_SUBMIT:
                if (resultCode == RESULT_OK) {
                    if (isChatRoomClosed()) {
                        setEmojiToolbarEnabled(false);
                        if (mChatService != null) {
                            mChatService.close();
                        }
                    } else {
                        setEmojiToolbarEnabled(true);

                        if (UserSessionManager.isUserLoggedIn()) {
                            if (mChatService != null && !mChatService.isOnline()) {
                                String text = mEmojiEditText.getEditableText().toString().trim();
                                if (text.length() > 0) {
                                    sendMessage(text, false);
                                    scrollToBottom();
                                }

                                resetEmojiEditText();
                                if (mEmojBoard != null && mEmojBoard.isShowing()) {
                                    changeEmojiKeyboardIcon(mEmojiSwitchButtom, R.drawable.toolbar_emoji);
                                    mEmojBoard.closeEmojiBoard();
                                }

                                mChatService.open(mMatchId);
                            }
                        }
                    }
                } else {
                    // The login was cancelled, so any record still waiting for onOpen is dropped.
                    mPendingChatRecord = null;
                }
                break;
        }
    }

    /**
     * The toolbar stays hidden until showMatchDetails makes it visible. Losing focus clears the
     * text. The submit button is enabled only while the box is non-empty; text of only spaces
     * enables it but is rejected by the trim in sendMessage().
     */
    private void initEmojiToolbar() {
        mEmojToolbar.setVisibility(View.GONE);

        mEmojiEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    resetEmojiEditText();
                }
            }
        });

        mEmojiEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    mSubmitButton.setEnabled(true);
                } else {
                    mSubmitButton.setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void afterTextChanged(Editable s) {}
        });

        mSubmitButton.setEnabled(false);

        mEmojBoard = new EmojiconBoard(findViewById(R.id.root_view), this);
        mEmojBoard.setOnEmojiBoardListener(new EmojiconBoard.OnEmojiconBoardListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                EmojiconBoard.input(mEmojiEditText, emojicon);
            }

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                EmojiconBoard.onKeyDelete(mEmojiEditText);
            }

            // When the soft keyboard opens over a visible emoji board, the board is closed so the
            // two are never shown together, and the list moves to the newest message.
            @Override
            public void onOpenKeyBoard(EmojiconBoard emojiboard, int keyboardwidth) {
                if (emojiboard.isShowing()) {
                    changeEmojiKeyboardIcon(mEmojiSwitchButtom, R.drawable.toolbar_emoji);
                    emojiboard.closeEmojiBoard();
                }

                scrollToBottom();
            }

            @Override
            public void onCloseKeyBoard(EmojiconBoard emojiboard, int keyboardwidth) {}
        });

        resetEmojiEditText();
    }

    /**
     * Disabling also clears the text and shows the closed-room hint. Enabling keeps the current
     * text and enables submit only if that text is non-empty.
     */
    private void setEmojiToolbarEnabled(boolean enable) {
        mEmojiSwitchButtom.setEnabled(enable);
        mEmojiEditText.setEnabled(enable);

        if (enable) {
            String text = mEmojiEditText.getText().toString();
            mSubmitButton.setEnabled(text.length() != 0);
        } else {
            mSubmitButton.setEnabled(false);
        }

        if (enable) {
            mEmojiEditText.setHint(R.string.say_your_view);
        } else {
            setEmojiEditText("", R.string.chat_room_is_closed);
        }
    }

    /**
     * Focus is cleared first. That fires the focus listener, whose reset runs with focus already
     * gone, so it does not recurse, and the text and hint passed here are applied last. The soft
     * keyboard is then closed.
     */
    private void setEmojiEditText(CharSequence text, int hint) {
        if (mEmojiEditText.hasFocus()) {
            mEmojiEditText.clearFocus();
        }

        mEmojiEditText.setText(text);
        mEmojiEditText.setHint(hint);

        EmojiconBoard.closeSoftKeyboard(this);
    }

    private void resetEmojiEditText() {
        setEmojiEditText("", R.string.say_your_view);
    }

    /**
     * Switches between the emoji board and the soft keyboard and swaps the toolbar icon to match.
     * The flag is set before the switch, so onKeyBoardHide does not wipe the text. Scrolling is
     * delayed because the layout is still resizing.
     */
    private void emojiBoardControl() {
        mEmojiSwitchFlag = true;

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

    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    @Override
    public void onBackPressed() {
        if (mEmojBoard != null && mEmojBoard.isShowing()) {
            changeEmojiKeyboardIcon(mEmojiSwitchButtom, R.drawable.toolbar_emoji);
            mEmojBoard.closeEmojiBoard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onKeyBoardHide() {
        if (mEmojiSwitchFlag) {
            mEmojiSwitchFlag = false;
        } else {
            if (TextUtils.isEmpty(mEmojiEditText.getText().toString())) {
                resetEmojiEditText();
            }
        }
    }

    @Override
    public void onKeyBoardPopUp() {
    }

    @Override
    public void closeKeyBoard() {}

    /**
     * Used before showing dialogs and on network errors, so that the board does not stay open
     * under them.
     */
    private void closeEmojiBoard() {
        if (mEmojBoard != null && mEmojBoard.isShowing()) {
            changeEmojiKeyboardIcon(mEmojiSwitchButtom, R.drawable.toolbar_emoji);
            mEmojBoard.closeEmojiBoard();
        }
    }

    /**
     * A timer tick reloads only the match details. The chat list is not reloaded here because live
     * messages arrive through the service.
     */
    protected void refresh() {
        getMatchDetails(mMatchId);
    }

    private void cancelMatchDetailsJob() {
        if (mMatchDetailsJob != null && mMatchDetailsJob.isRunning()) {
            mMatchDetailsJob.cancel();
        }

        mMatchDetailsJob = null;
    }

    /**
     * A match id of zero or less finishes the activity. Otherwise it sends the match id and the
     * device id. Any response that is not a MatchDetailsModel, including null, counts as a
     * failure: the pull-down gets -1 and the network error path runs. Success hands 0 to the
     * pull-down and the model to showMatchDetails.
     */
    private void getMatchDetails(int matchId) {
        cancelMatchDetailsJob();

        if (matchId <= 0) {
            abort();
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("match", String.valueOf(matchId));
            params.put("dno", AppUtils.getDeviceID());

            if (mShouldShowLoading) {
                mShouldShowLoading = false;
                mRefreshView.setPullDownable(false);
                mStatusView.showLoading();
            }

            mMatchDetailsJob = new DownloadJob(ServerOdds.QUERY_JCZQ_MATCH_DETAIL, new MatchDetailsModel(), params);
            mMatchDetailsJob.setDownloadJobListener(new DownloadJobListener() {

                @Override
                public void onPrepareParams() {}

                @Override
                public void onCancelProgDlg() {}

                @Override
                public void downloadEnded(IModel model) {
                    mRefreshView.setPullDownable(true);
                    mStatusView.hide();

                    if (model != null && model instanceof MatchDetailsModel) {
                        hideRefreshViewLoading(0);
                        showMatchDetails((MatchDetailsModel) model);
                    } else {
                        hideRefreshViewLoading(-1);
                        showNetworkError();
                    }
                }

                @Override
                public void onResponseError() {}
            });
            mMatchDetailsJob.start();
        }
    }

    /**
     * The error tip appears only when the list is empty, so records already on screen stay visible
     * after a failed refresh.
     */
    private void showNetworkError() {
        if (mStatusView != null && mAdapter != null) {
            if (mAdapter.getCount() <= 0) {
                mStatusView.showEmptyTips("网络异常！");
            }
        }

        closeEmojiBoard();
    }

    /**
     * A response for a match other than mMatchId shows an error toast and ends the screen. A match
     * that is not over has its timer restarted, so the 30 s countdown begins again from each
     * response. A finished match stops the timer, and other states leave the timer as it is. The
     * details then decide whether input is enabled and whether the service should be open.
     */
    private void showMatchDetails(MatchDetailsModel model) {
        if (model != null) {
            if (model.getMatchId() != mMatchId) {
                AppToastUtil.showToast("比赛信息有误！");
                abort();
            } else {
                mMatchDetails = model;

                if (MatchState.notOver(mMatchDetails.getMatchState())) {
                    scheduleRefresh(REFRESH_INTERVAL);
                } else if (MatchState.isFinish(mMatchDetails.getMatchState())) {
                    unscheduleRefresh();
                }

                updateUi();
                showEmptyTipsIfNecessary();

                if (mShouldLoadFirstPage) {
                    mShouldLoadFirstPage = false;
                    loadFirstPage();
                }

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
        }
    }

    /**
     * Logos are loaded only for positive team ids. An empty team name falls back to the home or
     * away string resource.
     */
    private void updateUi() {
        if (mMatchDetails.getHomeId() > 0) {
            downloadLogo(mHomeLogo, mMatchDetails.getHomeId());
        }

        if (mMatchDetails.getAwayId() > 0) {
            downloadLogo(mAwayLogo, mMatchDetails.getAwayId());
        }

        if (!TextUtils.isEmpty(mMatchDetails.getHomeName())) {
            setTeamName(mHomeName, mMatchDetails.getHomeName());
        } else {
            mHomeName.setText(getString(R.string.home));
        }

        if (!TextUtils.isEmpty(mMatchDetails.getAwayName())) {
            setTeamName(mAwayName, mMatchDetails.getAwayName());
        } else {
            mAwayName.setText(getString(R.string.away));
        }

        setMatchScore();
        setMatchState();
    }

    /**
     * Callers only pass non-empty names, so the null branch only matters for other callers.
     */
    private void setTeamName(TextView textView, String teamName) {
        if (teamName == null) {
            textView.setText("");
        } else {
            textView.setText(teamName);
        }
    }

    /**
     * Builds a fixed static image address that ends in the team id plus ".png", and hands it to
     * the image view to load.
     */
    private void downloadLogo(SimpleDraweeView teamLogo, int teamId) {
        String url = "http://static.example/d/_zaixianyingxiao/liansai/team/logo/" + teamId + ".png";
        teamLogo.setImageURI(Uri.parse(url));
    }

    /**
     * A negative goal count on either side means there is no score to show, so "VS" is shown.
     * States before kick-off show "VS", ended states show a settled score, and running states show
     * the score marked as in play. States not listed leave the view as it was.
     */
    private void setMatchScore() {
        if (mMatchDetails != null && mScoreView != null) {
            if (mMatchDetails.getHomeWholeGoals() >= 0 && mMatchDetails.getAwayWholeGoals() >= 0) {
                switch (mMatchDetails.getMatchState()) {
                    case MatchState.DELAY:
                    case MatchState.CANCEL:
                    case MatchState.NOT_STARTED:
                        mScoreView.setText("VS");
                        break;

                    case MatchState.BREAK_OFF:
                    case MatchState.ABORTED:
                    case MatchState.OVER:
                        mScoreView.setHomeScore(mMatchDetails.getHomeWholeGoals());
                        mScoreView.setAwayScore(mMatchDetails.getAwayWholeGoals());
                        mScoreView.setInPlay(false);
                        break;

                    case MatchState.FIRST_HALF:
                    case MatchState.HALF_TIME:
                    case MatchState.SECOND_HALF:
                    case MatchState.PLUS:
                        mScoreView.setHomeScore(mMatchDetails.getHomeWholeGoals());
                        mScoreView.setAwayScore(mMatchDetails.getAwayWholeGoals());
                        mScoreView.setInPlay(true);
                        break;
                }
            } else {
                mScoreView.setText("VS");
            }
        }
    }

    /**
     * Nothing is changed without a match time. Before kick-off the line shows the two parts from
     * DateUtils.getDayString joined by a space, and only when both parts are present. After
     * kick-off the start time is used, or the match time when no start time exists.
     */
    private void setMatchState() {
        if (mMatchDetails != null && mMatchStateView != null && !TextUtils.isEmpty(mMatchDetails.getMatchTime())) {
            switch (mMatchDetails.getMatchState()) {
                case MatchState.DELAY:
                case MatchState.CANCEL:
                case MatchState.NOT_STARTED:
                    String[] times = DateUtils.getDayString(mMatchDetails.getMatchTime());
                    if (times != null && times.length == 2 && !TextUtils.isEmpty(times[0]) && !TextUtils.isEmpty(times[1])) {
                        mMatchStateView.setText(times[0] + " " + times[1]);
                    }
                    break;

                case MatchState.BREAK_OFF:
                case MatchState.ABORTED:
                case MatchState.FIRST_HALF:
                case MatchState.HALF_TIME:
                case MatchState.SECOND_HALF:
                case MatchState.PLUS:
                case MatchState.OVER:
                    String startTime;
                    if (TextUtils.isEmpty(mMatchDetails.getMatchStartTime())) {
                        startTime = mMatchDetails.getMatchTime();
                    } else {
                        startTime = mMatchDetails.getMatchStartTime();
                    }

                    // Extra-time and penalty totals add up the periods. For example, whole 1:1 and
                    // over 1:0 give "加时结束 2:1". Adding kicks of 4:3 appends " 点球结束 6:4", because
                    // 1+1+4 = 6 and 1+0+3 = 4.
                    if (mMatchDetails.getMatchState() == MatchState.OVER && !isNormalEnd(mMatchDetails)) {
                        StringBuilder sb = new StringBuilder();

                        if (mMatchDetails.getHomeOverGoals() >= 0 && mMatchDetails.getAwayOverGoals() >= 0) {
                            sb.append("加时结束 ");
                            sb.append(mMatchDetails.getHomeWholeGoals() + mMatchDetails.getHomeOverGoals());
                            sb.append(":");
                            sb.append(mMatchDetails.getAwayWholeGoals() + mMatchDetails.getAwayOverGoals());
                        }

                        if (mMatchDetails.getHomeKickGoals() >= 0 && mMatchDetails.getAwayKickGoals() >= 0) {
                            if (mMatchDetails.getHomeKickGoals() > 0 || mMatchDetails.getAwayKickGoals() > 0) {
                                sb.append(" 点球结束 ");
                                sb.append(mMatchDetails.getHomeWholeGoals() + mMatchDetails.getHomeOverGoals() + mMatchDetails.getHomeKickGoals());
                                sb.append(":");
                                sb.append(mMatchDetails.getAwayWholeGoals() + mMatchDetails.getAwayOverGoals() + mMatchDetails.getAwayKickGoals());
                            }
                        }

                        mMatchStateView.setText(sb.toString());
                    } else {
                        // All other started or ended cases show the elapsed time from DateUtils,
                        // followed by the half-time score, which may be empty.
                        mMatchStateView.setText(DateUtils.getMatchDuringTime(this, mMatchDetails.getMatchState(), startTime, mMatchDetails.getHalfMatchTime(), mMatchDetails.getTimeStamp()) + " " + getHalfGoals());
                    }
                    break;
            }
        }
    }

    /**
     * True when neither extra time nor penalties produced goals. A pair counts as absent when
     * either side is negative or both sides are ≤ 0; && binds tighter than ||. For example, over
     * 0:0 with kicks -1:-1 gives true, while over 1:0 gives false.
     */
    private boolean isNormalEnd(MatchDetailsModel matchDetail) {
        return (matchDetail.getHomeOverGoals() < 0 || matchDetail.getAwayOverGoals() < 0 || matchDetail.getHomeOverGoals() <= 0 && matchDetail.getAwayOverGoals() <= 0) && (matchDetail.getHomeKickGoals() < 0 || matchDetail.getAwayKickGoals() < 0 || matchDetail.getHomeKickGoals() <= 0 && matchDetail.getAwayKickGoals() <= 0);
    }

    /**
     * Returns an empty string if either half-time count is negative. Home 1 and away 0 give
     * "半场1:0".
     */
    private String getHalfGoals() {
        String halfScore = "";
        if (mMatchDetails.getHomeHalfGoals() >= 0 && mMatchDetails.getAwayHalfGoals() >= 0) {
            halfScore += "半场" + mMatchDetails.getHomeHalfGoals() + ":" + mMatchDetails.getAwayHalfGoals();
        }

        return halfScore;
    }

    /**
     * Any earlier timer is cancelled first, so there is never more than one. The first tick comes
     * after a full interval and then one comes every interval. Each tick runs on the timer thread
     * and only posts mRefreshTask to the main thread.
     */
    protected void scheduleRefresh(int interval) {
        unscheduleRefresh();

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mHandler.post(mRefreshTask);
            }
        }, interval, interval);
    }

    /**
     * Removes a post that has not run yet, as well as cancelling the timer. Setting mTimer to null
     * makes mRefreshTask skip any post that was already queued.
     */
    protected void unscheduleRefresh() {
        if (mTimer != null) {
            mHandler.removeCallbacks(mRefreshTask);
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Stops the timer and both jobs before finishing, so that no response arrives at the activity
     * after it closes.
     */
    private void abort() {
        unscheduleRefresh();
        cancelMatchDetailsJob();
        cancelChatRecordJob();
        finish();
    }

    /**
     * The trimmed text is checked in order: empty, over 140 characters, then not logged in. In the
     * not-logged-in case the login screen opens and the text stays in the box for
     * onActivityResult. Otherwise the text is sent at once, the list moves to the bottom, and the
     * box and emoji board are reset.
     */
    private void sendMessage() {
        String content = mEmojiEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            AppToastUtil.showToast("你好像没说什么呀");
        } else if (content.length() > 140) {
            AppToastUtil.showToast("评论内容最多140个字");
        } else if (!UserSessionManager.isUserLoggedIn()) {
            LoginMainActivity.launch(this, REQUEST_CODE_SUBMIT);
        } else {
            sendMessage(content, true);
            scrollToBottom();

            // reset view
            resetEmojiEditText();
            if (mEmojBoard != null && mEmojBoard.isShowing()) {
                changeEmojiKeyboardIcon(mEmojiSwitchButtom, R.drawable.toolbar_emoji);
                mEmojBoard.closeEmojiBoard();
            }
        }
    }

    /**
     * Does nothing until the service is bound. The record is added to the list before the send,
     * and the tag links the unit to that record so that onSend can mark it as succeeded or failed.
     * When immediately is false, the record waits in mPendingChatRecord for onOpen.
     */
    private void sendMessage(String msg, boolean immediately) {
        if (msg != null && mAdapter != null && mChatService != null) {
            SayUnit u = new SayUnit();
            u.setContent(msg);

            ChatRecord cr = ChatRecord.parse(u);
            u.setTag(cr);
            appendChatRecord(cr);
            if (immediately) {
                mChatService.send(u);
            } else {
                mPendingChatRecord = cr;
            }
        }
    }

    /**
     * Rebuilds a unit from the record's content, time and vt, addressed to "all". The record is
     * set back to sending and waiting and is passed to appendChatRecord again before it is sent.
     */
    private void sendMessageAgain(ChatRecord cr) {
        if (cr != null && mAdapter != null && mChatService != null) {
            SayUnit u = new SayUnit();
            u.setToClientId("all");
            u.setContent(cr.getContent());
            u.setTime(cr.getTime());
            u.setVt(cr.getVt());
            u.setTag(cr);

            cr.setSendState(ChatRecord.SendState.SENDING);
            cr.setAckState(ChatRecord.AckState.WAITING);

            appendChatRecord(cr);
            mChatService.send(u);
        }
    }

    /**
     * Any loading or empty tip is hidden once a record has been added.
     */
    private void appendChatRecord(ChatRecord cr) {
        if (mAdapter != null) {
            mAdapter.addLast(cr);

            if (mStatusView != null) {
                mStatusView.hide();
            }
        }
    }

    /**
     * Page 0 marks that nothing is loaded. The room id is the match id, the cursor starts at -1,
     * and 20 records are requested per page.
     */
    private void initRequestBody() {
        mRequestBody.setPage(0);
        mRequestBody.setRoomId(mMatchId);
        mRequestBody.setOrder(false);
        mRequestBody.setCursor(-1L);
        mRequestBody.setCount(20);
    }

    /**
     * Restarts paging at page 1 with cursor -1 and replaces the whole list on success. The cursor
     * returned by the server is kept for later requests. On failure the page is reset to 0, so the
     * next pull-down retries the first page rather than asking for page 2.
     */
    private void loadFirstPage() {
        cancelChatRecordJob();

        mRequestBody.setPage(1);
        mRequestBody.setCursor(-1L);

        mRefreshView.setPullDownable(false);
        mStatusView.showLoading();

        String url = ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH, "/chatapi/getcommentslistbyid");

        mChatRecordJob = new DownloadJob(url, new ChatRecordModel(), mRequestBody.getParams());
        mChatRecordJob.setDownloadJobListener(new DownloadJobListener() {

            @Override
            public void onPrepareParams() {}

            @Override
            public void onCancelProgDlg() {}

            @Override
            public void downloadEnded(IModel model) {
                mRefreshView.setPullDownable(true);
                mStatusView.hide();

                if (model != null && model instanceof ChatRecordModel) {
                    hideRefreshViewLoading(0);

                    ChatRecordModel recordModel = (ChatRecordModel) model;
                    mRequestBody.setCursor(recordModel.getCursor());
                    mAdapter.setChatRecordList(recordModel.getChatRecordList());

                    showEmptyTipsIfNecessary();
                    scrollToBottom();
                } else {
                    mRequestBody.setPage(0);

                    hideRefreshViewLoading(-1);
                    showNetworkError();
                }
            }

            @Override
            public void onResponseError() {}
        });
        mChatRecordJob.start();
    }

    /**
     * The page is raised before the request and lowered again if the response fails, so a failed
     * load can be retried at the same page.
     */
    private void loadNextPage() {
        cancelChatRecordJob();

        mRequestBody.setPage(mRequestBody.getPage() + 1);

        String url = ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH, "/chatapi/getcommentslistbyid");

        mChatRecordJob = new DownloadJob(url, new ChatRecordModel(), mRequestBody.getParams());
        mChatRecordJob.setDownloadJobListener(new DownloadJobListener() {

            @Override
            public void onPrepareParams() {}

            @Override
            public void onCancelProgDlg() {}

            @Override
            public void downloadEnded(IModel model) {
                if (model != null && model instanceof ChatRecordModel) {
                    // The first visible row and its pixel top are read before the insert, so that
                    // the view can be restored to the same rows afterwards.
                    int firstPosition = mListView.getFirstVisiblePosition();
                    // child views are indexed from the first visible one
                    View firstView = mListView.getChildAt(0);
                    int top;
                    if (firstView != null) {
                        top = firstView.getTop();
                    } else {
                        top = 0;
                    }

                    ChatRecordModel recordModel = (ChatRecordModel) model;
                    List<ChatRecord> list = recordModel.getChatRecordList();
                    if (list != null && !list.isEmpty()) {
                        hideRefreshViewLoading(0);
                    } else {
                        hideRefreshViewLoading("没有更多聊天记录");
                    }

                    // addFirst returns how many rows were put in front. For example, with 20 older
                    // rows added while position 0 is visible, row 19 is selected at the top, which
                    // shows the newest of the older records. Otherwise the old first row is now at
                    // firstPosition + 20 and is placed back at its old pixel offset.
                    int offset = mAdapter.addFirst(recordModel.getChatRecordList());
                    showEmptyTipsIfNecessary();

                    if (firstPosition == 0) {
                        int i = offset > 0 ? offset - 1 : 0;
                        mListView.setSelectionFromTop(i, 0);
                    } else {
                        mListView.setSelectionFromTop(firstPosition + offset, top);
                    }
                } else {
                    mRequestBody.setPage(mRequestBody.getPage() - 1);

                    hideRefreshViewLoading(-1);
                }
            }

            @Override
            public void onResponseError() {}
        });
        mChatRecordJob.start();
    }

    private void cancelChatRecordJob() {
        if (mChatRecordJob != null && mChatRecordJob.isRunning()) {
            mChatRecordJob.cancel();
        }

        mChatRecordJob = null;
    }

    /**
     * Acts only on an empty list, and picks the closed-room text or the no-records text.
     */
    private void showEmptyTipsIfNecessary() {
        if (mAdapter != null && mAdapter.getCount() == 0 && mStatusView != null) {
            int text;
            if (isChatRoomClosed()) {
                text = R.string.chat_room_is_closed;
            } else {
                text = R.string.no_chat_record;
            }

            String tips = CommonUtils.getResString(text);
            mStatusView.showTips(tips);
        }
    }

    /**
     * The value tells PullLayout how the pull-down ended. This class passes 0 after success, -1
     * after failure, and a message string when no more history exists.
     */
    private void hideRefreshViewLoading(Object result) {
        if (mRefreshView != null) {
            mRefreshView.notifyPullDownHandled(result);
        }
    }

    @Override
    public void onOpen() {
        runOnUiThread(new Runnable() {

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
        appendChatRecordInBatchModel(cr);
    }

    @Override
    public void onLive(LiveUnit live) {
        ChatRecord cr = ChatRecord.parse(live);
        appendChatRecordInBatchModel(cr);
    }

    /**
     * Only the call that finds the buffer empty schedules a flush; records that arrive later join
     * the same flush. Because the empty check and the add share the lock with the drain, a record
     * added after the drain schedules a new flush. Null records are dropped.
     */
    private void appendChatRecordInBatchModel(ChatRecord cr) {
        if (cr != null) {
            boolean isEmpty;
            synchronized (mChatRecordList) {
                isEmpty = mChatRecordList.isEmpty();
                mChatRecordList.addLast(cr);
            }

            if (isEmpty && !mSingleThread.isShutdown()) {
                mSingleThread.execute(new Runnable() {

                    @Override
                    public void run() {
                        // Waits until SCROLL_TIME_INTERVAL has passed since the last flush. If the
                        // last flush was 200 ms ago, the task sleeps 300 ms; if it was 800 ms ago,
                        // it does not sleep. An interrupted sleep just flushes early.
                        long now = System.currentTimeMillis();
                        final boolean sleep;
                        long delta = Math.abs(now - mLastScrollTime);
                        if (delta < SCROLL_TIME_INTERVAL) {
                            sleep = true;
                        } else {
                            sleep = false;
                        }

                        long time = SCROLL_TIME_INTERVAL - delta;
                        if (time <= 0) {
                            time = 0;
                        }

                        if (sleep) {
                            try {
                                Thread.sleep(time);
                            } catch (InterruptedException e) {}
                        }

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The bottom check runs before the rows are added, because it has
                                // to describe the position the user was at. A user at the bottom
                                // follows the new messages; anyone scrolled up sees the unread
                                // badge instead.
                                boolean scroll = shouldScrollToBottom();
                                synchronized (mChatRecordList) {
                                    mAdapter.addLast(mChatRecordList);
                                    mChatRecordList.clear();
                                }

                                if (mStatusView != null) {
                                    mStatusView.hide();
                                }

                                if (scroll) {
                                    scrollToBottom();
                                } else {
                                    setUnreadMessageCount(mAdapter.getUnreadRealTimeMessageCount());
                                }

                                mLastScrollTime = System.currentTimeMillis();
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void onCommand(final CommandUnit cmd) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (cmd != null && mAdapter != null) {
                    switch (cmd.getCommand()) {
                        case DELETE:
                            mAdapter.delete(cmd.getMessageId());
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onError(final ErrorUnit e) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch (e.getCode()) {
                    case 9001:
                        LoginMainActivity.launch(ChatActivity.this);
                        break;
                    case 1101:
                        AppToastUtil.showToast("抱歉，你已被禁言");
                        if (mAdapter != null) {
                            mAdapter.onForbidden();
                        }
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
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SayUnit say = (SayUnit) unit;
                    Object tag = say.getTag();
                    if (tag instanceof ChatRecord) {
                        ChatRecord cr = (ChatRecord) tag;
                        cr.setSendState(code == 0 ? ChatRecord.SendState.SUCCESS : ChatRecord.SendState.FAILURE);
                        mAdapter.notifyDataSetChanged();
                        say.setTag(null);
                    }
                }
            });
        } else if (unit instanceof ReportUnit) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (code != 0) {
                        AppToastUtil.showToast("举报失败");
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
                if (mAdapter != null) {
                    mAdapter.onConnectionLost();
                }
            }
        });
    }

    @Override
    public void onPopupChatMenu(final ChatRecord cr) {
        if (cr != null) {
            String[] items;
            if (!UserSessionManager.isUserLoggedIn() || isChatRoomClosed()) {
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

            ListDialog dialog = new ListDialog(this);
            dialog.setItems(items, new ListDialog.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which, CharSequence text) {
                    switch (which) {
                        case 0:
                            PostsTextView.copyToClipboard(cr.getContent());
                            break;
                        case 1:
                            if (cr.isSendFailure() || cr.isForbidden()) {
                                sendMessageAgain(cr);
                            } else {
                                sendMessage(cr.getContent(), true);
                                scrollToBottom();
                            }
                            break;
                        case 2:
                            showReportDialog(cr);
                            break;
                    }

                    dialog.dismiss();

                }
            });
            dialog.show();

            closeEmojiBoard();
        }

    }

    @Override
    public void onReadChatRecord(ChatRecord cr) {
        if (mAdapter != null) {
            setUnreadMessageCount(mAdapter.getUnreadRealTimeMessageCount());
        }
    }

    /**
     * The report content is the reason's position counted from 1, so the first reason is sent as
     * "1". It is sent with the room id and the reported record's id; the result comes back through
     * onSend.
     */
    private void showReportDialog(final ChatRecord cr) {
        ListDialog dialog = new ListDialog(this);
        dialog.setTitle("举报原因");

        String[] reasons = getResources().getStringArray(R.array.chat_reports);
        dialog.setItems(reasons, new ListDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, CharSequence text) {
                ReportUnit u = new ReportUnit();
                u.setRoomId(mMatchId);
                u.setContent(String.valueOf(which + 1));
                u.setCommentsOn(String.valueOf(cr.getId()));

                mChatService.send(u);

                dialog.dismiss();
            }
        });
        dialog.show();

        closeEmojiBoard();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mMatchDetails == null) {
            mAutoLoad = true;
        }

        if (firstVisibleItem == 0) {
            if (!mAutoLoad) {
                mAutoLoad = true;

                if (mRefreshView != null) {
                    mRefreshView.autoPullDown();
                }
            }
        } else {
            mAutoLoad = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    /**
     * The last row's list position includes header rows, and its child index counts from the first
     * visible row. The method returns true only when that row is on screen and its bottom lies
     * above the list height plus the chat bottom padding. Otherwise it returns false.
     */
    private boolean shouldScrollToBottom() {
        if (mListView != null && mAdapter != null) {
            int lastItemPosition = mListView.getHeaderViewsCount() + mAdapter.getCount() - 1;
            int firstVisiblePosition = mListView.getFirstVisiblePosition();
            int lastVisiblePosition = mListView.getLastVisiblePosition();

            if (firstVisiblePosition <= lastItemPosition && lastVisiblePosition <= lastVisiblePosition) {
                int index = lastItemPosition - firstVisiblePosition;
                View v = mListView.getChildAt(index);
                if (v != null) {
                    int offset = getResources().getDimensionPixelSize(R.dimen.chat_padding_bottom);
                    return v.getBottom() < mListView.getMeasuredHeight() + offset;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Marks every record as read and hides the badge before jumping to the last row.
     */
    private void scrollToBottom() {
        if (mListView != null && mAdapter != null) {
            mAdapter.readAll();
            setUnreadMessageCount(0);

            int position = mAdapter.getCount() - 1;
            mListView.setSelectionFromTop(position, 0);
        }
    }

    /**
     * Same as scrollToBottom, but the jump waits 100 ms so that it happens after the keyboard or
     * board has resized the layout.
     */
    private void scrollToBottomWithDelay() {
        if (mListView != null && mAdapter != null) {
            mAdapter.readAll();
            setUnreadMessageCount(0);
            mListView.postDelayed(mScrollAction, 100);
        }
    }

    /**
     * Counts above 99 are capped: 150 shows "99+". Zero or a negative count hides the badge.
     */
    private void setUnreadMessageCount(int count) {
        if (count > 0) {
            String s = count > 99 ? "99+" : String.valueOf(count);
            mMessageTipsView.setText(s);
            mMessageTipsView.setVisibility(View.VISIBLE);
        } else {
            mMessageTipsView.setText("0");
            mMessageTipsView.setVisibility(View.GONE);
        }
    }

    private final Runnable mScrollAction = new Runnable() {
        @Override
        public void run() {
            if (mListView != null && mAdapter != null) {
                int position = mAdapter.getCount() - 1;
                mListView.setSelectionFromTop(position, 0);
            }
        }
    };

    /**
     * With no details yet, the room counts as closed. Otherwise ChatHelper decides from the match
     * time.
     */
    private boolean isChatRoomClosed() {
        return mMatchDetails == null ? true : ChatHelper.isClosed(mMatchDetails.getMatchTime());
    }

    /**
     * Any exception from creating or showing the dialog is ignored, and the emoji board is closed
     * either way.
     */
    private void showAdminLiveDialog() {
        try {
            if (mAdminLiveDialog == null) {
                mAdminLiveDialog = new AdminLiveDialog(this, R.style.dialog);
            }
            mAdminLiveDialog.show(mMatchId);
        } catch (Exception e) {}

        closeEmojiBoard();
    }

    /**
     * A missing intent gives false; missing extras give false through initParamsFromBundle.
     */
    private boolean initParamsFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        Bundle extras = intent.getExtras();
        return initParamsFromBundle(extras);
    }

    /**
     * A missing match id reads as -1, so only a positive id counts as valid. The other three
     * values are stored whether or not the id is valid.
     */
    private boolean initParamsFromBundle(Bundle b) {
        if (b != null) {
            mIssue = b.getString(KEY_ISSUE);
            mMatchId = b.getInt(KEY_MATCH_ID, -1);
            mSaleStatus = b.getInt(KEY_SALE_STATUS, -1);
            mVsReverseFlag = b.getBoolean(KEY_VS_REVERSE, false);

            return mMatchId > 0;
        }

        return false;
    }

    /**
     * The stored parameters change here and, for a different match, the room state is reset. The
     * details are reloaded for the new match id in onResume(), which follows.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        int oldMatchId = mMatchId;
        boolean success = initParamsFromIntent();
        if (!success) {
            AppToastUtil.showToast("比赛信息有误！");
            finish();
        } else if (mMatchId != oldMatchId) {
            // Resets the per-match state: the old history job, details, pending record, paging,
            // and the first-page flag. The service is closed so that the next details response
            // opens it for the new id.
            cancelChatRecordJob();
            mMatchDetails = null;
            mPendingChatRecord = null;
            mShouldLoadFirstPage = true;
            initRequestBody();
            if (mChatService != null) {
                mChatService.close();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_ISSUE, mIssue);
        outState.putInt(KEY_MATCH_ID, mMatchId);
        outState.putInt(KEY_SALE_STATUS, mSaleStatus);
        outState.putBoolean(KEY_VS_REVERSE, mVsReverseFlag);
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed. The flag records that an unbind is owed in
     * closeChatService.
     */
    private void openChatService() {
        Intent intent = new Intent(this, ChatService.class);
        bindService(intent, this, Context.BIND_AUTO_CREATE);
        mChatServiceBound = true;
    }

    /**
     * The service is both unbound and stopped, and the reference is dropped, so that later sends
     * and opens, which check for null, do nothing.
     */
    private void closeChatService() {
        if (mChatServiceBound) {
            unbindService(this);
            mChatServiceBound = false;
        }

        Intent intent = new Intent(this, ChatService.class);
        stopService(intent);

        mChatService = null;
    }

    protected boolean isOnline() {
        return mChatService != null && mChatService.isOnline();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service instanceof ChatService.ChatBinder) {
            Log.d(getClass(), "ChatService is connected!");

            ChatService.ChatBinder binder = (ChatService.ChatBinder) service;
            mChatService = binder.getChatService();
            mChatService.setChatCallback(this);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (mChatService != null) {
            mChatService.close();
            mChatService.setChatCallback(null);
        }
    }

    /**
     * The sale status is always 3 in this variant. FLAG_ACTIVITY_CLEAR_TOP clears activities above
     * an existing instance of this screen.
     */
    public static void launch(Context context, String issue, int matchId, boolean reverse) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(KEY_ISSUE, issue);
        intent.putExtra(KEY_MATCH_ID, matchId);
        intent.putExtra(KEY_VS_REVERSE, reverse);
        intent.putExtra(KEY_SALE_STATUS, 3);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Same as the other launch, but with the sale status passed in and no issue, which will read
     * back as null.
     */
    public static void launch(Context context, int matchId, boolean reverse, int saleStatus) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(KEY_MATCH_ID, matchId);
        intent.putExtra(KEY_VS_REVERSE, reverse);
        intent.putExtra(KEY_SALE_STATUS, saleStatus);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void downloadEnd(IModel response) {

    }

    @Override
    public void onNetError() {

    }
}
