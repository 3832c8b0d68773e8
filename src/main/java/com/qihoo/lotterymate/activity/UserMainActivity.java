/*
 * Shows the profile of the user whose qid arrives in the launching intent: a head image, the name,
 * follower and following counts, and two tabs (posts and user data). It fetches a UserInfoModel,
 * and downloadEnd routes each response by its model type, either refreshing the header or applying
 * a follow or unfollow result. Every request goes through the single mJob field, and a running job
 * is cancelled before a new one starts. Pull-to-refresh reloads the user info and the current tab,
 * and scrolling the stage fades in a green title bar that shows the user's name.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.adapter.NormalTabPagerAdapter;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.fragment.BaseFragment;
import com.qihoo.lotterymate.fragment.UserDataFragment;
import com.qihoo.lotterymate.group.ServerGroup;
import com.qihoo.lotterymate.group.fragment.AttentionFragment;
import com.qihoo.lotterymate.group.fragment.FansFragment;
import com.qihoo.lotterymate.group.fragment.PostsListFragment;
import com.qihoo.lotterymate.group.model.AttentionModel;
import com.qihoo.lotterymate.group.model.UserInfoModel;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.privatechat.PrivateChatActivity;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.RolePermissionManager;
import com.qihoo.lotterymate.widgets.PagerSlidingTabStrip;
import com.qihoo.lotterymate.widgets.TeamMainStage;
import com.qihoo.lotterymate.widgets.TitleBar;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.Pullable;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人详细主页
 *
 */
