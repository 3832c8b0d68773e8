/*
 * Shows a user's personal page: a header with avatar, name, gender, level and welcome text, above
 * three tabs (posts, following, fans) held in a ViewPager inside a staged scroll layout with
 * pull-to-refresh. Callers open it through lunch, launch or launchForResult, which put the qid and
 * page type in the intent. init reads these extras, builds the tabs and requests the user info.
 * downloadEnd then fills the header and the tab titles. On another user's page, a follow button
 * sends add or cancel requests and reloads the info afterwards. The mJob field, isAttentioned and
 * the reused mBuffer are shared across these callbacks.
 */
package com.qihoo.lotterymate.group.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.activity.SplashActivity;
import com.qihoo.lotterymate.activity.UserInfoModifyActivity;
import com.qihoo.lotterymate.activity.UserInfoModifyActivityNew;
import com.qihoo.lotterymate.api.DebugSwitch;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.fragment.BaseFragment;
import com.qihoo.lotterymate.group.PostManager;
import com.qihoo.lotterymate.group.ServerGroup;
import com.qihoo.lotterymate.group.adapter.PostsListAdapter;
import com.qihoo.lotterymate.group.adapter.ShareOrderPersonalPageerAdapter;
import com.qihoo.lotterymate.group.fragment.AttentionFragment;
import com.qihoo.lotterymate.group.fragment.BaseAttentionFragment;
import com.qihoo.lotterymate.group.fragment.FansFragment;
import com.qihoo.lotterymate.group.fragment.PostsListFragment;
import com.qihoo.lotterymate.group.fragment.ShareOrderMainFragment;
import com.qihoo.lotterymate.group.model.FragmentsInfo;
import com.qihoo.lotterymate.group.model.MsgNumModel;
import com.qihoo.lotterymate.group.model.ShareOrderAttentionModel;
import com.qihoo.lotterymate.group.model.ShareOrderUserInfoModel;
import com.qihoo.lotterymate.interfaces.OnRefreshListenter;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.DownloadJobListener;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.widgets.PagerSlidingTabStrip;
import com.qihoo.lotterymate.widgets.StagedScrollLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.Pullable;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 个人主页
 */
@SuppressLint("UseSparseArrays")
public class ShareOrderPersonalActivity extends BaseActivity implements FansFragment.FansNumRefreshListener , PostsListAdapter.OnItemDeleteListener, OnRefreshListenter, View.OnClickListener,ViewPager.OnPageChangeListener {

    /** 个人资料设置请求码 */
    public static final int REQUEST_CODE_USERINFO_SETTING = 103;

    /**
     * Used when a guest taps the right header menu on someone else's page; a RESULT_OK from that
     * login flow opens the logged-in user's own page.
     */
    private static final int REQUEST_CODE_MY_PAGE = 102;
    /**
     * On RESULT_OK from the login flow started with this code, onActivityResult replays the follow
     * tap through attentionClick.
     */
    private static final int REQUEST_CODE_POST_ATTENTION = 101;// 关注好友请求码

    /**
     * Tab indices; they must match the order in which getFragmentInfos adds fragments, because
     * setInfoTitle, getCurrentItem checks and getTitleText all use them.
     */
    private static final int POSITION_POST = 0;
    private static final int POSITION_ATTENTION = 1;
    private static final int POSITION_FANS = 2;

    /** 该Activity的跳转请求码 */
    public static final int ACTIVITY_REQUEST_CODE = 10087;
    
    /** 跳转参数键，用户id */
    private static final String USER_ID = "userid";
    
    /**
     * Bundle keys for the tab fragments' arguments; QID carries the shown user's qid and TYPE is
     * set only for the own-page posts tab.
     */
    private static final String QID = "qid";
    private static final String TYPE = "type";
    /**
     * The key's string is "pate_type"; launch, launchForResult and init must all use this same
     * constant, or init falls back to MY_SHARE_ORDER_PERSONAL.
     */
    private static final String PAGE_TYPE = "pate_type";

    /** 我的帖子 */
    public static final int MY_SHARE_ORDER_PERSONAL = 0;
    
    /** 其他人的帖子列表 */
    public static final int OTHER_SHARE_ORDER_PERSONAL = 1;
    
    /**
     * Tick interval in milliseconds: 10000 ms is 10 seconds.
     */
    private static final int TIMER_COUNT_DOWN_INTERVAL = 10000;
    
