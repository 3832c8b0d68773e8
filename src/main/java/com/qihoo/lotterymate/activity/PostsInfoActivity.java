/*
 * Shows one forum post with its paged replies, and lets the user reply (with an emoji board),
 * delete or report the post, and see praise changes. The post id and team id come in through the
 * launch intent. onCreate fetches the post, and on success downloadEnd resets to page 1 and
 * fetches replies, so every refresh reloads both. All requests share the single mJob, and each new
 * request cancels the previous one through resetJob. downloadEnd tells the responses apart by
 * model type and treats code 9999 as success. The reply target (commentsOn) is set by clicking a
 * reply and is cleared after a send or when the input resets.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DebugSwitch;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.forum.DeletePostModel;
import com.qihoo.lotterymate.model.forum.PostsInfoModel;
import com.qihoo.lotterymate.model.forum.PostsInfoValue;
import com.qihoo.lotterymate.model.forum.PraiseAvatarItem;
import com.qihoo.lotterymate.model.forum.ReplayItem;
import com.qihoo.lotterymate.model.forum.ReplayListModel;
import com.qihoo.lotterymate.model.forum.ReplayListValue;
import com.qihoo.lotterymate.model.forum.ReplyModel;
import com.qihoo.lotterymate.model.forum.ReplyRequestBody;
import com.qihoo.lotterymate.model.forum.ReplyResponseInfo;
import com.qihoo.lotterymate.model.forum.ReplyResponseValue;
import com.qihoo.lotterymate.model.forum.ReportModel;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.ForumPostPraiseManager;
import com.qihoo.lotterymate.view.adapter.ForumReplayListAdapter;
import com.qihoo.lotterymate.view.helper.PostInfoHeaderHelper;
import com.qihoo.lotterymate.widgets.ResizeRelativeLayout;
import com.qihoo.lotterymate.widgets.TitleBar;
import com.qihoo.lotterymate.widgets.emoji.EmojiconBoard;
import com.qihoo.lotterymate.widgets.emoji.EmojiconEditText;
import com.qihoo.lotterymate.widgets.emoji.data.Emojicon;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.recycleviewwrap.PullableRecyclerView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as the keyboard resize listener, the reply row click listener and a praise result listener
 * all at once, on top of the paging base class.
 */
public class PostsInfoActivity extends BaseLoadMoreRecyclerViewActivity implements ResizeRelativeLayout.KeyBoardListener, ForumReplayListAdapter.OnReplayItemClickListener, ForumPostPraiseManager.OnPraiseResultListener {

    public static final String KEY_PID = "pid";
    private static final String KEY_TEAM_ID = "teamId";
    /**
     * Both launch overloads use this code, so the caller can tell this screen's result apart in
     * onActivityResult.
     */
    public static final int ACTIVITY_REQUEST_CODE = 0x2786;
    private String teamId;
    private String pid;
    /**
     * The one in-flight network job. It is replaced for post info, reply list and reply sends
     * alike, so starting any request cancels whichever one is still running.
     */
    private DownloadJob mJob;
    private PostsInfoValue mValue;
    private ReplayListValue mReplyValue;
    private ForumReplayListAdapter mAdapter;
    /**
     * curPage is the last page the server confirmed in a response, while mRequestPage is the page
     * most recently asked for. The failure path reads mRequestPage because curPage has not changed
     * yet when a request fails.
     */
    private int curPage = 1;
    private int mRequestPage = 1;

    private PullableRecyclerView mListView;
    private PullLayout mPullLayout;
    private PostInfoHeaderHelper mPostInfoHeaderHelper;
    private EmojiconBoard emojBoard;
    private View emojToolBar;
    private ImageView btnEmoji;
    private Button btnSubmit;
    private ReplyRequestBody requestBody;
    /**
     * The reply being answered. When null, the reply goes to the post itself and is sent with an
     * empty commentOn.
     */
    private ReplayItem commentsOn;
    private EmojiconEditText emojiconEditText;
    private ResizeRelativeLayout mResizeRelativeLayout;
    /**
     * Set when the emoji button switches input modes, so that the keyboard hide this causes does
     * not wipe the edit box in onKeyBoardHide.
     */
    private boolean mEmojiSwitchFlg = false;

    /**
     * Reused to build the input hint each time a reply row is clicked.
     */
    private StringBuffer mBuffer = new StringBuffer();