public class UserMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	/**
	 * The profile owner's id, read from the QID extra; every request and child fragment is keyed
	 * by it.
	 */
	private String mQid;
	private NormalTabPagerAdapter mTabsAdapter;
	private PagerSlidingTabStrip tabStrip;
	private TeamMainStage mTeamMainStage;
	private SimpleDraweeView mImageHead;
	private TextView mTvUsername;
	private TextView mTvFans;
	private TextView mTvAttention;
	private ViewPager mViewPager;
	private PullLayout mPullRefresh;
	/**
	 * The only request in flight; resetJob cancels it before it is replaced, and on cancel or
	 * destroy.
	 */
	private DownloadJob mJob;
	private UserInfoModel mInfoModel;
	private String[] tabTitle = null;
	private int mColorGreen;

	private ImageButton mRightBtn;
	/**
	 * Starts from the tab_position extra (default 2). Any value of 2 or more means no tab was
	 * chosen, and refreshBasicInfo picks one once the data arrives.
	 */
	private int mCurPage;// tab页面

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_main);
		initCustomeHeader(R.drawable.navigation_back, null, null);
		setTitleBarBackground(R.color.transparent);
		initData();
		initView();
		requestUserInfo();
	}

	private void initData() {
		mQid = this.getIntent().getStringExtra(QID);
		if (TextUtils.isEmpty(mQid)) {
			// finish() does not return from here, so the rest of onCreate still runs with the
			// empty id.
			finish();
		}
		mCurPage = getIntent().getIntExtra("tab_position", 2);

		tabTitle = CommonUtils.getResources().getStringArray(R.array.user_tab_title);

		mColorGreen = CommonUtils.getResColor(R.color.green_standard);
	}

	private void initView() {
		mImageHead = (SimpleDraweeView) findViewById(R.id.image_head);
		mTvUsername = (TextView) findViewById(R.id.tv_username);
		mTvFans = (TextView) findViewById(R.id.tv_fans);
		mTvAttention = (TextView) findViewById(R.id.tv_attention);
		
		mImageHead.setOnClickListener(this);
		mTvFans.setOnClickListener(this);
		mTvAttention.setOnClickListener(this);

		Bundle argument = new Bundle();
		argument.putString(QID, mQid);
		
		mViewPager = (ViewPager) findViewById(R.id.user_home_content);//初始化ViewPager和他的适配器
		mTabsAdapter = new NormalTabPagerAdapter(this, mViewPager, tabTitle);
		// Tab order sets the indices that mCurPage uses: 0 is posts, 1 is user data.
		mTabsAdapter.addTab(tabTitle[0], PostsListFragment.class, argument);
		mTabsAdapter.addTab(tabTitle[1], UserDataFragment.class, argument);//用户资料页面

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabStrip.setViewPager(mViewPager);
		tabStrip.setOnPageChangeListener(this);

		mPullRefresh = (PullLayout) findViewById(R.id.pull_refresh);
		mPullRefresh.setPullUpable(true);
		mPullRefresh.setPullable(new Pullable() {
			@Override
			public boolean canPullDown() {
				// Pull-down refresh is allowed only when the stage itself reports it cannot pull
				// down.
				return !mTeamMainStage.canPullDown();
			}

			@Override
			public boolean canPullUp() {
				return false;
			}
		});
		mPullRefresh.setOnPullDownListener(new PullLayout.OnPullDownListener() {
			@Override
			public void onPullDown(PullLayout view) {
				// A refresh reloads the header data and asks the visible tab fragment to reload
				// itself too.
				requestUserInfo();
				BaseFragment fragment = getFragment(mViewPager.getCurrentItem());
				if(fragment != null){
					fragment.onFragmentRefresh();
				}
			}
		});

		mTeamMainStage = (TeamMainStage) findViewById(R.id.staged_scroll_Layout);
		mTeamMainStage.setAnchorView(findViewById(R.id.ancher_view));
		mTeamMainStage.setScrollableView(mViewPager);
		mTeamMainStage.setScrollDetector(new TeamMainStage.ScrollDetector() {
			@Override
			public boolean canScroll() {
				// The stage asks the visible tab fragment whether its content can still scroll
				// down.
				return getFragment(mViewPager.getCurrentItem()).canScrollDown();
			}
		});
		mTeamMainStage.returnInitState();
		mTeamMainStage.setOnScrollListener(new TeamMainStage.OnScrollListener() {
			@Override
			public void onScroll(int scrollHeight, int totalHeight) {

				// Multiplying by 1.0f makes this float division. Example: scrollHeight 100 and
				// totalHeight 400 give 0.25 × 255 = 63.75, truncated to alpha 63, and a title
				// alpha of 0.25.
				int alpha = (int) (1.0f * scrollHeight / totalHeight * 255);
				int curColor = Color.argb(alpha, Color.red(mColorGreen), Color.green(mColorGreen),
						Color.blue(mColorGreen));
				titleBar.setTitleBarBackgroundColor(curColor);
				titleBar.setTitle(mTvUsername.getText().toString());
				titleBar.getTitleView().setAlpha(1.0f * scrollHeight / totalHeight);
			}
		});
		// On the viewer's own profile the chat bar is hidden; on anyone else's it is shown and its
		// button is routed to onClick.
		if (UserSessionManager.getInstance().getQID().equals(mQid)) {
			findViewById(R.id.layout_bottom).setVisibility(View.GONE);
		} else {
			findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.chat_to_him).setOnClickListener(this);
		}
	}

	private BaseFragment getFragment(int index){
		// Any index outside 0 to count-1 gives null, which callers must handle.
		if (index < mTabsAdapter.getCount() && index >= 0) {
			return (BaseFragment) mTabsAdapter.getFragment(index);
		}else {
			return null;
		}
	}
	/**刷新头像、关注等*/
	private void refreshBasicInfo() {
		if (mInfoModel == null) {
			return;
		}
		// Resolves the automatic tab: a user with any posts opens on posts (0), otherwise on user
		// data (1). Example: getPostsNum() 0 gives tab 1. mCurPage then drops below 2, so later
		// refreshes keep the current tab.
		if (mCurPage >= 2) {
			mCurPage = mInfoModel.getPostsNum() > 0 ? 0 : 1;
			mViewPager.setCurrentItem(mCurPage);
		}
		// The follow button is added only when viewing someone else's profile.
		if (!RolePermissionManager.isSelf(mQid)) {
			refreshRightBtn(mInfoModel.isAttentioned());
		}
        mImageHead.setImageURI(Uri.parse(mInfoModel.getHeadImageUrl()));
		mTvUsername.setText(mInfoModel.getUserName());
		mTvAttention.setText(getString(R.string.user_attention_num, mInfoModel.getAttentionNum()));
		refreshFansNum(mInfoModel.getFansNum());
	}

	private void refreshFansNum(int fansNum) {
		mTvFans.setText(getString(R.string.user_fans_num, fansNum));
	}

	private void refreshRightBtn(boolean isAttention) {
		int resId = getAttentionResId(isAttention);
		// The first call creates the right menu item, whose id sends clicks to attentionClick;
		// later calls only swap its image.
		if (mRightBtn == null) {
			titleBar.addRightMenu(new TitleBar.TitleMenu(resId, R.id.header_right_menu));
			mRightBtn = (ImageButton) titleBar.getRightMemuView(R.id.header_right_menu);
		} else {
			mRightBtn.setImageResource(resId);
		}
	}

	private int getAttentionResId(boolean attend) {
		return attend ? R.drawable.img_attention_checked : R.drawable.img_attention_unchecked;
	}

	private void requestUserInfo() {
		resetJob();
		// The activity is passed as the first argument only while no profile has been loaded;
		// later reloads pass null.
		mJob = DownLoadJobFactory.creatDownLoadJob((mInfoModel == null ? this : null),
				ServerUri.combinUri(ServerGroup.LOT_DAY_SERVER_PATH, "/Account/userInfo"), new UserInfoModel(),
				ParamsTools.getUserIdParams(mQid));
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	private void requestAttention(String path) {
		resetJob();
		mJob = DownLoadJobFactory.creatDownLoadJob(this,
				ServerUri.combinUri(ServerGroup.LOT_DAY_SERVER_PATH, path), new AttentionModel(),
				new AttentionModel().formatRequestParms(mQid));
		mJob.setDownloadJobListener(this);
		mJob.start();
	}
	
    @Override
    public void downloadEnd(IModel response) {
		// The pull indicator is settled with 0 for every response, before the type is checked.
		mPullRefresh.notifyPullDownHandled(0);
		if (response instanceof UserInfoModel) {
			mInfoModel = (UserInfoModel) response;
			refreshBasicInfo();
		} else if (response instanceof AttentionModel) {

			AttentionModel mModel = (AttentionModel) response;
			switch (mModel.getCode()) {
			// On success the local state is toggled without reloading. The follower count is
			// adjusted by one from the old flag; for example, 10 followers and currently followed
			// gives 9 and an unfollowed button. mInfoModel is non-null here because attentionClick
			// sends requests only after a profile is loaded.
			case 0:
				int fansNum = mInfoModel.getFansNum();
				if (mInfoModel.isAttentioned()) {
					fansNum--;
					refreshRightBtn(false);
					AppToastUtil.showToast("已取消关注");
				} else {
					fansNum++;
					refreshRightBtn(true);
					AppToastUtil.showToast("已关注");
				}
				mInfoModel.setFansNum(fansNum);
				// The flag is flipped only after the branch above has read its old value.
				mInfoModel.setAttentioned(mInfoModel.isAttentioned() ? false : true);
				refreshFansNum(fansNum);
				break;
			// Forces the button and flag to followed and shows the server's message; the count is
			// left unchanged.
			case 248:
				refreshRightBtn(true);
				mInfoModel.setAttentioned(true);
				AppToastUtil.showToast(mModel.getMessage());
				break;
			// Forces the button and flag to unfollowed and shows the server's message.
			case 250:
				refreshRightBtn(false);
				mInfoModel.setAttentioned(false);
				AppToastUtil.showToast(mModel.getMessage());
				break;
			}
		}
	}

	@Override
	public void onIntercept() {
		super.onIntercept();
		// Errors and intercepts settle the pull with -1, while downloadEnd uses 0.
		mPullRefresh.notifyPullHandled(-1);
	}

	@Override
    public void onNetError() {
		mPullRefresh.notifyPullHandled(-1);
        AppToastUtil.showRequestErrorToast();
    }

    @Override
	public void onCancelProgDlg() {
		super.onCancelProgDlg();
		resetJob();
	}
	
	/**
	 * Cancels only a job that is still running; the field keeps its reference.
	 */
	private void resetJob() {
		if (mJob != null && mJob.isRunning()) {
			mJob.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_menu:// 左上角箭头
			finish();
			break;
		case R.id.header_right_menu:
			attentionClick();
			break;
		case R.id.chat_to_him:
			if(mInfoModel != null){
				PrivateChatActivity.launcher(this, mInfoModel.getUserName(), mQid);
			}
			break;
		case R.id.image_head:
			if(mInfoModel != null){
				List<PreviewNetImageActivity.NetImageDao> list = new ArrayList<>();
				// The large preview URL is the head URL with "150_150" replaced by "400_400"; if
				// that text is absent, both URLs are the same.
				list.add(new PreviewNetImageActivity.NetImageDao(mInfoModel.getHeadImageUrl(), mInfoModel.getHeadImageUrl().replace("150_150", "400_400")));
				PreviewNetImageActivity.launch(this, new PreviewNetImageActivity.NetImageDaoList(list), 0);
			}
			break;
		case R.id.tv_attention:
			String name = getString(R.string.user_attention, RolePermissionManager.getGenderText(mQid,
					mInfoModel != null ? mInfoModel.getGender() : null));
			Bundle bundle = new Bundle();
			bundle.putString(QID, mQid);
			bundle.putInt("attentionType", 1);
			// Both branches use attentionType 1; only on the viewer's own profile does the list
			// open in AttentionFragment.
			if(RolePermissionManager.isSelf(mQid)){	
				ShowFragmentActivityWithTitleBar.lunchForResult(this, AttentionFragment.class.getName(), name, bundle);
			}else{
				ShowFragmentActivityWithTitleBar.lunchForResult(this, FansFragment.class.getName(), name, bundle);
			}
			break;
		case R.id.tv_fans:
			name = getString(R.string.user_fans, RolePermissionManager.getGenderText(mQid,
					mInfoModel != null ? mInfoModel.getGender() : null));
			bundle = new Bundle();
			bundle.putString(QID, mQid);
			// Type 0 opens the follower list, while the following list above uses 1.
			bundle.putInt("attentionType", 0);
			ShowFragmentActivityWithTitleBar.lunchForResult(this, FansFragment.class.getName(), name, bundle);
			break;
		}
	}

	private void attentionClick() {
		if (!RolePermissionManager.isSelf(mQid) && mInfoModel != null) {
			// Unfollowing first asks for confirmation in a dialog; following is sent at once.
			if (mInfoModel.isAttentioned()) {
				cancelAttention();
			} else {
				requestAttention("/Account/addrec");
			}
		}

	}

	private void cancelAttention() {
		CustomDialog.showCustomDialog(this, "操作提示", "是否取消关注",
				getString(R.string.dialog_btn_confirm), new DialogInterface.OnClickListener() {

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

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onDestroy() {
		// Cancels any running request before the activity is torn down.
		onCancelProgDlg();
		super.onDestroy();
	}
	
	public final static String QID = "qid";
	public final static int ACTIVITY_REQUEST_CODE = 10087;
	/**
	 * The default position 2 lets refreshBasicInfo choose the tab.
	 */
	public static void launch(Context context, String qid){
		launch(context, qid, 2);
	}
	public static void launch(Context context, String qid, int defaultPosition){
		Intent intent = initIntent(context, qid, defaultPosition);
		// From an Activity, the launch always goes through launchForResult with
		// ACTIVITY_REQUEST_CODE, so the intent built above is used only for other contexts.
		if (context instanceof Activity) {
			launchForResult((Activity)context, qid, defaultPosition, ACTIVITY_REQUEST_CODE);
		}else {
			context.startActivity(intent);
		}
	}
	public static void launchForResult(Activity activity, String qid, int requestCode) {
		launchForResult(activity, qid, 2, requestCode);
	}

	public static void launchForResult(Activity activity, String qid, int defaultPosition, int requestCode) {
        Intent intent = initIntent(activity, qid, defaultPosition);
        activity.startActivityForResult(intent, requestCode);
    }
	
	private static Intent initIntent(Context context, String qid, int defaultPosition){
        Intent intent = new Intent(context, UserMainActivity.class);
        intent.putExtra(QID, qid);
        intent.putExtra("tab_position", defaultPosition);
        // FLAG_ACTIVITY_CLEAR_TOP brings an instance already in the task to the top instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果这个Activity已经开启了，则把他提到顶部
        return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// After the follower or following list returns on the viewer's own profile, the profile is
		// reloaded so its counts reflect any changes.
		case ShowFragmentActivityWithTitleBar.ACTIVITY_REQUEST_CODE:
			if (RolePermissionManager.isSelf(mQid)) {
				requestUserInfo();
			}
			break;
		}
	}
}
