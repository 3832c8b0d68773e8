package com.qihoo.lotterymate.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.LoginMainActivity;
import com.qihoo.lotterymate.activity.MessageCenterActivity;
import com.qihoo.lotterymate.activity.UserInfoModifyActivity;
import com.qihoo.lotterymate.activity.setting.SettingActivity;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.group.activity.MyAttentionListActivity;
import com.qihoo.lotterymate.group.activity.MyFansListActivity;
import com.qihoo.lotterymate.group.activity.MyFavoriteActivity;
import com.qihoo.lotterymate.group.activity.MyPostsListActivity;
import com.qihoo.lotterymate.group.activity.ReplyMeListActivity;
import com.qihoo.lotterymate.group.activity.SupportMeListActivity;
import com.qihoo.lotterymate.group.model.UserInfoModel;
import com.qihoo.lotterymate.model.user.UserAccount;
import com.qihoo.lotterymate.privatechat.FriendListActivity;
import com.qihoo.lotterymate.push.message.SocialGroupMessage;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.RedIndicatorManager;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.pullableview.PullableScrollView;

import de.greenrobot.event.EventBus;

/**
 * Shows the logged-in user's profile, counts and menu with red indicators. It registers with
 * EventBus in onCreate and unregisters in onDestroy.
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Parallel to menuIconIds and to R.array.user_center_menu_name: index i pairs a view, an icon
	 * and a name. All three must keep the same order and length.
	 */
	private static final int[] menuViewIds = new int[] { R.id.menu_item_my_being_praise,
			R.id.menu_item_my_being_responsed, R.id.menu_item_my_collections, R.id.menu_item_direct_messages,
			R.id.menu_item_team_information, R.id.menu_item_my_setting, R.id.menu_item_user_info };

	private static final int[] menuIconIds = new int[] { R.drawable.praise_to_me, R.drawable.reply_to_me,
			R.drawable.my_favorite, R.drawable.direct_msg_icon, R.drawable.team_msg, R.drawable.my_settings,
			R.drawable.ic_user_info };

	private SimpleDraweeView imgUserIcon;
	private TextView tvUserName, tvModifyTip, tvUserHistoryTip;
	private Button btnMyPosts, btnMyAttention, btnMyFans;
	private static final int REQUEST_CODE_POSTLISTS = 456;
	private DownloadJob mJob;
	private UserInfoModel commentUserInfo;
	private PullLayout pullLayout;
	private int clickMenuID = 0;

	@Override
	public BaseFragment.FragmentType getFragmentType() {
		return BaseFragment.FragmentType.HIDE_CHILD;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the whole fragment lifetime, so login, logout and indicator events arrive
		// while the fragment is hidden too.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The profile is refreshed on every resume, but only when logged in; logged-out users keep
		// the login tip.
		if (UserSessionManager.isUserLoggedIn()) {
			requestUserInfo();
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling the pending request keeps downloadEnded from running after the fragment is
		// destroyed.
		if (mJob != null) {
			mJob.cancel();
			mJob = null;
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_usercenter, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUI();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Settings opens without login. Every other item needs a login, and its id is kept so it
		// can open once login returns (request 1002).
		if (v.getId() == R.id.menu_item_my_setting) {
			SettingActivity.launch(getActivity());
		} else {
			clickMenuID = v.getId();
			if (UserSessionManager.isUserLoggedIn()) {
				onMenuClicked(v.getId());
			} else {
				LoginMainActivity.launch(this);
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void downloadEnded(IModel response) {
		// The pull is ended before the type check, so it ends even when the response is not a
		// UserInfoModel.
		pullLayout.notifyPullHandled(0);
		if (response instanceof UserInfoModel) {
			UserInfoModel model = (UserInfoModel) response;
			// This must come before showUserInfo, because the avatar is read from the session's
			// current account, not from the model.
			UserSessionManager.getInstance().updateHeaderImageUrl(model.getHeadImageUrl());
			showUserInfo(model);
			// Cached so initUserInfo and the login event can redraw the full details without a new
			// request.
			commentUserInfo = model;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1002:
			// returning from login: continue with the menu item clicked before
			if (resultCode == Activity.RESULT_OK && clickMenuID != R.id.imgv_user_icon) {
				onMenuClicked(clickMenuID);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * view初始化
	 */
	private void initUI() {
		imgUserIcon = (SimpleDraweeView) getView().findViewById(R.id.imgv_user_icon);
		tvModifyTip = (TextView) getView().findViewById(R.id.tv_modify_tip);
		tvUserName = (TextView) getView().findViewById(R.id.tv_user_name);
		tvUserHistoryTip = (TextView) getView().findViewById(R.id.tv_user_history_tip);
		btnMyPosts = (Button) getView().findViewById(R.id.btn_my_posts);
		btnMyAttention = (Button) getView().findViewById(R.id.btn_my_attentions);
		btnMyFans = (Button) getView().findViewById(R.id.btn_my_fans);
		pullLayout = (PullLayout) getView().findViewById(R.id.fragment_usercenter_pulllayout);
		PullableScrollView scrollView = (PullableScrollView) getView().findViewById(R.id.fragment_usercenter_scorllview);
		pullLayout.setPullable(scrollView);
		pullLayout.setOnPullDownListener(new PullLayout.OnPullDownListener() {

			@Override
			public void onPullDown(PullLayout pl) {
				requestUserInfo();
			}
		});
		imgUserIcon.setOnClickListener(this);
		btnMyPosts.setOnClickListener(this);
		btnMyAttention.setOnClickListener(this);
		btnMyFans.setOnClickListener(this);

		initMenuItems();
		initUserInfo();
	}

	/**
	 * 初始化菜单栏
	 */
	private void initMenuItems() {
		String[] nameList = getResources().getStringArray(R.array.user_center_menu_name);
		// nameList is indexed by i, so the string array needs at least menuViewIds.length entries,
		// or this throws.
		for (int i = 0; i < menuViewIds.length; i++) {
			View menuView = getView().findViewById(menuViewIds[i]);
			initMenuItem(menuView, menuIconIds[i], nameList[i]);
		}
		// Indicators start from the flags stored in RedIndicatorManager, not from events received
		// earlier.
		setSupportMeRed();
		setReplyMeRed();
		setChatMsgRed();
		setTeamMsgRed();
		setAtMeRed();
	}

	private void initMenuItem(View menuView, int iconId, String text) {
		menuView.setOnClickListener(this);
		ImageView imgIcon = (ImageView) menuView.findViewById(R.id.imgv_menu_icon);
		TextView tvName = (TextView) menuView.findViewById(R.id.tv_menu_text);
		imgIcon.setImageResource(iconId);
		tvName.setText(text);
	}

	/**
	 * 显示用户信息
	 */
	private void initUserInfo() {
		if (UserSessionManager.isUserLoggedIn()) {
			// commentUserInfo is null until a response arrives, so the first display shows only
			// the account's name and avatar.
			showUserInfo(commentUserInfo);
		} else {
			showLoginTip();
		}
	}

	/**
	 * 显示用户信息
	 */
	private void showUserInfo(UserInfoModel model) {
		UserAccount account = UserSessionManager.getInstance().getCurAccount();
		// With no current account nothing changes, and the previous text stays.
		if (account != null) {
			imgUserIcon.setImageURI(Uri.parse(account.getAvatorUrl()));
			if (model == null) {
				tvUserName.setText(account.getUserName());
			} else {
				// The name from the server is written back into the session, so later displays
				// that lack a model use it.
				UserSessionManager.getInstance().updateUserName(model.getUserName());
				tvUserName.setText(model.getUserName());
				String history = getString(R.string.user_history_format, model.getJoinDays(), model.getPraiseNum());
				tvUserHistoryTip.setText(history);
				tvModifyTip.setVisibility(View.VISIBLE);

				String format = getString(R.string.my_posts_count_format, model.getPostsNum());
				btnMyPosts.setText(format);
				format = getString(R.string.my_attention_count_format, model.getAttentionNum());
				btnMyAttention.setText(format);
				format = getString(R.string.my_fans_count_format, model.getFansNum());
				btnMyFans.setText(format);
			}
		}
	}

	/**
	 * 显示登录提示
	 */
	private void showLoginTip() {
		imgUserIcon.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
		tvUserName.setText(getString(R.string.login_or_regist));
		tvUserHistoryTip.setText("");
		tvModifyTip.setVisibility(View.INVISIBLE);
		btnMyPosts.setText(getString(R.string.my_posts_count_null));
		btnMyAttention.setText(getString(R.string.my_attention_count_null));
		btnMyFans.setText(getString(R.string.my_fans_count_null));
	}

	private void setMenuItemIndicatorState(int viewID, boolean isShow) {
		// Hiding the reply indicator also resets SocialGroupMessage.replyMsgCount to 0; other
		// items keep their counters.
		if (viewID == R.id.menu_item_my_being_responsed && (!isShow)) {
			SocialGroupMessage.replyMsgCount = 0;
		}
		// Needs the fragment's view, and each menu item must contain imgv_menu_indicator.
		View menuView = getView().findViewById(viewID);
		ImageView imgIndicator = (ImageView) menuView.findViewById(R.id.imgv_menu_indicator);
		if (isShow) {
			imgIndicator.setVisibility(View.VISIBLE);
		} else {
			imgIndicator.setVisibility(View.GONE);
		}
	}

	/**
	 * 退出登录
	 * 
	 * @param logoutEvent
	 */
	public void onEventMainThread(MyEvent.LogoutEvent logoutEvent) {
		// The cached info is dropped so a later login does not show the previous user's counts.
		commentUserInfo = null;
		showLoginTip();
		for (int id : menuViewIds) {
			setMenuItemIndicatorState(id, false);
		}
	}

	/**
	 * 红点提示
	 */
	public void onEventMainThread(MyEvent.RedIndicatorEvent event) {
		// isShow true shows the dot directly. isShow false re-reads the stored flags, so the dot
		// stays if the other source is still set. Types 0 to 4 mean team, praise, reply, at-me and
		// direct messages; other values are ignored.
		switch (event.type) {
		case 0:
			if (!event.isShow) {
				setTeamMsgRed();
			} else
				setMenuItemIndicatorState(R.id.menu_item_team_information, event.isShow);
			break;
		case 1:
			if (!event.isShow) {
				setSupportMeRed();
			} else
				setMenuItemIndicatorState(R.id.menu_item_my_being_praise, event.isShow);
			break;
		case 2:
			if (!event.isShow) {
				setReplyMeRed();
			} else
				setMenuItemIndicatorState(R.id.menu_item_my_being_responsed, event.isShow);
			break;
		case 3:
			if (!event.isShow) {
				setAtMeRed();
			} else
				setMenuItemIndicatorState(R.id.menu_item_my_being_pointed, event.isShow);
			break;
		case 4:
			if (!event.isShow) {
				setChatMsgRed();
			} else
				setMenuItemIndicatorState(R.id.menu_item_direct_messages, event.isShow);
			break;
		}
	}

	/**
	 * 消息中心用户聊天消息
	 */
	private void setChatMsgRed() {
		// Either the local or the push flag shows the dot, so both must be cleared to hide it, as
		// onMenuClicked does.
		if (RedIndicatorManager.getPrivateChat() || RedIndicatorManager.getPushPrivateChat()) {
			setMenuItemIndicatorState(R.id.menu_item_direct_messages, true);
		} else {
			setMenuItemIndicatorState(R.id.menu_item_direct_messages, false);
		}
	}

	/**
	 * 消息中心球队信息
	 */
	private void setTeamMsgRed() {
		if (RedIndicatorManager.getTeamMsg() || RedIndicatorManager.getPushTeamMsg()) {
			setMenuItemIndicatorState(R.id.menu_item_team_information, true);
		} else {
			setMenuItemIndicatorState(R.id.menu_item_team_information, false);
		}
	}

	/**
	 * 消息中心帖子@我
	 */
	private void setAtMeRed() {
		if (RedIndicatorManager.getAtMe() || RedIndicatorManager.getPushAtMe()) {
			setMenuItemIndicatorState(R.id.menu_item_my_being_pointed, true);
		} else {
			setMenuItemIndicatorState(R.id.menu_item_my_being_pointed, false);
		}

	}

	/**
	 * 我收到的赞
	 */
	private void setSupportMeRed() {
		if (RedIndicatorManager.getPushSupportMe() || RedIndicatorManager.getPraiseMe()) {
			setMenuItemIndicatorState(R.id.menu_item_my_being_praise, true);
		} else {
			setMenuItemIndicatorState(R.id.menu_item_my_being_praise, false);
		}
	}

	/**
	 * 回复我的
	 */
	private void setReplyMeRed() {
		if (RedIndicatorManager.getReplyMe() || RedIndicatorManager.getPushReplyMe()) {
			setMenuItemIndicatorState(R.id.menu_item_my_being_responsed, true);
		} else {
			setMenuItemIndicatorState(R.id.menu_item_my_being_responsed, false);
		}
	}

	/**
	 * 登陆成功
	 * 
	 * @param loginEvent
	 */
	public void onEventMainThread(MyEvent.LoginEvent loginEvent) {
		// After a logout commentUserInfo is null, so this shows only account data until the next
		// request completes.
		showUserInfo(commentUserInfo);
	}

	private void requestUserInfo() {
		// The previous request is cancelled, so an older response cannot overwrite a newer one.
		if (mJob != null) {
			mJob.cancel();
			mJob = null;
		}
		mJob = new DownloadJob(getActivity(), ServerUri.QUERY_ACCOUNT_USERINFO, new UserInfoModel());
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	private void onMenuClicked(int id) {
		switch (id) {
		case R.id.imgv_user_icon:
			UserInfoModifyActivity.launch(getActivity());
			break;
		case R.id.btn_my_posts:
			MyPostsListActivity.launch(mActivity, REQUEST_CODE_POSTLISTS);
			break;
		case R.id.btn_my_attentions:
			MyAttentionListActivity.launch(mActivity);
			break;
		case R.id.btn_my_fans:
			MyFansListActivity.launch(mActivity);
			break;
		case R.id.menu_item_my_being_praise:
			SupportMeListActivity.launch(mActivity);
			// Both flags are cleared before the dot is hidden; otherwise the next setSupportMeRed
			// would show it again.
			RedIndicatorManager.setPushSupportMe(false);
			RedIndicatorManager.setPraiseMe(false);
			setMenuItemIndicatorState(R.id.menu_item_my_being_praise, false);
			break;
		case R.id.menu_item_my_being_pointed:
			MyPostsListActivity.launch(mActivity, getString(R.string.at_me_title), getString(R.string.at_me_result_format),
					REQUEST_CODE_POSTLISTS);
			RedIndicatorManager.setAtMe(false);
			RedIndicatorManager.setPushAtMe(false);
			setMenuItemIndicatorState(R.id.menu_item_my_being_pointed, false);
			break;
		case R.id.menu_item_my_being_responsed:
			ReplyMeListActivity.launch(mActivity);
			RedIndicatorManager.setPushReplyMe(false);
			RedIndicatorManager.setReplyMe(false);
			setMenuItemIndicatorState(R.id.menu_item_my_being_responsed, false);
			break;
		case R.id.menu_item_my_collections:
			MyFavoriteActivity.launch(mActivity);
			break;
		case R.id.menu_item_direct_messages:
			FriendListActivity.start(this);
			RedIndicatorManager.setPushPrivateChat(false);
			RedIndicatorManager.setPrivateChat(false);
			setMenuItemIndicatorState(R.id.menu_item_direct_messages, false);
			break;
		case R.id.menu_item_team_information:
			MessageCenterActivity.startActivity(mActivity);
			RedIndicatorManager.setPushTeamMsg(false);
			RedIndicatorManager.setTeamMsg(false);
			setMenuItemIndicatorState(R.id.menu_item_team_information, false);
			break;
		case R.id.menu_item_user_info:
			UserInfoModifyActivity.launch(getActivity());
			break;
		default:
			break;
		}
	}

	@Override
	public void onNetError() {
		// A network error only ends the pull; the information already shown stays.
		pullLayout.notifyPullHandled(-1);
	}

	@Override
	public void onResponseIntercept() {
		pullLayout.notifyPullHandled(-1);
	}

}
