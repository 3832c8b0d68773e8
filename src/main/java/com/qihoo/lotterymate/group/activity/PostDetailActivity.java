/*
 * Shows one group post with its replies and a reply box, and lets the user praise the post, follow
 * its author, report it or delete it. onCreate builds the views, then initData requests the post
 * info. downloadEnd receives every job result, picked by model class; for post info it calls
 * updateData, which fills the header and starts the reply list through ReplyListHelper. Only one
 * DownloadJob is held in the job field, and resetJob cancels a running one before each new
 * request. Actions that need login open the login screen with a request code, and onActivityResult
 * and downloadEnd together decide what to replay or reload once it returns.
 */
package com.qihoo.lotterymate.group.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.activity.LoginMainActivity;
import com.qihoo.lotterymate.activity.UserMainActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.dialog.ListDialog;
import com.qihoo.lotterymate.group.PostManager;
import com.qihoo.lotterymate.group.ServerGroup;
import com.qihoo.lotterymate.group.adapter.ReplyListAdapter;
import com.qihoo.lotterymate.group.fragment.ReplyListHelper;
import com.qihoo.lotterymate.group.interfaces.PostManagerListener;
import com.qihoo.lotterymate.group.model.AttentionModel;
import com.qihoo.lotterymate.group.model.DeletePostModel;
import com.qihoo.lotterymate.group.model.MsgReply;
import com.qihoo.lotterymate.group.model.PostInfo;
import com.qihoo.lotterymate.group.model.PostsInfoModel;
import com.qihoo.lotterymate.group.model.PostsReplayItem;
import com.qihoo.lotterymate.group.model.ReplyModel;
import com.qihoo.lotterymate.group.model.ReplyRequestBody;
import com.qihoo.lotterymate.group.model.ReplyResponseValue;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.widgets.ImageSpanAlignCenter;
import com.qihoo.lotterymate.widgets.PostsTextView;
import com.qihoo.lotterymate.widgets.ResizeRelativeLayout;
import com.qihoo.lotterymate.widgets.emoji.EmojiconBoard;
import com.qihoo.lotterymate.widgets.emoji.EmojiconEditText;
import com.qihoo.lotterymate.widgets.emoji.data.Emojicon;
import com.qihoo.lotterymate.widgets.photopannel.PhotoPanel;
import com.qihoo.lotterymate.widgets.photopannel.PhotoPanelUtils;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.pullableview.PullableListView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PostDetailActivity
 * 帖子详情Activity
 *
 */