    public static void launch(Context context, String teamId, String pid) {
        Intent intent = new Intent();
        intent.putExtra(PostsInfoActivity.KEY_PID, pid);
        intent.putExtra(PostsInfoActivity.KEY_TEAM_ID, teamId);
        intent.setClass(context, PostsInfoActivity.class);
        // Only an Activity can receive a result, so any other context starts the screen without
        // expecting one back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, PostsInfoActivity.ACTIVITY_REQUEST_CODE);
        } else {
            context.startActivity(intent);
        }
    }

    public static void launch(Fragment fragment, String teamId, String pid) {
        Intent intent = new Intent();
        intent.putExtra(PostsInfoActivity.KEY_PID, pid);
        intent.putExtra(PostsInfoActivity.KEY_TEAM_ID, teamId);
        intent.setClass(fragment.getActivity(), PostsInfoActivity.class);
        fragment.startActivityForResult(intent, PostsInfoActivity.ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected boolean isRecordRefresh() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_post_info);
        initCustomeHeader(R.drawable.navigation_back, "详情", null);
        // initData has to run before initUi, because initUi passes teamId and pid to the adapter.
        // The request runs last because its response uses the adapter and header helper built in
        // initUi.
        initData();
        initUi();
        requestPostInfo();
    }

    private void initUi() {
        mPostInfoHeaderHelper = new PostInfoHeaderHelper(this);
        mListView = (PullableRecyclerView) findViewById(R.id.list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(linearLayoutManager);
        mPullLayout = (PullLayout) findViewById(R.id.pull_layout);
        mResizeRelativeLayout = (ResizeRelativeLayout) findViewById(R.id.resize_relative);
        mResizeRelativeLayout.setKeyBoardListener(this);
        emojToolBar = findViewById(R.id.emoji_toolbar);
        emojiconEditText = (EmojiconEditText) findViewById(R.id.emojicon_edit_text);
        // This cap of 140 matches the length check in sendReply.
        emojiconEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        btnEmoji = (ImageView) findViewById(R.id.emoji_btn);
        btnEmoji.setOnClickListener(this);
        btnSubmit = (Button) findViewById(R.id.submit_btn);
        btnSubmit.setOnClickListener(this);
        mAdapter = new ForumReplayListAdapter(this);
        mAdapter.setTeamId(teamId);
        mAdapter.setPid(pid);
        mListView.setAdapter(mAdapter);
        // The post body sits in a header view, so reply rows are listed below it.
        mListView.addHeaderView(mPostInfoHeaderHelper.getView());
        initEmoji();
        setupRecyclerView();
        statusView.showLoading();
        statusView.hide();
    }

    private void initEmoji() {
        emojBoard = new EmojiconBoard(findViewById(R.id.root_view), this);
        emojBoard.setOnEmojiBoardListener(new EmojiconBoard.OnEmojiconBoardListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                EmojiconBoard.input(emojiconEditText, emojicon);
            }

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                EmojiconBoard.onKeyDelete(emojiconEditText);
            }

            @Override
            public void onOpenKeyBoard(EmojiconBoard emojiboard, int keyboardHeight) {
                // Opening the soft keyboard while the emoji board is showing closes the board and
                // restores the emoji icon, so the two never show at once.
                if (emojiboard.isShowing()) {
                    changeEmojiKeyboardIcon(btnEmoji, R.drawable.toolbar_emoji);
                    emojiboard.closeEmojiBoard();
                }
            }

            @Override
            public void onCloseKeyBoard(EmojiconBoard emojiboard, int keyboardHeight) {
            }
        });
    }

    /**
     * 表情键盘图标切换
     */
    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    private void initData() {
        pid = getIntent().getStringExtra(KEY_PID);
        teamId = getIntent().getStringExtra(KEY_TEAM_ID);

        requestBody = new ReplyRequestBody();
        requestBody.setTeamId(teamId);
        requestBody.setPid(pid);
        ForumPostPraiseManager.getInstance().registerOnPraiseResultListener(PostsInfoActivity.this);
    }

    @Override
    public void downloadEnd(IModel response) {
        if (response instanceof PostsInfoModel) {
            if (((PostsInfoModel) response).getCode() == 9999) {
                loadCompleted(0);
                updatePostInfo(((PostsInfoModel) response).getValue());
                // A successful post load always restarts the reply list at page 1.
                curPage = 1;
                requestReplayList(null, curPage);
            } else {
                loadCompleted(-1);
                AppToastUtil.showToast(((PostsInfoModel) response).getMessage());
                // If the post itself fails to load, the screen closes after showing the server
                // message.
                finish();
            }
        } else if (response instanceof DeletePostModel) {
            if (((DeletePostModel) response).getCode() == 9999) {
                AppToastUtil.showToast("删除成功");
                // Posts a DeletePostEvent carrying the deleted post's pid before closing.
                EventBus.getDefault().post(new MyEvent.DeletePostEvent(mValue.getPid()));
                finish();
            } else {
                AppToastUtil.showToast(((DeletePostModel) response).getMessage());
            }
        } else if (response instanceof ReplyModel) {
            if (((ReplyModel) response).getCode() == 9999) {
                // On success, the new floor is added locally and the header's reply count goes up
                // by one, so nothing needs to be fetched again.
                insertFloor(((ReplyModel) response).getValue());
                mValue.setMsgNum(mValue.getMsgNum() + 1);
                mPostInfoHeaderHelper.notifyReplayNumChanged(mValue);
            } else {
                AppToastUtil.showToast(((ReplyModel) response).getMessage());
            }
            // The reply target and edit box are reset whether the send succeeded or failed.
            commentsOn = null;
            resetEmojiEdit();
            AppToastUtil.showToast(((ReplyModel) response).getMessage());
        } else if (response instanceof ReplayListModel) {
            if (((ReplayListModel) response).getCode() == 9999) {
                loadCompleted(0);
                // Kept so that hasMoreResult can compare its page against the total page count.
                mReplyValue = ((ReplayListModel) response).getValue();
                updateViewReplayList(mReplyValue);
            } else {
                loadCompleted(-1);
                // On failure, the placeholder is shown only when the requested page is the first.
                if (mRequestPage == 1) {
                    nullRecordByRefresh();
                }
                AppToastUtil.showToast(((ReplayListModel) response).getMessage());
            }
        } else if (response instanceof ReportModel) {
            AppToastUtil.showToast(((ReportModel) response).getMessage());
        }
    }

    private void insertFloor(ReplyResponseValue value) {
        if (value != null) {
            ReplayItem item = new ReplayItem();
            ReplyResponseInfo info = value.getInfo();
            // The avatar and qid come from the logged-in account and the rest from the server's
            // info. The time is fixed as the literal "刚刚" text.
            item.setImgUrl(UserSessionManager.getInstance().getCurAccount().getAvatorUrl());
            item.setId(value.getMessageId());
            // This uses commentsOn before it is cleared, which works because downloadEnd calls
            // insertFloor before it resets commentsOn.
            item.setMsgReply(commentsOn);
            item.setCommentsOn(info.getCommentsOn());
            item.setContent(info.getContent());
            item.setCreateTime("刚刚");
            item.setLayer(info.getLayer());
            item.setQid(UserSessionManager.getInstance().getQID());
            item.setRole(info.getRole());
            item.setSex(info.getSex());
            item.setTeamNickName(info.getTeamNickName());
            item.setUserName(info.getUserName());
            mAdapter.addItem(item);
            commentsOn = null;
            if (mAdapter.getItemCount() > 0) {
                // The 500 ms delay gives the list time to lay out the added row before it scrolls
                // to the end.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.smoothScrollToPosition(mAdapter.getItemCount());
                    }
                }, 500);
            }
        }
    }

    private void updateViewReplayList(ReplayListValue value) {
        if (value == null) {
            nullRecordByRefresh();
        } else {
            // The page number comes from the server's response, not from the page that was
            // requested.
            curPage = value.getPage();
            if (curPage == 1) {
                mAdapter.updateItems(value.getMsgList());
                // An empty first page swaps in the placeholder row, and pages after the first are
                // appended.
                if (value.getMsgList() == null || value.getMsgList().size() < 1) {
                    nullRecordByRefresh();
                }
            } else {
                mAdapter.addItems(value.getMsgList());
            }
        }
    }

    private void nullRecordByRefresh() {
        // The placeholder applies only while page 1 is current. A failed later page leaves the
        // rows already loaded alone.
        if (curPage == 1) {
            // Placeholder item shown when there are no replies
            ReplayItem item = new ReplayItem();
            // A dataType of 1 marks the row as the empty placeholder. Pull-up loading is turned
            // off because there is nothing more to page.
            item.setDataType(1);
            mAdapter.updateItems(Arrays.asList(item));
            mPullLayout.setPullUpable(false);
        }
    }

    private void updatePostInfo(PostsInfoValue value) {
        mValue = value;
        mPostInfoHeaderHelper.updateInfo(value);
        // The same owner check appears in onClick. The owner gets a delete menu and everyone else
        // gets a report menu.
        if (value.getQid().equals(UserSessionManager.getInstance().getQID())) {
            titleBar.addRightMenu(new TitleBar.TitleMenu(getText(R.string.delete), R.id.header_right_menu));
        } else {
            titleBar.addRightMenu(new TitleBar.TitleMenu(getText(R.string.report), R.id.header_right_menu));
        }
    }

    @Override
    public void onClick(View v) {
        // Any click other than the emoji button first handles submit. Then, if the emoji board is
        // open, the click only closes the board and skips the title bar switch.
        if (v.getId() == R.id.emoji_btn) {
            emojiBoardControl();
        } else {
            if (v.getId() == R.id.submit_btn) {
                sendReply();
            }
            if (emojBoard != null && emojBoard.isShowing()) {
                changeEmojiKeyboardIcon(btnEmoji, R.drawable.toolbar_emoji);
                emojBoard.closeEmojiBoard();
            } else {
                switch (v.getId()) {
                    case R.id.header_left_menu:
                        finish();
                        break;
                    case R.id.header_right_menu:
                        if (mValue != null) {
                            if (DebugSwitch.IS_DEBUG) {
                            }
                            if (mValue.getQid().equals(UserSessionManager.getInstance().getQID())) {
                                mPostInfoHeaderHelper.showDialogDelete();
                            } else {
                                mPostInfoHeaderHelper.showDialogReport();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void sendReply() {
        if (mValue != null) {
            String content = emojiconEditText.getText().toString().trim();
            // The text is trimmed first, so input made only of whitespace counts as empty.
            if (content == null || content.equals("")) {
                AppToastUtil.showToast("请填写回复内容");
            } else if (content.length() > 140) {
                AppToastUtil.showToast("回复内容最多140个字");
            } else {
                requestBody.setContent(content);
                // An empty string means the reply goes to the post, not to another reply.
                requestBody.setCommentOn(commentsOn == null ? "" : commentsOn.getId());
                resetJob();
                ReplyModel requestModel = new ReplyModel();
                // The response comes back through downloadEnd as a ReplyModel.
                mJob = DownLoadJobFactory.creatDownLoadJob(this, ServerUri.URL_FORUM_ADD_MSG, requestModel, requestModel.formatRequestParms(requestBody));
                mJob.setDownloadJobListener(this);
                mJob.start();
                if (emojBoard != null && emojBoard.isShowing()) {
                    changeEmojiKeyboardIcon(btnEmoji, R.drawable.toolbar_emoji);
                    emojBoard.closeEmojiBoard();
                }
            }
        }
    }

    /**
     * 表情键盘开关控制
     */
    private void emojiBoardControl() {
        // Raised before toggling, so the single keyboard hide caused by the switch is ignored.
        mEmojiSwitchFlg = true;
        if (!emojBoard.isShowing()) {
            changeEmojiKeyboardIcon(btnEmoji, R.drawable.toolbar_keyboard);
            emojBoard.openEmojiBoard();
        } else {
            changeEmojiKeyboardIcon(btnEmoji, R.drawable.toolbar_emoji);
            // Switching back to text opens the soft keyboard before the emoji board closes.
            EmojiconBoard.openSoftKeyboard(emojiconEditText);
            emojBoard.closeEmojiBoard();
        }
    }

    /**
     * 表情键盘重置函数
     */
    private void resetEmojiEdit() {
        Log.d(getClass(), "resetEmojiEdit() done");
        // Drops the reply target, clears the text and focus, restores the default hint and hides
        // the keyboard.
        commentsOn = null;
        if (emojiconEditText.hasFocus()) {
            emojiconEditText.clearFocus();
        }
        emojiconEditText.setText("");
        emojiconEditText.setHint("说点什么吧…");
        EmojiconBoard.closeSoftKeyboard(this);
    }

    @Override
    public PullLayout getPullLayout() {
        return mPullLayout;
    }

    @Override
    public PullableRecyclerView getRecyclerView() {
        return mListView;
    }

    @Override
    public void loadFirstPage() {
        // Refreshing reloads the post, and a successful post load then chains to reply page 1.
        requestPostInfo();
    }

    @Override
    public void loadMorePage() {
        // For example, after the server confirmed page 2, this asks for page 3.
        requestReplayList(null, curPage + 1);
    }

    private void requestPostInfo() {
        resetJob();
        mJob = DownLoadJobFactory.creatDownLoadJob(this, ServerUri.URL_FORUM_GET_POSTS_INFO, new PostsInfoModel(), ParamsTools.getPostsInfoParams(teamId, pid));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    private void requestReplayList(Context context, int page) {
        resetJob();
        // Recorded so that a failed response can tell whether page 1 was the one that failed.
        mRequestPage = page;
        mJob = DownLoadJobFactory.creatDownLoadJob(context, ServerUri.URL_FORUM_GET_MSG_BY_PID, new ReplayListModel(), ParamsTools.getReplayListByPidParams(teamId, pid, page));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    @Override
    public boolean hasMoreResult() {
        // For example, page 2 of 3 returns true and page 3 of 3 returns false. It stays false
        // until the first reply list arrives.
        return mReplyValue != null && mReplyValue.getPage() < mReplyValue.getTotalPage();
    }

    private void resetJob() {
        if (mJob != null) {
            // Cancelled and nulled, so there is never more than one job held at a time.
            mJob.cancel();
            mJob = null;
        }
    }

    @Override
    public void  onIntercept(){
        super.onIntercept();
        // Ends the loading state with a failure flag, as onNetError does below.
        loadCompleted(-1);
    }

    @Override
    public void onNetError() {
        loadCompleted(-1);
        AppToastUtil.showRequestErrorToast();
    }


    @Override
    public void onKeyBoardHide() {
        Log.d(getClass(), "onKeyBoardHide() done");
        // The flag is used up by one hide event. If the keyboard hides for another reason and the
        // text is empty, the edit box resets, which also drops the reply target.
        if(mEmojiSwitchFlg){
            mEmojiSwitchFlg = false;
        }else if (TextUtils.isEmpty(emojiconEditText.getText().toString())) {
            resetEmojiEdit();
        }
    }

    @Override
    public void onKeyBoardPopUp() {
    }

    @Override
    public void closeKeyBoard() {
        // Closes the emoji board if it is open, and the soft keyboard otherwise.
        if (emojBoard.isShowing()) {
            emojBoard.closeEmojiBoard();
        } else {
            EmojiconBoard.closeSoftKeyboard(this);
        }
    }

    @Override
    public void finish() {
        // This unregisters the listener added in initData. onDestroy also unregisters it, so it
        // is removed however the screen is destroyed.
        ForumPostPraiseManager.getInstance().removeOnPraiseResultListener(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        ForumPostPraiseManager.getInstance().removeOnPraiseResultListener(this);
        if(mPostInfoHeaderHelper != null){
            // Lets the header helper release its own resources before the activity is destroyed.
            mPostInfoHeaderHelper.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onReplayItemClick(int position, ReplayItem item) {
        // A click always starts a fresh reply. A null item leaves the reply aimed at the post.
        emojiconEditText.setText("");
        commentsOn = null;
        if (item != null) {
            emojiconEditText.requestFocus();
            EmojiconBoard.openSoftKeyboard(emojiconEditText);
            mBuffer.delete(0, mBuffer.length());
            // The hint is "回复:" followed by the team nickname, or the user name when the nickname
            // is empty.
            mBuffer.append("回复:").append(TextUtils.isEmpty(item.getTeamNickName()) ? item.getUserName() : item.getTeamNickName());
            emojiconEditText.setHint(mBuffer.toString());
            commentsOn = item;
        }
    }

    @Override
    public void onPraiseResult(String pid, int result) {
        // Only results for the post shown here are applied, and only after the post has loaded.
        if (mValue != null && pid.equals(this.pid)) {
            mValue.setLike(result == 1 ? 1 : 0);
            // The sum binds before the comparison, so a support of 0 and a result of -1 gives 0,
            // while a support of 5 and a result of -1 gives 4.
            mValue.setSupport(mValue.getSupport() + result <= 0 ? 0 : mValue.getSupport() + result);
            if (result != 0) {
                if (mValue.getLikeList() != null) {
                    for (int i = 0; i < mValue.getLikeList().size(); i++) {
                        if (mValue.getLikeList().get(i).getQid().equals(UserSessionManager.getInstance().getQID())) {
                            // Removing the user's own avatar first, for any nonzero result, stops
                            // a repeat like from listing the user twice.
                            mValue.getLikeList().remove(i);
                            break;
                        }
                    }
                }
                if (result == 1) {
                    PraiseAvatarItem item = new PraiseAvatarItem();
                    item.setImgUrl(UserSessionManager.getInstance().getCurAccount().getAvatorUrl());
                    item.setQid(UserSessionManager.getInstance().getQID());
                    item.setUserName(UserSessionManager.getInstance().getCurAccount().getUserName());
                    if (mValue.getLikeList() == null) {
                        // Arrays.asList returns a fixed-size list, so it is copied into an
                        // ArrayList, which allows the later add(0, …) and remove calls.
                        mValue.setLikeList(new ArrayList<PraiseAvatarItem>(Arrays.asList(item)));
                    } else {
                        mValue.getLikeList().add(0, item);
                    }
                }
            }
            // The header is refreshed even when the result is 0, which only clears the like flag.
            mPostInfoHeaderHelper.notifyPraiseNumChanged(mValue);
        }
    }
}