    /**
     * Timer span in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, one day.
     */
    private static final int TIMER_MILLIS_IN_FUTURE = 24 * 60 * 60 * 1000;
    
    /**
     * Recreated by startUpdateChangedTimer after each successful user-info load and cancelled in
     * onStop and onDestroy.
     */
    private MyTimer mTimer;

    /** 内容刷新布局 */
    private PullLayout refreshLayout;
    
    /** 向上滚动容器 */
    private StagedScrollLayout scrollLayout;
    
    /** tab介绍，tab内容 */
    private ViewPager viewPager;
    
    /**
     * Bound to viewPager in initUi and bound again in refreshUserData so the strip redraws the
     * updated tab titles.
     */
    private PagerSlidingTabStrip tabStrip;

    /** 头像、性别、名称、权限级别、欢迎 */
    private ImageView ivHeadImage;
    private ImageView ivUserGender;
    
    private TextView tvUserName;
    private TextView tvUserLevel;
    private TextView tvWelcome;
    
    /** 提示未读消息的小点 */
    private View mDotViewFans; // 我的粉丝
    private View mDotViewToMyPage; // 进入自己的个人主页
    
    /**
     * Follow button, shown and clickable only on another user's page.
     */
    private ImageView ivAttention ;
    /**
     * Follow state taken from the server model; attentionClick uses it to choose between cancel
     * and add, and a successful request flips it.
     */
    private boolean isAttentioned;

    /**
     * Holds the running user-info request; requestUserInfo cancels whatever it holds before
     * starting a new one, so only the latest response reaches downloadEnd.
     */
    private DownloadJob mJob = null;
    
    /**
     * Follow/unfollow request; requestAttention cancels a running one before replacing it, and the
     * progress-dialog cancel callback also clears it.
     */
    private DownloadJob attentionJob = null;
    
    /**
     * Overwritten in init from the intent extra, before initUi builds the tabs that depend on it.
     */
    private int pageType = MY_SHARE_ORDER_PERSONAL;

    /** 粉丝数量 */
    private int mFansNum;
    /**
     * Qid of the user being shown; when it is empty, requestUserInfo sends nothing and the header
     * stays unfilled.
     */
    private String mQid;

    /**
     * Scratch buffer for getTitleText; each call clears it first, so each title is read out with
     * toString before the next call.
     */
    private StringBuffer mBuffer = new StringBuffer();

    private ShareOrderPersonalPageerAdapter mAdapter;

