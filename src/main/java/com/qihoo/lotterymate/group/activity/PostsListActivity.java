/*
 * Shows a group's post list under a title bar. The middle title is the current sort tab's name
 * followed by a down-arrow image. Tapping the title opens a two-entry drop-down; picking an entry
 * rewrites the title and sets the list fragment's post type to 2 for the first entry and 1 for the
 * second. The group id comes from the intent, and the screen closes at once if it is missing.
 * Results of activities started here are passed on to the list fragment, and scrolling past the
 * first row shows a back-to-top button.
 */
package com.qihoo.lotterymate.group.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.group.fragment.PostsListFragmentWithHeaderView;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.widgets.ImageSpanAlignCenter;
import com.qihoo.lotterymate.widgets.MenuTab;
import com.qihoo.lotterymate.widgets.TitleBar;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostsListActivity extends BaseActivity implements
		MenuTab.OnTabItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {

	public static final int REQUEST_CODE_4REPORT = 110;

	private static final String GID = "gid";

	private PostsListFragmentWithHeaderView mFragment;

	private ImageButton btnToTop;


	private DownloadJob job;

	private String gid;

	private MenuTab mMenuTab;
	private ImageView imgRedPoint;
	private ImageSpanAlignCenter spanArrowDown;

	/**
	 * These ids identify the title bar menu items and are matched in onClick.
	 */
	private static final int ID_BTN_CANCEL = 111;

	private static final int ID_BTN_NEW_POST = 112;

	private static final int ID_BTN_PERSONAL = 113;

	private static final int ID_VIEW_TITLE_MID = 114;

	/**
	 * The default of 2 matches the first tab, which is the one shown at start.
	 */
	private int type = 2;

	private StringBuffer sb = new StringBuffer();

	/**
	 * The same builder is returned by every strToSmiley call, so a value returned earlier is
	 * overwritten by the next call.
	 */
	private SpannableStringBuilder builder = new SpannableStringBuilder();
	
	/**
	 * This token is appended to titles, drawn as the arrow span, and stripped again when the title
	 * text is read back.
	 */
	private static final String ICON_CODE = "g21s5grw";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posts_list);
		// This runs before the menu tab is created, so getTabTitle(0) fails on the null tab and
		// falls back to the last-reply string.
		initTitleBar();
		// A missing extra becomes "", which shows an error toast and finishes before any list UI
		// is built.
		gid = getIntent().hasExtra(GID) ? getIntent().getStringExtra(GID) : "";
		if (gid.equals("")) {
			AppToastUtil.showToast("数据错误");
			finish();
			return;
		}
		onCreateMenuTab();
		initUI();
	}

	private void initUI() {

		imgRedPoint = (ImageView) findViewById(R.id.iv_red_point);

		btnToTop = (ImageButton) findViewById(R.id.btn_to_top);
		btnToTop.setOnClickListener(this);
		updateView();
	}

	private void initTitleBar() {

		Drawable icArrowDown = getResources().getDrawable(R.drawable.ic_arrow_down);
		// An ImageSpan needs drawable bounds to draw, so the bounds are set to the drawable's
		// minimum size.
		icArrowDown.setBounds(0, 0,icArrowDown.getMinimumWidth(),icArrowDown.getMinimumHeight());
		spanArrowDown = new ImageSpanAlignCenter(icArrowDown);
		
		
		TitleBar.TitleMenu btnCancel = new TitleBar.TitleMenu(
				Integer.valueOf(R.drawable.navigation_back), ID_BTN_CANCEL);
		
		TitleBar.TitleMenu newPost = new TitleBar.TitleMenu(
				Integer.valueOf(R.drawable.ic_edit), ID_BTN_NEW_POST);

		
		TitleBar.TitleMenu titleMid = new TitleBar.TitleMenu(strToSmiley(getTabTitle(0)), ID_VIEW_TITLE_MID);
		
		initHeader(new TitleBar.TitleMenu[] { btnCancel}, titleMid, new TitleBar.TitleMenu[] { newPost });
		
		
		titleBar.setTitleClickable(true);
	}

	private void updateView() {
		// If a fragment already sits in linear_frame, it is replaced; otherwise the new one is
		// added. Either way, the fragment receives all of the intent extras, including gid.
		Fragment frgment = getSupportFragmentManager().findFragmentById(
				R.id.linear_frame);
		mFragment = new PostsListFragmentWithHeaderView();
		mFragment.setArguments(getIntent().getExtras());

		if (frgment == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.linear_frame, mFragment).commitAllowingStateLoss();
		} else {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.linear_frame, mFragment)
					.commitAllowingStateLoss();
		}

	}


	public static void launcher(Context ctx, String gid) {
		Intent intent = new Intent(ctx, PostsListActivity.class);
		intent.putExtra(GID, gid);
		// With SINGLE_TOP, launching while this screen is already on top reuses that instance
		// instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ctx.startActivity(intent);
	}


	private void onCreateMenuTab() {
		// The tab is built only once, with two titles and the first entry selected.
		if (mMenuTab == null) {
			mMenuTab = new MenuTab(this, this, new String[] {
					getString(R.string.last_reply),
					getString(R.string.new_posts) }, 0);
			mMenuTab.setNumColumns(2);
		}
	}

	/**
	 * 获取 相应tab 标题
	 * 
	 * @param tab
	 * @return
	 */
	private String getTabTitle(int tab) {
		String title;
		try {
			// Titles come from grid 0. Any failure, such as a null tab, falls back to the
			// last-reply string.
			title = mMenuTab.getItemTitle(0, tab);
		} catch (Exception e) {
			Log.d(getClass(), e.getCause());
			title = getString(R.string.last_reply);
		}

		return title;
	}

	@Override
	public void downloadEnd(IModel model) {

	}

	@Override
	public void onNetError() {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// The back-to-top button shows once the first visible row is past index 0 and hides at the
		// top.
		if (firstVisibleItem > 0) {
			btnToTop.setVisibility(View.VISIBLE);
		} else {
			btnToTop.setVisibility(View.GONE);
		}

	}

	@Override
	public void onTabItemClick(int tabGridId, int position) {

		mMenuTab.dismiss();
		// The stats event name is "clk_" plus the activity tag plus "_order".
		QHStatAgentHelper.onEvent(PostsListActivity.this, "clk_"
				+ getActivityTag() + "_order");

		String title = getTabTitle(position);

		setTitleText(strToSmiley(title));


		// Position 0 maps to type 2 and position 1 to type 1. Any other position also defaults to
		// type 2.
		if (position == 0) {
			type = 2;
		} else if (position == 1) {
			type = 1;
		} else {
			type = 2;
		}
		if (mFragment != null) {
			mFragment.setPostType(type);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case ID_BTN_CANCEL:
			finish();
			break;

		case ID_BTN_NEW_POST:
			CreatPostActivity.launch4Result(this, String.valueOf(gid));
			break;

		case ID_VIEW_TITLE_MID:

			// The drop-down receives the current title with the icon token and the space before it
			// removed.
			mMenuTab.showAsDropDown(v, getTitleText().toString().replace(ICON_CODE, "").trim());
			break;

		case R.id.btn_to_top:
			if (mFragment != null)
				mFragment.scrollToTop();
			break;
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (mFragment != null) {
			// Results, such as one from the post editor started above, are handed to the list
			// fragment.
			mFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	private CharSequence strToSmiley(CharSequence text) {
		// The shared buffers are cleared first, so the returned text holds only this title plus
		// the token.
		sb.delete(0, sb.length());
		sb.append(text).append(" ").append(ICON_CODE);

		builder.delete(0, builder.length());
		builder.append(sb.toString());
		
		Pattern mPattern = Pattern.compile(ICON_CODE);
		Matcher matcher = mPattern.matcher(sb.toString());
		
		// Each match is given the same span object, and re-setting an attached span moves it. So
		// if the title itself contained the token, only the last match would show the arrow.
		while (matcher.find()) {
			builder.setSpan(spanArrowDown, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