public class PostDetailActivity extends BaseActivity implements ReplyListHelper.OnReplyListHelperListener,
        PostManagerListener, ResizeRelativeLayout.KeyBoardListener, AbsListView.OnScrollListener, View.OnClickListener, PullLayout.OnPullDownListener, PullLayout.OnPullUpListener {

    /**
     * Intent extra key for the gid value; the launchers write it, and initData and every reload
     * read it back.
     */
    private static final String GID = "gid";

    /**
     * Marker text that strToSmiley puts in front of notice and top posts and covers with an image
     * span. The copy action removes it again, so it never reaches the clipboard.
     */
    private static final String ICON_CODE = "g21s5grw";

    private ReplyListAdapter adapter;
    private static final String PID = "pid";
    /**
     * Boolean extra that the reply launchers set to true; onNumCountRefresh reads it to scroll to
     * the reply area after the first count arrives.
     */
    private static final String INPUT = "input";
    /**
     * Extra holding the id of the reply being answered; update4MsgReplyLauncher copies it into
     * commentsOn.
     */
    private static final String MID = "mid";
    /**
     * Extra holding the name of the reply's author; a non-empty value puts the input into
     * reply-to-reply mode.
     */
    private static final String MSG_AOUTHOR = "mAouthor";
    private ResizeRelativeLayout resizeRelativeLayout;
    private PullableListView listView;
    private ReplyListHelper replyListHelper;
    private Button btnRight;
    private TextView tvPraise, tvPost, tvTime, tvAuthor, tvReply,
            tvHotGroup, tvListNum;
    private ImageButton btnTop, btnAttention;
    private PostInfo postInfo;
    private ImageView imgManager;
    private SimpleDraweeView imgAuthor, imgHotGroup;
    private View emojToolBar, lyHotGroup;
    private EmojiconEditText emojiconEditText;

    private ImageView imgGender, btnEmoji;
    private Button btnSubmit;

    /**
     * initData sets this to true on every call, pull-down refresh included, and onNumCountRefresh
     * clears it after the first auto-scroll.
     */
    private boolean isFirstLoad;
    private PullLayout layoutPullRefresh;
    /**
     * Request body shared by sendReply and job4Report. initData replaces it on each call, and its
     * gid and pid are set only in updateData.
     */
    private ReplyRequestBody replyRequestBody;
    /**
     * Reply being answered, if any. BuildMsgReplyItem nests it in the new list item, and it is set
     * to null after a reply result and by resetEmojiEdit.
     */
    private MsgReply msgReply;
    private ReplyModel replyModel;

    /**
     * Request code passed by every launcher, so the caller receives this activity's result, such
     * as the POSITION extra sent back before finishing.
     */
    public static final int ACITIY_REQUEST_CODE = 10086;

    /**
     * Request code most recently received in onActivityResult, or -1 when none is pending. When
     * set, downloadEnd acts on it after the next job result and then resets it to -1.
     */
    private int requestCode = -1;//标示请求码
    /**
     * Holds the current request. sendReply and each job4 method call resetJob and then overwrite
     * this field.
     */
    private DownloadJob job = null;
    /**
     * Scratch buffer shared by several methods to build display texts. Each use clears it first,
     * so two uses must never overlap.
     */
    private StringBuffer sb = new StringBuffer();
    /**
     * Id of the reply being answered, or empty for a reply to the post itself; it is sent as the
     * request's commentOn value.
     */
    private String commentsOn = "";
    private String content = "";
    private EmojiconBoard emojBoard;
    private PhotoPanel photoPanel;

    //作为软键盘关闭的判断
    private boolean mEmojiSwitchFlg = false;
    /**
     * Matched against the post type in updateData to choose the icon drawn in front of the text;
     * any other type gets no icon.
     */
    private static final int POST_TYPE_TOP = 1;
    private static final int POST_TYPE_NOTICE = 2;

    public static final String ITEM = "item";
    public static final String POSITION = "position";

    /**
     * Codes passed to LoginMainActivity.launch; onActivityResult chooses the follow-up action by
     * them once login returns.
     */
    private static final int REQUEST_CODE_POST_PRAISE = 100;
    private static final int REQUEST_CODE_POST_ATTENTION = 101;
    private static final int REQUEST_CODE_SUBMIT = 102;
    private static final int REQUEST_CODE_SHOW_REPORT_OR_DELETE_DIALOG = 103;
    public static final int REQUEST_CODE_SHOW_REPORT_OR_DELETE_DIALOG_4_REPLY = 104;
    private static final int REQUEST_CODE_TO_PERSONAL_PAGE = 105;
    public static final int REQUEST_CODE_TO_PERSONAL_PAGE_4_REPLY = 106;
    /**
     * Extras for the name and icon of the source group; setHotGroupSource shows the source-group
     * bar only when both are non-empty.
     */
    public static final String HOT_GNAME = "hot_gname";
    public static final String HOT_GICON = "hot_gicon";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_details);
        initCustomeHeader(R.drawable.navigation_back, getString(R.string.group_detail), null);
        // 设置增加，点赞结果监听器。
        PostManager.getInstance().setPostManagerListner(this);

        // initUi must run before initData, because the result handling in downloadEnd and
        // updateData uses the views and the replyListHelper created there.
        initUi();
        initData();
    }

    /**
     * Trims the input and posts it as a reply to the post, or to the reply named in commentsOn.
     * Empty text, or text over 140 characters, only shows a toast. Otherwise a /Comment/addMsg job
     * starts and an open emoji board is closed. The result comes back to downloadEnd as a
     * ReplyModel.
     */
    private void sendReply() {
        content = emojiconEditText.getText().toString().trim();
        if (content == null || content.equals("")) {
            AppToastUtil.showToast("请填写回复内容");
        } else {
            if (content.length() > 140) {
                AppToastUtil.showToast("回复内容最多140个字");
            } else {
                replyRequestBody.setContent(content);
                replyRequestBody.setCommentOn(commentsOn);
                resetJob();
                // One fresh ReplyModel formats the request parameters and another receives the
                // parsed response.
                job = DownLoadJobFactory.creatDownLoadJob(PostDetailActivity.this, ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH, "/Comment/addMsg"), new ReplyModel(), new ReplyModel().formatRequestParms(replyRequestBody));
                job.setDownloadJobListener(PostDetailActivity.this);
                job.start();
                if (emojBoard != null && emojBoard.isShowing()) {
                    changeEmojiKeyboardIcon(btnEmoji, R.drawable.toolbar_emoji);
                    emojBoard.closeEmojiBoard();
                }
            }
        }
    }

    /**
     * Sends a report through the same /Comment/addMsg path as replies, formatted by
     * formatRequestParms4Report. The reason number from showReportDialog goes in the content
     * field, and commentsOn is sent as well. The result reaches the ReplyModel branch of
     * downloadEnd, which clears the input and shows the server message.
     */
    private void job4Report(int type) {
        replyRequestBody.setCommentOn(commentsOn);
        replyRequestBody.setContent(String.valueOf(type));
        resetJob();
        job = DownLoadJobFactory.creatDownLoadJob(PostDetailActivity.this, ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH, "/Comment/addMsg"), new ReplyModel(), new ReplyModel().formatRequestParms4Report(replyRequestBody));
        job.setDownloadJobListener(PostDetailActivity.this);
        job.start();
    }

    /**
     * Loads the post for pid and gid. downloadEnd then either fills the screen through updateData
     * or finishes the activity with the position as its result.
     */
    private void job4LoadingPostInfo(String pid, String gid) {
        resetJob();
        job = DownLoadJobFactory.creatDownLoadJob(PostDetailActivity.this, ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH, "/Comment/getPostsInfo"), new PostsInfoModel(), PostsInfoModel.formatRequestParms(gid, pid));
        job.setDownloadJobListener(PostDetailActivity.this);
        job.start();
    }

    /**
     * Follows or unfollows the post author; the url path chooses which. It uses the author's qid
     * from postInfo, so postInfo must already be loaded. Unlike the other requests, it is sent to
     * LOT_DAY_SERVER_PATH.
     */
    private void job4Attention(String url) {
        resetJob();
        job = DownLoadJobFactory.creatDownLoadJob(PostDetailActivity.this, ServerUri.combinUri(ServerGroup.LOT_DAY_SERVER_PATH, url), new AttentionModel(), new AttentionModel().formatRequestParms(postInfo.getQid()));
        job.setDownloadJobListener(PostDetailActivity.this);
        job.start();
    }

    /**
     * Deletes the loaded post by its gid and pid, so postInfo must already be loaded.
     */
    private void job4DeletePost() {
        resetJob();
        job = DownLoadJobFactory.creatDownLoadJob(PostDetailActivity.this, ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH, "/Comment/delPosts"), new DeletePostModel(), new DeletePostModel().formatRequestParms(postInfo.getGid(), postInfo.getPid()));
        job.setDownloadJobListener(PostDetailActivity.this);
        job.start();
    }

    /**
     * Each call creates a new request body, so gid and pid stay unset until updateData runs for
     * the new result.
     */
    private void initData() {
        replyRequestBody = new ReplyRequestBody();
        isFirstLoad = true;
        job4LoadingPostInfo(getIntent().getStringExtra(PID), getIntent().getStringExtra(GID));
    }

    /**
     * Builds a click handler that opens the user page for qid. An empty or "0" qid does nothing. A
     * logged-out user is sent to login with REQUEST_CODE_TO_PERSONAL_PAGE, and onActivityResult
     * then opens the page of postInfo's author.
     */
    private View.OnClickListener getUserClickListener(final String qid) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(qid) || "0".equals(qid)) {
                    return;
                }
                if (!UserSessionManager.isUserLoggedIn()) {
                    LoginMainActivity.launch(PostDetailActivity.this, REQUEST_CODE_TO_PERSONAL_PAGE);
                } else {
                    UserMainActivity.launch(PostDetailActivity.this, qid);
                }
            }
        };
    }

    /**
     * Fills the header from the loaded post and starts the reply list. It copies gid and pid into
     * replyRequestBody for later replies and praises, and renders the text with an optional type
     * icon. It sets the comment and praise counts, and picks the header buttons from who wrote the
     * post. Banned posts hide the input toolbar and stop the reply counter from reacting to
     * clicks.
     */
    private void updateData(final PostInfo postItem) {

        replyRequestBody.setGid(postItem.getGid());
        replyRequestBody.setPid(postItem.getPid());

        imgAuthor.setImageURI(Uri.parse(postItem.getImageUrl()));
        imgAuthor.setOnClickListener(getUserClickListener(postItem.getQid()));
        tvAuthor.setText(postItem.getUserName());
        tvAuthor.setOnClickListener(getUserClickListener(postItem.getQid()));
        setUserGender(postItem.getSex());
        tvTime.setText(postItem.getCreatTime());
        //增加热门贴子转跳
        setHotGroupSource();

        if (TextUtils.isEmpty(postItem.getContent())) {
            tvPost.setVisibility(View.GONE);
        } else {
            if (postItem.getType() == POST_TYPE_NOTICE) {
                tvPost.setText(strToSmiley(postItem.getContent(), R.drawable.group_notice));
            } else if (postItem.getType() == POST_TYPE_TOP) {
                tvPost.setText(strToSmiley(postItem.getContent(), R.drawable.group_top));
            } else {
                tvPost.setText(postItem.getContent());
            }

            // tvPost is created as a PostsTextView in initUi, so this cast holds; it attaches the
            // long-press copy, delete or report menu.
            setTvPost((PostsTextView) tvPost);
        }

        //设置图片监听器，放大图片，长按事件
        setPhotoPanelClick(postItem);

        // The count is written raw here; msgNumView later rewrites both labels with a space and
        // the 9999+ cap. For example, 12 shows as "评论12" here and as "评论 12" after the reply list
        // reports its count.
        sb.delete(0, sb.length());
        sb.append("评论").append(postItem.getMsgNum());
        tvListNum.setText(sb.toString());

        sb.delete(0, sb.length());
        sb.append(postItem.getMsgNum());
        tvReply.setText(sb.toString());

        // getLike chooses the icon (1 means the filled one) and getSupport gives the number shown.
        setPraiseBtn(postItem.getLike(), postItem.getSupport());

        // The ids are handed to the helper before loadFirstPage is called; the author's qid is the
        // third value.
        replyListHelper.setPidGidLzid(postItem.getPid(), postItem.getGid(), postItem.getQid());
        replyListHelper.loadFirstPage();

        if (postItem.getLevel() == 1) {
            imgManager.setVisibility(View.VISIBLE);
        } else {
            imgManager.setVisibility(View.GONE);
        }

        // An empty or "0" qid is the case the code marks as a system post: it gets neither follow
        // nor report/delete. The current user's own post gets delete instead of follow.
        if (!TextUtils.isEmpty(postItem.getQid()) && !"0".equals(postItem.getQid())) {
            if (isShowDeleteBtn(postItem.getQid())) {
                btnAttention.setVisibility(View.GONE);
                btnRight.setVisibility(View.VISIBLE);
                btnRight.setText(getString(R.string.group_delete));
            } else {
                // An attention value of 1 shows the follow icon; any other value shows the add
                // icon. Both cases show the report button.
                if (postItem.getAttention() == 1) {
                    btnAttention.setImageResource(R.drawable.follow);
                    btnAttention.setVisibility(View.VISIBLE);
                    btnRight.setVisibility(View.VISIBLE);
                    btnRight.setText(getString(R.string.group_report));
                } else {
                    btnAttention.setImageResource(R.drawable.add);
                    btnAttention.setVisibility(View.VISIBLE);
                    btnRight.setVisibility(View.VISIBLE);
                    btnRight.setText(getString(R.string.group_report));
                }
            }
        } else {
            //系统贴
            btnAttention.setVisibility(View.GONE);
            btnRight.setVisibility(View.GONE);
        }

        if (postItem.isBanned()) {
            emojToolBar.setVisibility(View.GONE);
            tvReply.setOnClickListener(null);

        } else {
            emojToolBar.setVisibility(View.VISIBLE);
            tvReply.setOnClickListener(this);
        }

        // Runs last so that the hint and commentsOn taken from the intent win over earlier steps.
        // It runs again on each reload, so the launcher's reply target comes back after every
        // refresh.
        update4MsgReplyLauncher();
    }

    /**
     * Shows the image panel only when the post has at least one thumbnail. A long press offers a
     * single item, delete for the user's own post or report otherwise. The click handler checks
     * ownership again when it runs, not only when the menu was built.
     */
    private void setPhotoPanelClick(final PostInfo postItem) {

        if (postItem.getThumbList() != null && postItem.getThumbList().size() > 0) {
            photoPanel.setPhotoPanelType(PhotoPanelUtils.PhotoPanelType.PANEL_FOR_DETAIL);
            photoPanel.setThumbData(postItem.getThumbList());
            photoPanel.setVisibility(View.VISIBLE);

            // isShowDeleteBtn is static and checks the login state on each call. This method is
            // also called from onResume, so the label follows the current login.
            photoPanel.setOnItemsLongClick(isShowDeleteBtn(postItem.getQid()) ? new String[]{"删除"} : new String[]{"举报"}, new ListDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, CharSequence item) {
                    dialog.dismiss();
                    if (isShowDeleteBtn(postItem.getQid())) {
                        deleteClick();
                    } else {
                        showReportDialog();
                    }
                }
            });
        } else {
            photoPanel.setVisibility(View.GONE);
        }
    }

    private void update4MsgReplyLauncher() {
        // A missing MID extra gives an empty commentsOn, which means a reply to the post itself.
        commentsOn = (getIntent().hasExtra(MID)) ? getIntent().getStringExtra(MID) : "";
        Log.d(getClass(), "commentsOn in init is " + commentsOn);
        String msgAouthor = (getIntent().hasExtra(MSG_AOUTHOR)) ? getIntent().getStringExtra(MSG_AOUTHOR) : "";
        Log.d(getClass(), "msgAouthor in init is " + msgAouthor);
        // Example: launcherForMsgReply with msgId "m7" and author "abc" sets commentsOn to "m7"
        // and the hint to "回复:abc". Without ITEM, msgReply carries only the qid-less target id and
        // name.
        if (!msgAouthor.equals("")) {
            sb.delete(0, sb.length());
            sb.append("回复:").append(msgAouthor);
            emojiconEditText.setHint(sb.toString());
            msgReply = new MsgReply();
            PostsReplayItem item = (PostsReplayItem) getIntent().getSerializableExtra(ITEM);
            // launcherForMsgReply without an item passes no reply details
            if (item != null) {
                msgReply.setQid(item.getQid());
            }
            msgReply.setCommentsOn(commentsOn);
            if (item != null) {
                msgReply.setContent(item.getReplayText());
                msgReply.setCreateTime(item.getReplayTime());
                msgReply.setId(item.getMid());
                msgReply.setLevel(item.getLevel());
            }
            msgReply.setUserName(msgAouthor);
        } else {
            emojiconEditText.setHint("说点什么吧…");
        }
    }

    /**
     * Looks up and wires every view. The post header is added to listView as a list header, so it
     * scrolls together with the replies. ReplyListHelper takes over the list's paging and the pull
     * layout.
     */
    private void initUi() {
        resizeRelativeLayout = (ResizeRelativeLayout) findViewById(R.id.relative_out);
        resizeRelativeLayout.setKeyBoardListener(this);
        listView = (PullableListView) findViewById(R.id.pullable_listview);
        adapter = new ReplyListAdapter(this);

        // The header is inflated with the list as parent but attachToRoot false, so list layout
        // params apply while addHeaderView does the attaching. It is added before setAdapter, as
        // older ListView versions require.
        View headerView = getLayoutInflater().inflate(R.layout.post_details_header, listView, false);
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        btnRight = (Button) findViewById(R.id.btn_right);
        btnRight.setVisibility(View.GONE);
        btnRight.setOnClickListener(this);
        // Hidden until updateData chooses between report and delete for the loaded post.
        btnRight.setText(getString(R.string.group_report));

        btnAttention = (ImageButton) findViewById(R.id.btn_attention);
        btnAttention.setOnClickListener(this);

        tvAuthor = (TextView) findViewById(R.id.tv_post_owner);
        imgGender = (ImageView) findViewById(R.id.image_user_gender);
        imgManager = (ImageView) findViewById(R.id.img_manager);
        tvTime = (TextView) findViewById(R.id.tv_post_time);
        imgAuthor = (SimpleDraweeView) findViewById(R.id.img_avatar);
        tvPost = (PostsTextView) findViewById(R.id.tv_post_text);
        tvPraise = (TextView) findViewById(R.id.tv_post_praise);
        tvPraise.setOnClickListener(this);
        tvReply = (TextView) findViewById(R.id.tv_post_reply);
        tvReply.setOnClickListener(this);

        lyHotGroup = findViewById(R.id.ly_hot_group);
        imgHotGroup = (SimpleDraweeView) findViewById(R.id.image_hot_group);
        tvHotGroup = (TextView) findViewById(R.id.tv_hot_group);
        setHotGroupSource();

        tvListNum = (TextView) findViewById(R.id.tv_list_num);
        emojToolBar = findViewById(R.id.emoji_toolbar);
        emojiconEditText = (EmojiconEditText) findViewById(R.id.emojicon_edit_text);
        // Caps typing at 140 characters, the same limit sendReply checks after trimming.
        emojiconEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        btnEmoji = (ImageView) findViewById(R.id.emoji_btn);
        btnEmoji.setOnClickListener(this);
        btnSubmit = (Button) findViewById(R.id.submit_btn);
        btnSubmit.setOnClickListener(this);
        btnTop = (ImageButton) findViewById(R.id.btn_to_top);
        btnTop.setOnClickListener(this);

        layoutPullRefresh = (PullLayout) findViewById(R.id.pull_layout);
        layoutPullRefresh.setOnPullDownListener(this);
        layoutPullRefresh.setOnPullUpListener(this);
        photoPanel = (PhotoPanel) findViewById(R.id.photo_panel);

        replyListHelper = new ReplyListHelper(PostDetailActivity.this, listView, layoutPullRefresh);
        replyListHelper.setOnReplyListHelperListener(PostDetailActivity.this);


        // Losing focus clears the text and the reply target through resetEmojiEdit.
        emojiconEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    resetEmojiEdit();
                }
            }
        });

        //初始化按钮状态
        btnSubmit.setEnabled(false);
        // Submit is enabled for any non-empty text. Whitespace-only text enables it too, but
        // sendReply rejects it after trimming.
        emojiconEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    btnSubmit.setEnabled(true);
                } else {
                    btnSubmit.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        initEmoji();
    }

    /**
     * Called from initUi and again from every updateData, and reads both extras from the intent
     * each time.
     */
    private void setHotGroupSource() {
        String gName = getIntent().getStringExtra(HOT_GNAME);
        String gIcon = getIntent().getStringExtra(HOT_GICON);

        if (TextUtils.isEmpty(gName) || TextUtils.isEmpty(gIcon)) {
            lyHotGroup.setVisibility(View.GONE);
            return;
        }
        lyHotGroup.setVisibility(View.VISIBLE);

        lyHotGroup.setOnClickListener(PostDetailActivity.this);
        tvHotGroup.setText(getString(R.string.come_from_group, gName));
        imgHotGroup.setImageURI(Uri.parse(gIcon));
    }

    @Override
    public void onBackPressed() {
        // Back closes an open emoji board first and leaves the activity only when no board is
        // showing.
        if (emojBoard != null && emojBoard.isShowing()) {
            changeEmojiKeyboardIcon(btnEmoji, R.drawable.toolbar_emoji);
            emojBoard.closeEmojiBoard();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The board is attached to root_view. When the soft keyboard opens, an open board is closed
     * and the toolbar icon is set back to emoji, so the two never show together.
     */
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
     * change emojikeyboard icon
     * when it is shown or dismissed
     *
     * @param iconToBeChanged
     * @param drawableResourceId
     */
    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    /**
     * Passes null for both hot-group extras, so the source-group bar stays hidden.
     */
    public static void launcher(Context context, String gid, String pid, int position) {
        launcher(context, gid, pid, position, null, null);
    }

    /**
     * The result goes back to the fragment, because the fragment starts the activity. No hot-group
     * extras are set.
     */
    public static void launcher(Fragment fragment, String gid, String pid, int position) {

        Intent intent = new Intent(fragment.getActivity(), PostDetailActivity.class);
        intent.putExtra(GID, gid);
        intent.putExtra(PID, pid);
        intent.putExtra(INPUT, false);
        intent.putExtra(POSITION, position);
        // With FLAG_ACTIVITY_SINGLE_TOP, an instance already on top of the task is not started a
        // second time.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fragment.startActivityForResult(intent, ACITIY_REQUEST_CODE);
    }

    /**
     * context must be an Activity, because it is cast to start the activity for a result; any
     * other Context throws ClassCastException.
     */
    public static void launcher(Context context, String gid, String pid, int position, String hotGName, String hotGIcon) {

        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra(GID, gid);
        intent.putExtra(PID, pid);
        intent.putExtra(INPUT, false);
        intent.putExtra(POSITION, position);
        intent.putExtra(HOT_GNAME, hotGName);
        intent.putExtra(HOT_GICON, hotGIcon);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ((Activity) context).startActivityForResult(intent, ACITIY_REQUEST_CODE);
    }

    /**
     * Same as the plain launcher, but INPUT is true, so the reply area is scrolled into view once
     * the reply count first arrives.
     */
    public static void launcherForReply(Context context, String gid, String pid, int position) {

        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra(GID, gid);
        intent.putExtra(PID, pid);
        intent.putExtra(INPUT, true);
        intent.putExtra(POSITION, position);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ((Activity) context).startActivityForResult(intent, ACITIY_REQUEST_CODE);
    }

    /**
     * Starts in reply-to-reply mode without a PostsReplayItem, so msgReply gets only the target id
     * and author name.
     */
    public static void launcherForMsgReply(Context context, String gid, String pid, String msgId, String msgAouthor, int position) {

        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra(GID, gid);
        intent.putExtra(PID, pid);
        intent.putExtra(INPUT, true);
        intent.putExtra(MID, msgId);
        intent.putExtra(MSG_AOUTHOR, msgAouthor);
        intent.putExtra(POSITION, position);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ((Activity) context).startActivityForResult(intent, ACITIY_REQUEST_CODE);
    }


    /**
     * Also passes the answered reply as a Serializable, so msgReply gets its qid, content, time,
     * id and level.
     */
    public static void launcherForMsgReply(Context context, String gid, String pid, String msgId, String msgAouthor, int position, PostsReplayItem item) {

        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra(GID, gid);
        intent.putExtra(PID, pid);
        intent.putExtra(INPUT, true);
        intent.putExtra(MID, msgId);
        intent.putExtra(MSG_AOUTHOR, msgAouthor);
        intent.putExtra(ITEM, item);
        intent.putExtra(POSITION, position);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ((Activity) context).startActivityForResult(intent, ACITIY_REQUEST_CODE);
    }


    /**
     * Requires postInfo to be loaded. An attention value of 1 asks for confirmation before calling
     * /Account/cancel; any other value calls /Account/addrec at once.
     */
    private void attentionClick() {
        if (postInfo.getAttention() == 1) {
            CustomDialog.showCustomDialog(PostDetailActivity.this,
                    "操作提示", "是否取消关注", getString(R.string.dialog_btn_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            job4Attention("/Account/cancel");
                        }
                    }, getString(R.string.dialog_btn_cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

        } else {
            job4Attention("/Account/addrec");
        }
    }

    /**
     * Cancel is the first dialog button and confirm the second here, the reverse of the order used
     * in attentionClick.
     */
    private void deleteClick() {
        CustomDialog.showCustomDialog(PostDetailActivity.this, "操作提示", "确认删除该贴子吗？", getString(R.string.dialog_btn_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, getString(R.string.dialog_btn_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                job4DeletePost();
            }
        });
    }

    /**
     * Does nothing before postInfo loads. It deletes the user's own post and reports any other.
     */
    private void reportOrDeleteClick() {

        if (postInfo != null) {
            if (isShowDeleteBtn(postInfo.getQid())) {
                deleteClick();
            } else {
                showReportDialog();
            }
        }
    }

    /**
     * Called after a login that began from the report flow; it only ever opens the report dialog
     * and does nothing for the user's own post.
     */
    private void reportOrDeleteClick4activityResult() {

        if (postInfo != null) {
            if (!isShowDeleteBtn(postInfo.getQid())) {
                showReportDialog();
            }
        }
    }

    /**
     * Runs through the PostManager singleton rather than the job field, so it never cancels
     * another request. The result arrives in onPraiseResult. gid and pid come from the last
     * updateData.
     */
    private void sendPostPraise() {
        if (replyRequestBody != null) {
            PostManager.getInstance().addJobPraise(replyRequestBody.getGid(), replyRequestBody.getPid());
        }
    }

    /**
     * A logged-out user goes to login first, and after login onActivityResult reopens this dialog.
     * The reason number is the list position plus one, so the third reason is sent as 3.
     */
    private void showReportDialog() {
        if (!UserSessionManager.isUserLoggedIn()) {
            LoginMainActivity.launch(this, REQUEST_CODE_SHOW_REPORT_OR_DELETE_DIALOG);
        } else {
            ListDialog listDialog = new ListDialog(PostDetailActivity.this);
            listDialog.setTitle("举报原因");
            listDialog.setItems(
                    getResources().getStringArray(R.array.group_reports),
                    new ListDialog.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which, CharSequence item) {
                            job4Report(which + 1);
                            dialog.dismiss();
                        }
                    }
            );
            listDialog.show();
        }

    }


    @Override
    public void downloadEnd(IModel model) {
        if (model != null) {
            if (model instanceof ReplyModel) {
                replyModel = (ReplyModel) model;

                // Code 9999 with status 1 builds the new reply locally, appends it to the list and
                // scrolls down to it, with no reload.
                if (replyModel.getCode() == 9999) {
                    if (replyListHelper != null && replyModel.getValue().getStatus() == 1) {
                        MsgReply msg = BuildMsgReplyItem(msgReply, replyModel.getValue());
                        ((ReplyListAdapter) replyListHelper.getScrollLoadMoreListAdapter()).addItem(msg);
                        replyListHelper.scrollToReplyBottom();
                    }
                } else if (replyModel.getCode() == 1003) {
                    LoginMainActivity.launch(PostDetailActivity.this);
                } else if (replyModel.getCode() == 1106) {
                    AppToastUtil.showToast("请刷新后再试");
                    return;
                }
                // Every other code, 9999 and 1003 included, clears the reply state and shows the
                // server message.
                msgReply = null;
                content = "";
                resetEmojiEdit();
                commentsOn = "";
                AppToastUtil.showToast(replyModel.getMessage());
            } else if (model instanceof PostsInfoModel) {
                PostsInfoModel postsInfoModel = (PostsInfoModel) model;
                if (postsInfoModel.getCode() == 9999 && postsInfoModel.getPostInfo() != null) {
                    postInfo = postsInfoModel.getPostInfo();
                    updateData(postsInfoModel.getPostInfo());
                } else {
                    AppToastUtil.showToast(postsInfoModel.getMessage());
                    setResult(Activity.RESULT_OK, new Intent().putExtra(POSITION, getIntent().getIntExtra(POSITION, -1)));
                    finish();
                }
            } else if (model instanceof AttentionModel) {
                // Code 0 flips the local follow state from its current value. Codes 248 and 250
                // set it to 1 and 0 directly, whatever it was before.
                if (((AttentionModel) model).getCode() == 0) {

                    if (postInfo.getAttention() == 1) {
                        btnAttention.setVisibility(View.VISIBLE);
                        btnAttention.setImageDrawable(getResources().getDrawable(R.drawable.add));
                        postInfo.setAttention(0);
                        AppToastUtil.showToast("已取消关注");
                    } else {
                        btnAttention.setVisibility(View.VISIBLE);
                        btnAttention.setImageDrawable(getResources().getDrawable(R.drawable.follow));
                        postInfo.setAttention(1);
                        AppToastUtil.showToast("已关注");
                    }
                } else if (((AttentionModel) model).getCode() == 1003) {
                    LoginMainActivity.launch(PostDetailActivity.this);
                    AppToastUtil.showToast(((AttentionModel) model).getMessage());
                } else if (((AttentionModel) model).getCode() == 248) {
                    btnAttention.setImageDrawable(getResources().getDrawable(R.drawable.follow));
                    postInfo.setAttention(1);
                    AppToastUtil.showToast(((AttentionModel) model).getMessage());
                } else if (((AttentionModel) model).getCode() == 250) {
                    btnAttention.setImageDrawable(getResources().getDrawable(R.drawable.add));
                    postInfo.setAttention(0);
                    AppToastUtil.showToast(((AttentionModel) model).getMessage());
                } else {
                    AppToastUtil.showToast(((AttentionModel) model).getMessage());
                }
            } else if (model instanceof DeletePostModel) {
                if (((DeletePostModel) model).getCode() == 9999) {
                    AppToastUtil.showToast("删除成功");

                    // Posts a DeletePostEvent with the pid on the default EventBus before
                    // finishing, so subscribers can drop the post.
                    EventBus.getDefault().post(new MyEvent.DeletePostEvent(postInfo.getPid()));
                    finish();
                } else if (((DeletePostModel) model).getCode() == 1003) {
                    LoginMainActivity.launch(PostDetailActivity.this);
                } else if (((DeletePostModel) model).getCode() == 2103) {
                    AppToastUtil.showToast(((DeletePostModel) model).getMessage());
                    setResult(Activity.RESULT_OK, new Intent().putExtra(POSITION, getIntent().getIntExtra(POSITION, -1)));
                    finish();
                } else {
                    AppToastUtil.showToast("操作失败");
                }
            }
            // Handles a login flow that left requestCode set. REQUEST_CODE_SUBMIT sends the typed
            // reply again; any other value reloads the post. Example: submit while logged out
            // stores 102; after login the post reloads, and when that result arrives sendReply
            // runs and requestCode goes back to -1.
            if (requestCode != -1) {
                if (requestCode == REQUEST_CODE_SUBMIT) {
                    sendReply();
                } else {
                    job4LoadingPostInfo(getIntent().getStringExtra(PID), getIntent().getStringExtra(GID));
                }
                requestCode = -1;
            }
        }
    }

    @Override
    public void onNetError() {
        AppToastUtil.showRequestErrorToast();
    }

    @Override
    public void onCancelProgDlg() {
        super.onCancelProgDlg();
        resetJob();
    }

    /**
     * Toggles between the emoji board and the soft keyboard and swaps the toolbar icon to match.
     * When switching back, the keyboard is opened before the board is closed.
     */
    private void emojiBoardControl() {
        mEmojiSwitchFlg = true;
        if (!emojBoard.isShowing()) {
            changeEmojiKeyboardIcon(btnEmoji, R.drawable.toolbar_keyboard);
            emojBoard.openEmojiBoard();

        } else {
            changeEmojiKeyboardIcon(btnEmoji, R.drawable.toolbar_emoji);
            EmojiconBoard.openSoftKeyboard(emojiconEditText);
            emojBoard.closeEmojiBoard();
        }
    }

    @Override
    public void onReplyItemClick(MsgReply msgReply) {
        emojiconEditText.setText("");
        commentsOn = "";
        if (msgReply != null) {
            emojiconEditText.requestFocus();
            EmojiconBoard.openSoftKeyboard(emojiconEditText);
            sb.delete(0, sb.length());
            sb.append("回复:").append(msgReply.getUserName());

            emojiconEditText.setHint(sb.toString());
            commentsOn = msgReply.getId();
            this.msgReply = msgReply;
        }
    }

    @Override
    public void onNumCountRefresh(int count) {
        msgNumView(count);
        if (getIntent().getBooleanExtra(INPUT, false) && isFirstLoad) {
            isFirstLoad = false;
            emojiconEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (replyListHelper != null) {
                        replyListHelper.scrollToReplyTop();
                    }
                }
            }, 500);
        }
    }

    /**
     * Builds a list item for a reply just sent, from the server response plus the current user's
     * qid. A non-null answered reply gets status 1 and is nested inside the item. The time text is
     * a fixed "刚刚" until the list reloads.
     */
    private MsgReply BuildMsgReplyItem(MsgReply msgReply, ReplyResponseValue reply) {
        MsgReply item = new MsgReply();
        if (msgReply != null) {
            msgReply.setStatus(1);
            item.setMsgReply(msgReply);
            item.setCommentsOn(msgReply.getId());
        }

        item.setAgainst(0);
        item.setQid(UserSessionManager.getInstance().getQID());
        item.setContent(reply.getInfo().getContent());
        item.setCreateTime("刚刚");
        item.setId(reply.getMessageId());
        item.setImgUrl(reply.getInfo().getImageUrl());
        item.setLayer(reply.getInfo().getLayer());
        item.setLevel(reply.getInfo().getLevel());
        item.setSupport(0);
        item.setTitle("");
        item.setStatus(1);
        item.setUserName(reply.getInfo().getUserName());
        item.setSex(reply.getInfo().getSex());
        return item;
    }

    /**
     * Clears focus first. That triggers the focus listener, which calls this method once more; the
     * inner call sees no focus and does not go deeper. It then clears the text, hint target and
     * msgReply, and closes the keyboard.
     */
    private void resetEmojiEdit() {

        Log.d(getClass(), "resetEmojiEdit() done");

        if (emojiconEditText.hasFocus()) {
            emojiconEditText.clearFocus();
        }
        emojiconEditText.setText("");
        emojiconEditText.setHint("说点什么吧…");
        commentsOn = "";
        msgReply = null;
        EmojiconBoard.closeSoftKeyboard(PostDetailActivity.this);
    }

    /**
     * Cancels and drops only a job that is still running; a finished job stays in the field until
     * the next request replaces it.
     */
    private void resetJob() {
        if (job != null && job.isRunning()) {
            job.cancel();
            job = null;
        }
    }

    /**
     * A state of 1 shows the filled icon, and any other value the plain icon. Example: 12345 shows
     * "9999+" and -3 shows "0".
     */
    private void setPraiseBtn(int state, int praiseNum) {
        Drawable img;
        Resources res = getResources();
        if (state == 1) {
            img = res.getDrawable(R.drawable.group_collect_h);
        } else {
            img = res.getDrawable(R.drawable.group_collect_n);
        }

        // 必须设置图片大小，否则不显示
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        tvPraise.setCompoundDrawables(img, null, null, null); //设置左图标

        sb.delete(0, sb.length());
        if (praiseNum > 9999) {
            sb.append("9999+");
        } else if (praiseNum < 0) {
            sb.append(0);
        } else {
            sb.append(praiseNum);
        }
        tvPraise.setText(sb.toString());
    }


    @Override
    protected void onStop() {
        // The helper is destroyed on every stop, before the base class handles the stop.
        if (replyListHelper != null) {
            replyListHelper.destroy();
        }
        super.onStop();
    }

    /**
     * Stores the count in postInfo and writes both labels with the same cap. Example: 10000 shows
     * "评论 9999+" and "9999+".
     */
    private void msgNumView(int count) {
        postInfo.setMsgNum(count);
        sb.delete(0, sb.length());
        sb.append("评论 ").append(count > 9999 ? "9999+" : count);
        tvListNum.setText(sb.toString());

        sb.delete(0, sb.length());
        sb.append(count > 9999 ? "9999+" : count);
        tvReply.setText(sb.toString());
    }

    @Override
    protected void onDestroy() {
        // Removed here so the PostManager singleton no longer calls back into a finished activity.
        PostManager.getInstance().removePostManagerListener(this);
        super.onDestroy();
    }


    /**
     * Builds the long-press menu for the post text: copy alone for an empty or "0" qid, and
     * otherwise copy plus delete for the user's own post or copy plus report. Item 1 checks
     * ownership again when clicked.
     */
    private void setTvPost(final PostsTextView postTextView) {
        CharSequence[] arrays;
        if (TextUtils.isEmpty(postInfo.getQid()) || "0".equals(postInfo.getQid())) {
            //系统贴
            arrays = new CharSequence[]{"复制"};
        } else {
            if (isShowDeleteBtn(postInfo.getQid())) {
                arrays = new CharSequence[]{"复制", "删除"};

            } else {

                arrays = new CharSequence[]{"复制", "举报"};
            }
        }
        postTextView.setItems(arrays, new ListDialog.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which, CharSequence item) {
                dialog.dismiss();
                switch (which) {
                    case 0://复制
                        // The marker text is removed, so a notice or top post is copied without
                        // it.
                        PostsTextView.copyToClipboard(postTextView.getText().toString().replace(ICON_CODE, ""));
                        break;
                    case 1:
                        if (isShowDeleteBtn(postInfo.getQid())) {
                            // 删除
                            deleteClick();
                        } else {
                            // 举报
                            showReportDialog();
                        }
                        break;
                }
            }
        });
    }

    /**
     * True only when qid is non-empty, a user is logged in, and qid equals that user's QID. Other
     * classes can call it because it is public and static.
     */
    public static boolean isShowDeleteBtn(String curQid) {
        return !TextUtils.isEmpty(curQid) && UserSessionManager.isUserLoggedIn() &&
                curQid.equals(UserSessionManager.getInstance().getQID());
    }

    /**
     * Builds the marker, two spaces and the text, then covers each match of the marker with a
     * centered image span. The marker holds only letters and digits, so the pattern matches it
     * literally. Example: text "Hi" gives a 12-character string with the span over 0 to 8.
     */
    private CharSequence strToSmiley(CharSequence text, int imgRes) {
        sb.delete(0, sb.length());
        sb.append(ICON_CODE).append("  ").append(text);

        SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
        Pattern mPattern = Pattern.compile(ICON_CODE);
        Matcher matcher = mPattern.matcher(sb.toString());
        while (matcher.find()) {
            // A new drawable is fetched for each match, so each span gets its own instance with
            // its own bounds.
            Drawable drawable = getResources().getDrawable(imgRes);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            ImageSpan imageSpan = new ImageSpanAlignCenter(drawable);
            builder.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }



    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onKeyBoardHide() {
        Log.d(getClass(), "onKeyBoardHide() done");
        if (mEmojiSwitchFlg) {
            mEmojiSwitchFlg = false;
        } else {
            if (TextUtils.isEmpty(emojiconEditText.getText().toString())) {
                resetEmojiEdit();
            }
        }
    }

    @Override
    public void onKeyBoardPopUp() {

    }


    @Override
    public void closeKeyBoard() {
        if (emojBoard.isShowing()) {
            emojBoard.closeEmojiBoard();
        } else {
            EmojiconBoard.closeSoftKeyboard(PostDetailActivity.this);
        }
    }

    @Override
    public void onPraiseResult(String pid, int result) {
        if (postInfo != null && pid.equals(postInfo.getPid())) {
            postInfo.setSupport(postInfo.getSupport() + result);
            setPraiseBtn(result, postInfo.getSupport());
        }
    }

    @Override
    public void onLoginCheckError() {
        LoginMainActivity.launch(this);
    }

    @Override
    public void onLoadEnded(IModel model) {
        if (layoutPullRefresh != null) {
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.emoji_btn) {
            emojiBoardControl();
        } else {
            if (v.getId() == R.id.submit_btn) {
                if (!UserSessionManager.isUserLoggedIn()) {
                    LoginMainActivity.launch(PostDetailActivity.this, REQUEST_CODE_SUBMIT);
                    return;
                } else {
                    sendReply();
                }

            }
            if (emojBoard != null && emojBoard.isShowing()) {
                changeEmojiKeyboardIcon(btnEmoji, R.drawable.toolbar_emoji);
                emojBoard.closeEmojiBoard();
            } else {
                switch (v.getId()) {
                    case R.id.header_left_menu:
                        finish();
                        break;
                    case R.id.btn_to_top:
                        EmojiconBoard.closeSoftKeyboard(PostDetailActivity.this);
                        if (replyListHelper != null) {
                            replyListHelper.scrollTotop();
                        }
                        break;
                    case R.id.btn_right:
                        reportOrDeleteClick();
                        break;
                    case R.id.tv_post_reply:
                        // Resets the input to a reply to the post itself before opening the
                        // keyboard.
                        resetEmojiEdit();
                        EmojiconBoard.openSoftKeyboard(emojiconEditText);
                        break;
                    case R.id.tv_post_praise:

                        if (!UserSessionManager.isUserLoggedIn()) {
                            LoginMainActivity.launch(PostDetailActivity.this, REQUEST_CODE_POST_PRAISE);
                        } else {
                            sendPostPraise();
                        }

                        break;
                    case R.id.btn_attention:
                        if (!UserSessionManager.isUserLoggedIn()) {
                            LoginMainActivity.launch(PostDetailActivity.this, REQUEST_CODE_POST_ATTENTION);
                        } else {
                            attentionClick();
                        }

                        break;
                    case R.id.ly_hot_group:
                        // Opens the post list for this post's gid, taken from the intent.
                        PostsListActivity.launcher(PostDetailActivity.this, getIntent().getStringExtra(GID));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(getClass(), "requestCode is " + requestCode);
        //mark the requestCode
        this.requestCode = requestCode;
        switch (requestCode) {
            case REQUEST_CODE_POST_ATTENTION:
                if (resultCode == Activity.RESULT_OK) {
                    // The follow action is replayed only for another user's post; for the user's
                    // own post a toast is shown and the post reloads.
                    if (postInfo != null && !postInfo.getQid().equals(UserSessionManager.getInstance().getQID())) {
                        attentionClick();
                    } else {
                        if (postInfo != null) {
                            AppToastUtil.showToast("不能关注自己");
                        }
                        this.requestCode = -1;
                        job4LoadingPostInfo(getIntent().getStringExtra(PID), getIntent().getStringExtra(GID));
                    }

                }
                break;
            case REQUEST_CODE_SHOW_REPORT_OR_DELETE_DIALOG:
                if (resultCode == Activity.RESULT_OK) {
                    if (postInfo != null && !postInfo.getQid().equals(UserSessionManager.getInstance().getQID())) {
                        reportOrDeleteClick4activityResult();
                    } else {
                        this.requestCode = -1;
                        job4LoadingPostInfo(getIntent().getStringExtra(PID), getIntent().getStringExtra(GID));
                    }

                }

                break;
            case REQUEST_CODE_POST_PRAISE:
                if (resultCode == Activity.RESULT_OK) {
                    this.requestCode = -1;
                    job4LoadingPostInfo(getIntent().getStringExtra(PID), getIntent().getStringExtra(GID));
                }
                break;
            case REQUEST_CODE_SUBMIT:
                // The code is kept, so the reload result makes downloadEnd send the typed reply; a
                // cancelled login just clears it.
                if (resultCode == Activity.RESULT_OK) {
                    job4LoadingPostInfo(getIntent().getStringExtra(PID), getIntent().getStringExtra(GID));
                } else {
                    this.requestCode = -1;
                }
                break;

            case REQUEST_CODE_SHOW_REPORT_OR_DELETE_DIALOG_4_REPLY:
                if (resultCode == Activity.RESULT_OK) {
                    this.requestCode = -1;
                    job4LoadingPostInfo(getIntent().getStringExtra(PID), getIntent().getStringExtra(GID));
                    if (replyListHelper != null) {
                        replyListHelper.loginCallback4report();
                    }
                }
                break;
            case REQUEST_CODE_TO_PERSONAL_PAGE:
                if (resultCode == Activity.RESULT_OK) {
                    this.requestCode = -1;
                    job4LoadingPostInfo(getIntent().getStringExtra(PID), getIntent().getStringExtra(GID));
                    // Opens the page of the post author after login; postInfo must already be
                    // loaded.
                    UserMainActivity.launch(PostDetailActivity.this, postInfo.getQid());
                }
                break;
            case REQUEST_CODE_TO_PERSONAL_PAGE_4_REPLY:
                if (resultCode == Activity.RESULT_OK) {
                    this.requestCode = -1;
                    job4LoadingPostInfo(getIntent().getStringExtra(PID), getIntent().getStringExtra(GID));
                    if (replyListHelper != null) {
                        replyListHelper.toPersenalPage4LoginCallBack();
                    }
                }
                break;
            case UserMainActivity.ACTIVITY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    this.requestCode = -1;
                    job4LoadingPostInfo(getIntent().getStringExtra(PID), getIntent().getStringExtra(GID));
                }
                break;
            default:
                job4LoadingPostInfo(getIntent().getStringExtra(PID), getIntent().getStringExtra(GID));
                break;
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        if (postInfo != null) {
            if (isShowDeleteBtn(postInfo.getQid())) {
                btnAttention.setVisibility(View.GONE);
                btnRight.setVisibility(View.VISIBLE);
                btnRight.setText(getString(R.string.group_delete));
            }
            setTvPost((PostsTextView) tvPost);
            setPhotoPanelClick(postInfo);
        }
    }

    /**
     * "男" is matched as a suffix but "女" only exactly; any other value hides the icon. Example:
     * "xx男" shows the boy icon, while "xx女" hides it.
     */
    private void setUserGender(String gender) {
        if (TextUtils.isEmpty(gender)) {
            imgGender.setVisibility(View.GONE);
        } else if (gender.endsWith("男")) {
            imgGender.setVisibility(View.VISIBLE);
            imgGender.setImageResource(R.drawable.personal_boy);
        } else if (gender.equals("女")) {
            imgGender.setVisibility(View.VISIBLE);
            imgGender.setImageResource(R.drawable.personal_girl);
        } else {
            imgGender.setVisibility(View.GONE);
        }
    }

    /*                                                      下拉刷新 ,上拉加载更多                                                                   */
    @Override
    public void onPullDown(PullLayout pl) {
        QHStatAgentHelper.onEvent(this, "rfh_" + getActivityTag());
        initData();
        if (replyListHelper != null) {
            replyListHelper.setPullLayoutFooter(true);
        }
    }

    @Override
    public void onPullUp(PullLayout pl) {
        if (replyListHelper != null && postInfo != null) {
            if (replyListHelper.hasMoreResult()) {
                replyListHelper.setPullLayoutFooter(true);
                replyListHelper.loadMorePage();
            } else {
                replyListHelper.setPullLayoutFooter(false);
                replyListHelper.getPullLayout().notifyPullHandled(-1);
            }
        }
    }
}