    /** 接收关注、粉丝变化信息 */
    private OnRefreshListenter mRefreshPageListener = new OnRefreshListenter() {
        @Override
        public void onRefresh() {
            requestUserInfo();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before init, because initUi looks up every view by id.
        setContentView(R.layout.activity_share_order_peraonal);
        init();
    }

    /**
     * Reached when launch (FLAG_ACTIVITY_CLEAR_TOP) or launchForResult (FLAG_ACTIVITY_SINGLE_TOP)
     * targets an existing instance.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // setIntent comes before init so that init reads the new qid and page type instead of the
        // old extras.
        setIntent(intent);
        // init rebuilds the adapter with fresh fragments; it also requests the user info, and the
        // following call cancels that job through mJob and starts another.
        init();
        requestUserInfo();
    }

    private void init() {
        // Seeds mFansNum with the stored fans count; onPageScrollStateChanged writes it back to
        // PostManager.
        mFansNum = PostManager.getInstance().getFansCount();
        
        mQid = getIntent().getStringExtra(USER_ID);
        // A missing extra means the user's own page.
        pageType = getIntent().getIntExtra(PAGE_TYPE, MY_SHARE_ORDER_PERSONAL);

        initUi();

        // Until the gender is known, the title uses the placeholder "TA"; refreshUserData replaces
        // it with the matching pronoun.
        if (pageType == OTHER_SHARE_ORDER_PERSONAL) {
            initCustomeHeader(R.drawable.navigation_back, CommonUtils.getResString(R.string.share_order_home_other, "TA"),
                    null);
        } else {
            initCustomeHeader(R.drawable.navigation_back, getString(R.string.share_order_home),
                    null);
            // The dot that leads to one's own page is pointless on one's own page, so it is
            // hidden.
            mDotViewToMyPage.setVisibility(View.GONE);
        }

        requestUserInfo();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the header each time the activity comes back from the stopped state.
        requestUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the timer while not visible; the next successful load starts it again.
        cancelUpdateChangedTimer();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelUpdateChangedTimer();
    }
    
    private void initUi() {
        refreshLayout = (PullLayout) findViewById(R.id.personal_refresh_layout);
        scrollLayout = (StagedScrollLayout) findViewById(R.id.personal_staged_layout);

        viewPager = (ViewPager) findViewById(R.id.tab_pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs_shareorder);

        // getFragmentInfos reads pageType and mQid, so init must set both before it calls initUi.
        mAdapter = new ShareOrderPersonalPageerAdapter(getSupportFragmentManager());
        mAdapter.updateInfos(getFragmentInfos());

        viewPager.setAdapter(mAdapter);
        tabStrip.setViewPager(viewPager);
        
        tabStrip.setOnPageChangeListener(this);

        // Pull-up is switched on, but canPullUp below always returns false.
        refreshLayout.setPullUpable(true);
        refreshLayout.setPullable(new Pullable() {
            @Override
            public boolean canPullUp() {
                return false;
            }
            
            @Override
            public boolean canPullDown() {
                // Pull-down is offered exactly when scrollLayout.canPullDown() returns false.
                return !scrollLayout.canPullDown();
            }
        });
        
        // A pull reloads both the header and the visible tab; downloadEnd later calls
        // loadCompleted to end the pull animation.
        refreshLayout.setOnPullDownListener(new PullLayout.OnPullDownListener() {
            @Override
            public void onPullDown(PullLayout pl) {
                // 刷新用户信息
                requestUserInfo();
                
                // 刷新当前页的列表
                if (getCurFragment() != null) {
                    getCurFragment().onFragmentRefresh();
                }
            }
        });
        
        // The tab group is the anchor and the pager is the scrolling part; the detector below lets
        // the current tab decide whether scrolling goes on.
        scrollLayout.setAnchorView(findViewById(R.id.tab_group));
        scrollLayout.setScrollableView(findViewById(R.id.tab_pager));
        scrollLayout.setScrollDetector(new StagedScrollLayout.ScrollDetector() {
            @Override
            public boolean canScroll() {
                // With no current fragment the answer is false, so the layout does not scroll on.
                boolean canScroll = false;
                BaseFragment currentFragment = getCurFragment();
                if (currentFragment != null) {
                    Log.d(getClass(), "currentFragment.canScrollDown() is " +currentFragment.canScrollDown());
                    canScroll = currentFragment.canScrollDown();
                } else {
                    Log.d(getClass(), "未处理,false");
                }
                
                return canScroll;
            }
        });
        
        scrollLayout.returnInitState();
        
        
        ivHeadImage = (ImageView) findViewById(R.id.head_img);
        tvUserName = (TextView) findViewById(R.id.user_name);
        ivUserGender = (ImageView) findViewById(R.id.user_gender);
        tvUserLevel = (TextView) findViewById(R.id.user_level);
        tvWelcome = (TextView) findViewById(R.id.welcome);
        mDotViewFans = findViewById(R.id.dot_fans);
        mDotViewToMyPage = findViewById(R.id.dot_my_page);
        ivAttention = (ImageView) findViewById(R.id.attention);
    }
    
    /**
     * Looks up the fragment at the pager's current index in the adapter; callers check for null
     * before using it.
     */
    private BaseFragment getCurFragment() {
        int curIndex = viewPager.getCurrentItem();
        return mAdapter.getFragment(curIndex);
    }

    /**
     * Builds the three tabs in POSITION order with "--" titles (count -1); refreshUserData
     * replaces them once counts arrive. The own page uses a posts fragment typed POSTS_PAGE, an
     * AttentionFragment and a FansFragment; another user's page uses a PostsListFragment and two
     * FansFragments.
     */
    private ArrayList<FragmentsInfo> getFragmentInfos() {
        ArrayList<FragmentsInfo> list = new ArrayList<FragmentsInfo>();

        if (pageType == MY_SHARE_ORDER_PERSONAL) {
            ShareOrderMainFragment shareOrderMainFragment = new ShareOrderMainFragment();
            
            Bundle bundle = new Bundle();
            bundle.putString(QID, mQid);
            bundle.putInt(TYPE, ShareOrderMainFragment.POSTS_PAGE);
            shareOrderMainFragment.setArguments(bundle);
            // Each own-page tab can ask for a header reload through mRefreshPageListener.
            shareOrderMainFragment.setRefreshPageListener(mRefreshPageListener);
            FragmentsInfo info = new FragmentsInfo(shareOrderMainFragment, getTitleText(POSITION_POST, -1, ""));
            list.add(info);

            AttentionFragment attentionFragment = AttentionFragment.launcher(pageType, BaseAttentionFragment.ATTENTION, mQid);
            attentionFragment.setRefreshPageListener(mRefreshPageListener);
            FragmentsInfo attentionInfo = new FragmentsInfo(attentionFragment, getTitleText(POSITION_ATTENTION, -1, ""));
            list.add(attentionInfo);

            FansFragment fansFragment = FansFragment.launcher(pageType, BaseAttentionFragment.FANS_ATTENTION, mQid);
            fansFragment.setRefreshPageListener(mRefreshPageListener);
            FragmentsInfo fansInfo = new FragmentsInfo(fansFragment, getTitleText(POSITION_FANS, -1, ""));
            list.add(fansInfo);
        } else {
            // On another user's page, the posts tab receives only the qid and gets no refresh
            // listener.
            PostsListFragment postsFragment = new PostsListFragment();
            Bundle bundle = new Bundle();
            bundle.putString(QID, mQid);
            postsFragment.setArguments(bundle);
            
            FragmentsInfo info = new FragmentsInfo(postsFragment, getTitleText(POSITION_POST, -1, ""));
            list.add(info);

            // On someone else's page, the attention tab is also a FansFragment. It differs from
            // the fans tab only by the second launcher argument (ATTENTION versus FANS_ATTENTION).
            FansFragment attentionFragment =FansFragment.launcher(pageType, BaseAttentionFragment.ATTENTION, mQid) ;
            attentionFragment.setRefreshPageListener(mRefreshPageListener);
            FragmentsInfo attentionInfo =  new FragmentsInfo(attentionFragment, getTitleText(POSITION_ATTENTION, -1, ""));
            list.add(attentionInfo);

            FansFragment fansFragment =FansFragment.launcher(pageType, BaseAttentionFragment.FANS_ATTENTION, mQid) ;
            fansFragment.setRefreshPageListener(mRefreshPageListener);
            FragmentsInfo fansInfo = new FragmentsInfo(fansFragment, getTitleText(POSITION_FANS, -1, ""));
            list.add(fansInfo);
        }
        return list;
    }

    /**
     * Builds a two-line tab title: the count, or "--" when it is negative, then the label. For
     * example, FANS with 12 and "女" on another user's page gives "12\n她的粉丝"; on the own page it
     * gives "12\n粉丝". An unknown position gives an empty string.
     */
    private String getTitleText(int position,int count, String sex) {
        mBuffer.delete(0, mBuffer.length());
        // An empty sex, or one other than "男"/"女", keeps the neutral "TA".
        String gender = "TA";
        if (!TextUtils.isEmpty(sex)) {
            if (sex.equals("男")) {
                gender = "他";
            } else if (sex.equals("女")) {
                gender = "她";
            }
        }
        
        switch (position) {
        case POSITION_POST:
            mBuffer.append(count < 0 ? "--" : count).append("\n");
            
            if (pageType == MY_SHARE_ORDER_PERSONAL) {
                mBuffer.append("贴子");
            } else {
                mBuffer.append(gender).append("的贴子");
            }
            
            break;
        case POSITION_ATTENTION:
            mBuffer.append(count < 0 ? "--" : count).append("\n");
            if (pageType == MY_SHARE_ORDER_PERSONAL) {
                mBuffer.append("关注");
            } else {
                mBuffer.append(gender).append("的关注");
            }
            
            break;
        case POSITION_FANS:
            mBuffer.append(count < 0 ? "--" : count).append("\n");
            if (pageType == MY_SHARE_ORDER_PERSONAL) {
                mBuffer.append("粉丝");
            } else {
                mBuffer.append(gender).append("的粉丝");
            }
            
            break;
        default:
            break;
        }
        
        return mBuffer.toString();
    }

    /**
     * A null model is ignored, leaving the header as it was.
     */
    private void refreshUserData(ShareOrderUserInfoModel userInfoModel) {
        if (userInfoModel != null) {
            tvUserName.setText(userInfoModel.getUserName());
            String sex = userInfoModel.getGender();
             String whose = "TA";
             
            // An empty or unknown gender hides the icon and keeps "TA" as the pronoun.
            if(TextUtils.isEmpty(sex)) {
                ivUserGender.setVisibility(View.GONE);
                
            } else if (sex.equals("男")) {
                ivUserGender.setVisibility(View.VISIBLE);
                ivUserGender.setImageResource(R.drawable.personal_boy);
                whose = "他";
                
            } else if (sex.equals("女")) {
                ivUserGender.setVisibility(View.VISIBLE);
                ivUserGender.setImageResource(R.drawable.personal_girl);
                whose = "她";
                
            } else {
                ivUserGender.setVisibility(View.GONE);
            }
             
            // On the own page the pronoun is blanked, so the welcome text has none and the title
            // set in init is kept.
            if (pageType == MY_SHARE_ORDER_PERSONAL) {
                whose = "";
            }
            // Fills the welcome string with the pronoun, the join days and the praise count, all
            // passed as strings.
            tvWelcome.setText(CommonUtils.getResString(R.string.welcome,
                    whose,
                    userInfoModel.getJoinDays() + "",
                    userInfoModel.getPraiseNum() + ""));
            
            // Only another user's page reaches this line, since the own page blanked the pronoun
            // just above.
            if (!whose.equals("")) {
                setTitleText(CommonUtils.getResString(R.string.share_order_home_other, whose));
            }
            
            isAttentioned = userInfoModel.isAttentioned();
            
            if (pageType == MY_SHARE_ORDER_PERSONAL) {
                ivAttention.setVisibility(View.GONE);
            } else {
                ivAttention.setVisibility(View.VISIBLE);
                // The click listener is attached on each refresh; onClick routes R.id.attention to
                // the login check and attentionClick.
                ivAttention.setOnClickListener(this);
               
                if (isAttentioned) {
                    ivAttention.setImageDrawable(CommonUtils.getResDrawable(R.drawable.follow));
                } else {
                    ivAttention.setImageDrawable(CommonUtils.getResDrawable(R.drawable.add));
                }
            }
           
            tvUserLevel.setText(userInfoModel.getShareOrderLevel());
            
            // Titles are replaced by position, so this order must match getFragmentInfos.
            mAdapter.setInfoTitle(POSITION_POST, getTitleText(POSITION_POST, userInfoModel.getPostsNum(), userInfoModel.getGender()));
            mAdapter.setInfoTitle(POSITION_ATTENTION, getTitleText(POSITION_ATTENTION, userInfoModel.getAttentionNum(), userInfoModel.getGender()));
            mAdapter.setInfoTitle(POSITION_FANS, getTitleText(POSITION_FANS, userInfoModel.getFansNum(), userInfoModel.getGender()));
            
            // Binding the pager again makes the strip pick up the new titles.
            tabStrip.setViewPager(viewPager);
            
            setLoadHeadImage(userInfoModel.getHeadImageUrl());
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the header's back and right menu and the follow button by view id.
        int id = v.getId();
        
        switch (id) {
        case R.id.header_left_menu:
            finish();
            break;

        // On the own page the right menu opens profile settings; DebugSwitch.INDEPENDENT_ACCOUNT
        // picks which settings activity. On another user's page it opens the viewer's own page,
        // after login if needed.
        case R.id.header_right_menu: // 向右边跳转，根据情形显示个人信息设置界面或是自己的个人主页
            if (pageType == MY_SHARE_ORDER_PERSONAL) {
                if (DebugSwitch.INDEPENDENT_ACCOUNT) {
                    UserInfoModifyActivity.launch(this, REQUEST_CODE_USERINFO_SETTING);
                } else {
                    UserInfoModifyActivityNew.launch(this, REQUEST_CODE_USERINFO_SETTING);
                }
            } else {
                if (!UserSessionManager.isUserLoggedIn()) {
                    // The login result comes back in onActivityResult under REQUEST_CODE_MY_PAGE.
                    SplashActivity.launch(this, REQUEST_CODE_MY_PAGE);
                } else {
                    //有QID
                    launch(this, UserSessionManager.getInstance().getQID(), MY_SHARE_ORDER_PERSONAL);
                }
            }
            break;
            
        case R.id.attention:
            // A guest is sent to log in first; on success onActivityResult calls attentionClick.
            if (!UserSessionManager.isUserLoggedIn()) {
                SplashActivity.launch(this, REQUEST_CODE_POST_ATTENTION);
            } else {
                attentionClick();
            }
            break;
            
        default:
            break;
        }
    }

    /**
     * Acts only on another user's page: if the user is followed, a confirm dialog runs first and
     * then "/Account/cancel"; otherwise "/Account/addrec" is sent straight away.
     */
    private void attentionClick() {
        if (pageType == OTHER_SHARE_ORDER_PERSONAL) {
            if (isAttentioned) {
                cancelAttention();
            } else {
                requestAttention("/Account/addrec");
            }
        }
    }

    /** 加载并设置用户头像url */
    private void setLoadHeadImage(String headImageUrl) {
        // An empty URL keeps whatever image is already shown.
        if (!TextUtils.isEmpty(headImageUrl)) {
            ImageLoader.getInstance().displayImage(headImageUrl, ivHeadImage);
        }
    }

    private void requestMessageRemind() {
        if(UserSessionManager.isUserLoggedIn()){
	        if (mJob != null) {
	            mJob.cancel();
	        }
	        mJob = DownLoadJobFactory.creatDownLoadJob(DownloadJob.HIDE_DIALOG,
	                ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH, "/Comment/getMsgNum"),
	                new MsgNumModel());
	        mJob.setDownloadJobListener(new DownloadJobListener() {
	            
	            @Override
	            public void onResponseError() {
	            }
	            
	            @Override
	            public void onPrepareParams() {
	            }
	            
	            @Override
	            public void onCancelProgDlg() {
	            }
	            
	            @Override
	            public void downloadEnded(IModel model) {
	                if (model != null && model instanceof MsgNumModel) {
	                    if (!UserSessionManager.isUserLoggedIn()) {
	                    	return;
	                    }
	                    MsgNumModel mModel = (MsgNumModel) model;
	                    mFansNum = mModel.getFansNum();
	                    if (pageType == MY_SHARE_ORDER_PERSONAL) {
	                        
	                        if (PostManager.getInstance().getFansCount() < mFansNum
	                                && viewPager.getCurrentItem() != POSITION_FANS) {
	                            mDotViewFans.setVisibility(View.VISIBLE);
	                        } else {
	                            PostManager.getInstance().setFansCount(mFansNum);
	                            mDotViewFans.setVisibility(View.GONE);
	                        }
	                        if (onMsgCountUpdateListener != null) {
	                            onMsgCountUpdateListener.updateMsgCount(mModel.getMsgNum());
	                        }
	                    } else {
	                        if(mModel.getFansNum() > PostManager.getInstance().getFansCount()
	                                || mModel.getMsgNum() > PostManager.getInstance().getMsgCount()){
	                            mDotViewToMyPage.setVisibility(View.VISIBLE);
	                        } else {
	                            mDotViewToMyPage.setVisibility(View.GONE);
	                            
	                            if (mModel.getFansNum() < PostManager.getInstance().getFansCount()) {
	                            	PostManager.getInstance().setFansCount(mModel.getFansNum());
								}
	                        }
	                    }
	                }
	            }
	        });
	        mJob.start();
        } 
    }

    /**
     * Picks the page type by comparing the given qid with the logged-in user's qid; qid must be
     * non-null, since equals is called on it.
     */
    public static void lunch(Context ctx, String qid) {
        //如果登录了，并且传入的参数的qid跟自己的qid相同，进入自己的页面
        UserSessionManager session = UserSessionManager.getInstance();
        if (UserSessionManager.isUserLoggedIn() && qid.equals(session.getQID())) {
            launch(ctx, qid, MY_SHARE_ORDER_PERSONAL);
        } else {
            launch(ctx, qid, OTHER_SHARE_ORDER_PERSONAL);
        }
    }

    /**
     * 
     * @param ctx
     * @param qid
     * @param type
     *            0自己的主页，1其他人的主页
     */
    public static void launch(Context ctx, String qid, int type) {
        // The context is cast to Activity so that startActivityForResult can be used, so callers
        // must pass an Activity. CLEAR_TOP reuses an instance already on the stack, which then
        // gets onNewIntent.
        Intent intent = new Intent();
        intent.setClass(ctx, ShareOrderPersonalActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(USER_ID, qid);
        intent.putExtra(PAGE_TYPE, type);
        ((Activity) ctx).startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
    }

    /**
     * Like launch, but with the caller's own request code and FLAG_ACTIVITY_SINGLE_TOP, so only an
     * instance at the top is reused.
     */
    public static void launchForResult(Activity ctx, int requestCode, String qid, int type) {
        Intent intent = new Intent();
        intent.setClass(ctx, ShareOrderPersonalActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(USER_ID, qid);
        intent.putExtra(PAGE_TYPE, type);
        ctx.startActivityForResult(intent, requestCode);
    }
    
    /**
     * Ends the pull-down after a 1 * 1000 = 1000 ms delay. downloadEnd passes 0 when the info
     * loaded and -1 on failure, and refreshLayout receives this value.
     */
    protected void loadCompleted(final int result) {
        // A Handler built with no looper argument is bound to the calling thread's looper, here
        // the UI thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                refreshLayout.notifyPullDownHandled(result);
            };
        };
        handler.sendEmptyMessageDelayed(0, 1 * 1000);
    }
    
    /**
     * Receives the unread message count; only set through setOnMsgCountUpdateListener.
     */
    public interface OnMsgCountUpdateListener {
        void updateMsgCount(int msgCount);
    }

    /**
     * Cancels any running timer first, so at most one exists; each one runs TIMER_MILLIS_IN_FUTURE
     * with ticks every TIMER_COUNT_DOWN_INTERVAL.
     */
    public void startUpdateChangedTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;  
        }
        mTimer = new MyTimer(TIMER_MILLIS_IN_FUTURE,
                TIMER_COUNT_DOWN_INTERVAL);
        mTimer.start();
        Log.d(getClass(),"startTimer");
    }

    class MyTimer extends CountDownTimer {

        public MyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

    }
    
    /**
     * Safe to call repeatedly; with no timer it only logs.
     */
    public void cancelUpdateChangedTimer(){
        Log.d(getClass(),"cancel timer!!!"+this);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
    
    /**
     * Only the confirm button sends the cancel request; the other button just closes the dialog.
     */
    private void cancelAttention() {
        CustomDialog.showCustomDialog(this,
                "操作提示", "是否取消关注", getString(R.string.dialog_btn_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestAttention("/Account/cancel");
                    }
                }, getString(R.string.dialog_btn_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private OnMsgCountUpdateListener onMsgCountUpdateListener = null;

    public void setOnMsgCountUpdateListener(OnMsgCountUpdateListener onMsgCountUpdateListener) {
        // A null argument is ignored and leaves any earlier listener in place.
        if(onMsgCountUpdateListener != null){
            this.onMsgCountUpdateListener = onMsgCountUpdateListener;
        }
    }

    /**
     * Sends a follow or unfollow request for mQid to the given path; the request body comes from
     * formatRequestParms on a fresh model, and the response goes to attentionDownloadJobListener.
     */
    private void requestAttention(String url) {
        if (attentionJob != null && attentionJob.isRunning()) {
            attentionJob.cancel();
            attentionJob = null;
        }
        
        attentionJob = DownLoadJobFactory.creatDownLoadJob(
                this,
                ServerUri.combinUri(ServerGroup.LOT_DAY_SERVER_PATH,
                        url), new ShareOrderAttentionModel(),
                new ShareOrderAttentionModel().formatRequestParms(mQid));
        attentionJob.setDownloadJobListener(attentionDownloadJobListener);
        attentionJob.start();
    }

    private DownloadJobListener attentionDownloadJobListener = new DownloadJobListener() {

        @Override
        public void onResponseError() {
        }

        @Override
        public void onPrepareParams() {
        }

        // When the progress dialog is cancelled, the running follow request is dropped so its
        // result never arrives.
        @Override
        public void onCancelProgDlg() {
            if (attentionJob != null && attentionJob.isRunning()) {
                attentionJob.cancel();
                attentionJob = null;
            }
        }

        // Code 0 flips the follow state and its icon; 248 forces the followed state and 250 the
        // unfollowed state, each showing the server's message; other codes change nothing. Any
        // response of this model type then reloads the header.
        @Override
        public void downloadEnded(IModel model) {
            if (model instanceof ShareOrderAttentionModel) {
                ShareOrderAttentionModel mModel = (ShareOrderAttentionModel) model;
                if (mModel.getCode() == 0) {
                    // The old state picks the toast and icon, so the flip must come after this
                    // branch.
                    if (isAttentioned) {
                        ivAttention.setImageDrawable(CommonUtils.getResDrawable(R.drawable.add));
                        AppToastUtil.showToast("已取消关注");
                    } else {
                        ivAttention.setImageDrawable(CommonUtils.getResDrawable(R.drawable.follow));
                        AppToastUtil.showToast("已关注");
                    }
                    
                    isAttentioned = !isAttentioned;
                    
                } else if (mModel.getCode() == 248) {
                    ivAttention.setImageDrawable(getResources().getDrawable(R.drawable.follow));
                    isAttentioned = true;
                    AppToastUtil.showToast(mModel.getMessage());
                    
                } else if (mModel.getCode() == 250) {
                    ivAttention.setImageDrawable(getResources().getDrawable(R.drawable.add));
                    isAttentioned = false;
                    AppToastUtil.showToast(mModel.getMessage());
                }
                
                requestUserInfo();

            } else {
                // Any other model, including null, shows the generic request-error toast.
                AppToastUtil.showRequestErrorToast();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The visible tab gets every result first, whatever its request code.
        if (getCurFragment() != null) {
            getCurFragment().onActivityResult(requestCode, resultCode, data);
        }

        // A RESULT_OK from a post detail request is passed on to this activity's caller.
        if (resultCode == RESULT_OK && requestCode == PostDetailActivity.ACITIY_REQUEST_CODE) {
            setResult(RESULT_OK);
        }
        // The POST_ATTENTION and MY_PAGE cases act only on RESULT_OK; USERINFO_SETTING reloads the
        // header whatever the result.
        switch (requestCode) {
        case REQUEST_CODE_POST_ATTENTION:
            if (resultCode == RESULT_OK) {
                attentionClick();
                setResult(RESULT_OK);
            }
            break;
            
        case REQUEST_CODE_MY_PAGE:
            if (resultCode == RESULT_OK) {
                launch(this, UserSessionManager.getInstance().getQID(), MY_SHARE_ORDER_PERSONAL);
            }
            break;

        case REQUEST_CODE_USERINFO_SETTING:
            requestUserInfo();
            setResult(RESULT_OK);
            break;

        // On RESULT_OK this compares the logged-in qid with mQid and opens either the own page or
        // another user's page for mQid; getQID must be non-null here.
        case 1001:
            if (resultCode == RESULT_OK) {

                String qid = UserSessionManager.getInstance().getQID(); // 当前登录者qid
                if (qid.equals(mQid)) {
                    //打开自己主页
                    launch(this, mQid, MY_SHARE_ORDER_PERSONAL);
                    setResult(RESULT_OK);
                } else {
                    //打开其他人主页
                    launch(this, mQid, OTHER_SHARE_ORDER_PERSONAL);
                    setResult(RESULT_OK);
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * The count argument is not used; on the own page the fans dot is simply hidden.
     */
    @Override
    public void refreshFansNum(int num) {
        if (pageType == MY_SHARE_ORDER_PERSONAL) {
            mDotViewFans.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemDeleteDone() {
        // Marks the result OK so the caller knows a post was deleted.
        setResult(RESULT_OK);
    };

    /**
     * Listener for requestUserInfo's job. A user-info model fills the header and restarts the
     * timer; null ends the pull with -1 and shows an error; any other non-null model is ignored.
     */
    @Override
    public void downloadEnd(IModel model) {
        if (model != null) {
            if (model instanceof ShareOrderUserInfoModel) {
                loadCompleted(0);
                ShareOrderUserInfoModel userInfoModel = (ShareOrderUserInfoModel) model;
                refreshUserData(userInfoModel);
                startUpdateChangedTimer();
            }
        } else {
            loadCompleted(-1);
            AppToastUtil.showRequestErrorToast();
        }
    }

    @Override
    public void onRefresh() {
        requestUserInfo();
    }

    /**
     * Cancels any job in mJob, then posts the qid under the "userid" key to "/Account/userInfo";
     * with an empty qid it only cancels.
     */
    private void requestUserInfo() {
        Log.d(getClass(), "mQid is >> " + mQid + " <<");
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
        if (!TextUtils.isEmpty(mQid)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(USER_ID, mQid);
            mJob = DownLoadJobFactory.creatDownLoadJob(
                    this,
                    ServerUri.combinUri(ServerGroup.LOT_DAY_SERVER_PATH, "/Account/userInfo"),
                    new ShareOrderUserInfoModel(), 
                    params);
            mJob.setDownloadJobListener(this);
            mJob.start();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // While the pager settles on the own page, mFansNum is stored back to PostManager as the
        // current fans count.
        if (state == ViewPager.SCROLL_STATE_SETTLING && pageType == MY_SHARE_ORDER_PERSONAL) {
            PostManager.getInstance().setFansCount(mFansNum);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }

    @Override
    public void onPageSelected(int position) {
        
        
    }
}
