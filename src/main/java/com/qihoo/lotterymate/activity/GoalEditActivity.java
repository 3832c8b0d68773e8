/*
 * Lets the user edit one goal record on three side-by-side wheels: a goal type, then a scorer and
 * an assister picked from the signed-in member list. When done it returns the edited record to the
 * caller. launch packs the member list, the record and the record's list position into the intent,
 * and initData unpacks them and builds the wheel entries. initUi builds the wheels, labels and
 * listeners and restores earlier picks; each wheel listener writes straight into the shared
 * goalItem. The submit click checks that record and hands it back with the same position.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.GoalItem;
import com.qihoo.lotterymate.model.SigninMember;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.DensityUtil;
import com.qihoo.lotterymate.view.widget.WheelImageItem;
import com.qihoo.lotterymate.view.widget.WheelView;
import com.qihoo.lotterymate.view.widget.WheelView.OnWheelPickerListener;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.ArrayList;

public class GoalEditActivity extends BaseActivity {

	/**
	 * 跳转请求码
	 */
	public static final int ACTIVITY_REQUEST_CODE = 0x2780;

	/**
	 * 上次报名列表键值
	 */
	private static final String KEY_LIST_SIGNIN = "listSignin";
	
	/**
	 * 进球详细信息键值
	 */
	public static final String KEY_GOAL_ITEM = "goalItem";
	
	/**
	 * 位置信息
	 */
	public static final String KEY_POSITION = "position";
	//进球类型
	private ArrayList<WheelImageItem> listGoalType;
	
	//正式队员名单
	private ArrayList<WheelImageItem> listWheelSignMembers;
	
	//正式队员名单
	private ArrayList<SigninMember> listSignMembers;
	
	private WheelView wvGoalType;
	private WheelView wvAssist;
	private WheelView wvGoal;
	private TextView tvGoalType;
	private TextView tvGoal;
	private TextView tvAssist;
	private String[] goalType;
	private String[] titles;
	private int[] goalTypeIcon = {R.drawable.ic_movekick, R.drawable.ic_freekick,
			R.drawable.ic_penalty,	R.drawable.ic_wulong
	};
	private static final int ID_WV_GOALTYPE = 101;
	private static final int ID_WV_GOAL = 102;
	private static final int ID_WV_ASSIST = 103;
	private RelativeLayout layoutMain;
	private Button btnSubmit;
	private int screenWidth;
	/**
	 * Sent back unchanged in the result so the caller knows which record was edited; it is -1 when
	 * the extra is missing.
	 */
	private int postion;
	/**
	 * Changed in place by all three wheel listeners and returned as the result on a valid submit.
	 */
	private GoalItem goalItem;
	private static final int TEXTVIEW_HEIGHT = 20;
	/**
	 * TEXTVIEW_HEIGHT dp converted to pixels, used both as the label height and to centre each
	 * label on the wheel border.
	 */
	private int textViewHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goal_edit);
		initCustomeHeader(R.drawable.navigation_back, "进球详情",null);
		initData();
		// initData finishes the activity when an extra is missing; returning here keeps initUi
		// from using the null list or record.
		if (isFinishing()) {
			return;
		}
		initUi();
	}
	
	@SuppressWarnings("unchecked")
	private void initData(){
		screenWidth = CommonUtils.getScreenWidth();
		textViewHeight = DensityUtil.dip2px(TEXTVIEW_HEIGHT);
		goalType = getResources().getStringArray(R.array.goal_type);
		titles = getResources().getStringArray(R.array.goal_edit_titles);
		listSignMembers = (ArrayList<SigninMember>) getIntent().getSerializableExtra(KEY_LIST_SIGNIN);
		goalItem = (GoalItem) getIntent().getSerializableExtra(KEY_GOAL_ITEM);
		postion = getIntent().getIntExtra(KEY_POSITION, -1);
		if (listSignMembers == null || goalItem == null) {
			AppToastUtil.showToast("数据解析错误");
			finish();
			return;
		}
		//初始化配置数据
		listGoalType = new ArrayList<WheelImageItem>();
		// Reads exactly four titles and four icons, so R.array.goal_type must hold at least four
		// strings.
		for (int i = 0; i < 4; i++) {
			WheelItem item = new WheelItem("", goalType[i], getResources().getDrawable(goalTypeIcon[i]));
			listGoalType.add(item);
		}
		listWheelSignMembers = new ArrayList<WheelImageItem>();
		listWheelSignMembers.add(new WheelItem("", "未设置", getResources().getDrawable(R.drawable.ic_member_default)));
		// SigninMember objects go straight into a WheelImageItem list, so the wheel shows members
		// without any conversion.
		listWheelSignMembers.addAll(listSignMembers);
		//默认进球类型
		if (goalItem.getGoalType() == -1) {
			goalItem.setGoalType(1);
		}
	}
	
	
	private void initUi(){
		layoutMain = (RelativeLayout) findViewById(R.id.layout_main);
		//进球类型
		wvGoalType = creatWheelView(listGoalType, ID_WV_GOALTYPE);
		layoutMain.addView(wvGoalType);
		//进球球员
		wvGoal = creatWheelView(listWheelSignMembers, ID_WV_GOAL);
		// New params copy the wheel's own size and add a RIGHT_OF rule, chaining the columns left
		// to right by the ids set in creatWheelView.
		LayoutParams params = new LayoutParams(wvGoal.getLayoutParams().width, 
				wvGoal.getLayoutParams().height);
		params.addRule(RelativeLayout.RIGHT_OF, wvGoalType.getId());
		layoutMain.addView(wvGoal, params);
		// 助攻
		wvAssist = creatWheelView(listWheelSignMembers, ID_WV_ASSIST);
		LayoutParams params2 = new LayoutParams(wvAssist.getLayoutParams().width, 
				wvAssist.getLayoutParams().height);
		params2.addRule(RelativeLayout.RIGHT_OF, wvGoal.getId());
		layoutMain.addView(wvAssist, params2);
		//文本内容
		tvGoalType = creatTextView(0);
		tvGoal = creatTextView(1);
		tvAssist = creatTextView(2);
		layoutMain.addView(tvGoalType);
		layoutMain.addView(tvGoal);
		layoutMain.addView(tvAssist);
		//滑轮事件
		wvGoalType.setOnWheelPickerListener(new OnWheelPickerListener(){
			@Override
			public void wheelSelect(int position, WheelImageItem item) {
				// Wheel position p maps to goal type p + 1; for example position 2 gives type 3,
				// which locks the assist wheel but leaves the scorer wheel free.
				updateWvState(position + 1);
				goalItem.setGoalType(position + 1);
				// Types that lock a wheel drop the pick it held.
				if (position + 1 >= 2) {
					wvAssist.setSelection(0);
					goalItem.setAssist("");
					goalItem.setAssistNickInTeam("");
					goalItem.setAssistUserName("");
				}
				if (position + 1 == 4) {
					wvGoal.setSelection(0);
					goalItem.setGoals("");
					goalItem.setGoalNickInTeam("");
					goalItem.setGoalUserName("");
				}
			}
		});
		wvAssist.setOnWheelPickerListener(new OnWheelPickerListener() {
			
			@Override
			public void wheelSelect(int position, WheelImageItem item) {
				// Position 0 is the placeholder and clears all three assist fields; position p
				// picks listSignMembers.get(p - 1), so position 3 gives the third member.
				if (position == 0) {
					goalItem.setAssist("");
					goalItem.setAssistNickInTeam("");
					goalItem.setAssistUserName("");
				}else {
					goalItem.setAssist(listSignMembers.get(position - 1).getQid());
					goalItem.setAssistNickInTeam(listSignMembers.get(position - 1).getNickInTeam());
					goalItem.setAssistUserName(listSignMembers.get(position - 1).getUserName());
				}
			}
		});
		wvGoal.setOnWheelPickerListener(new OnWheelPickerListener() {

			@Override
			public void wheelSelect(int position, WheelImageItem item) {
				// Same mapping as the assist wheel, writing the scorer fields instead.
				if (position == 0) {
					goalItem.setGoals("");
					goalItem.setGoalNickInTeam("");
					goalItem.setGoalUserName("");
				}else {
					goalItem.setGoals(listSignMembers.get(position - 1).getQid());
					goalItem.setGoalNickInTeam(listSignMembers.get(position - 1).getNickInTeam());
					goalItem.setGoalUserName(listSignMembers.get(position - 1).getUserName());
				}
			}
		});
		//数据回显
		for (int i = 0; i < listSignMembers.size(); i++) {
			if (!TextUtils.isEmpty(goalItem.getGoals())
					&& listSignMembers.get(i).getQid().equals(goalItem.getGoals())) {
				wvGoal.setSelection(i + 1);
			}else if (!TextUtils.isEmpty(goalItem.getAssist())
					&& listSignMembers.get(i).getQid().equals(goalItem.getAssist())) {
				wvAssist.setSelection(i + 1);
			}
		}
		//初始状态设置
		if (goalItem.getGoalType() > 0 
				&& goalItem.getGoalType() < 5) {
			wvGoalType.setSelection(goalItem.getGoalType() - 1);
			updateWvState(goalItem.getGoalType());
		}
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		// Clicks on the submit button go to this activity's onClick.
		btnSubmit.setOnClickListener(this);
	}
	
	/**
	 * 
	 * @param position：创建位置（第1列至第3列）
	 */
	private TextView creatTextView(int position) {
		// Each label is 2/9 of the screen wide and indented 1/18 plus one third per column, which
		// centres it in its column; on a 1080 px screen, position 1 gets width 240 and left margin
		// 60 + 360 = 420. The top margin places the label's middle on the first value of
		// wvGoalType's border heights.
		TextView tv = new TextView(this);
		tv.setText(titles[position]);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setBackgroundColor(getResources().getColor(R.color.green_standard));
		tv.setGravity(Gravity.CENTER);
		LayoutParams params = new LayoutParams(screenWidth * 2 / 9, textViewHeight);
		params.setMargins(screenWidth / 18 + screenWidth * position / 3,
				wvGoalType.getmBorderHeight()[0] - textViewHeight / 2, 0, 0);
		tv.setLayoutParams(params);		
		return tv;
	}
	
	/**
	 * 更新控件状态
	 */
	private void updateWvState(int goalType){
		// Type 4 locks both player wheels, types 2 and 3 lock only the assist wheel, and any other
		// type unlocks both; the label of a locked wheel turns grey.
		if (goalType == 4) {
			wvGoal.setTouchable(false);
			wvAssist.setTouchable(false);
			tvGoal.setBackgroundColor(getResources().getColor(R.color.text_gray));
			tvAssist.setBackgroundColor(getResources().getColor(R.color.text_gray));
		}else if(goalType == 3 || goalType == 2){
			wvGoal.setTouchable(true);
			wvAssist.setTouchable(false);
			tvGoal.setBackgroundColor(getResources().getColor(R.color.green_standard));
			tvAssist.setBackgroundColor(getResources().getColor(R.color.text_gray));
		}else {
			wvGoal.setTouchable(true);
			wvAssist.setTouchable(true);
			tvGoal.setBackgroundColor(getResources().getColor(R.color.green_standard));
			tvAssist.setBackgroundColor(getResources().getColor(R.color.green_standard));
		}
	}
	
	/**
	 * 初始化滑轮
	 */
	private WheelView creatWheelView(ArrayList<WheelImageItem> list, int id){
		WheelView wv = new WheelView(this);
		// Each wheel takes a third of the screen width, matching the three label columns.
		LayoutParams params = new LayoutParams(CommonUtils.getScreenWidth()/3, LayoutParams.MATCH_PARENT);
		wv.setLayoutParams(params);
		wv.setOffset(1);
		wv.setItems(list);
		// Starts on entry 0, which for the player wheels is the unset placeholder.
		wv.setSelection(0);
		wv.setId(id);
		return wv;
	}
	
	public static void launch(Activity context, ArrayList<SigninMember> list, int position, GoalItem goalItem){
		Intent intent = new Intent();
		intent.setClass(context, GoalEditActivity.class);
		intent.putExtra(KEY_POSITION, position);
		intent.putExtra(KEY_GOAL_ITEM, goalItem);
		intent.putExtra(KEY_LIST_SIGNIN, list);
		// The request code lets the caller's onActivityResult pick out this result.
		context.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
	}
	
	@Override
	public void downloadEnd(IModel response) {
	}

	@Override
	public void onNetError() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_left_menu) {
			finish();
		}else if (v.getId() == R.id.btn_submit) {
			String goal = goalItem.getGoals();
			String assist = goalItem.getAssist();
			// An assist needs a scorer, and one member cannot be both; either case only shows a
			// toast and keeps the screen open.
			if (!TextUtils.isEmpty(assist) && TextUtils.isEmpty(goal)) {
				AppToastUtil.showToast("请选择进球球员");
			}else if (!TextUtils.isEmpty(goal) 
					&& !TextUtils.isEmpty(assist) 
					&&goal.equals(assist)) {
				AppToastUtil.showToast("进球球员不能同时是助攻球员");
			}else {
				Intent intent = new Intent();
				// Returns the same record object with the unchanged position; the header back
				// button instead finishes without setting a result.
				intent.putExtra(KEY_POSITION, postion);
				intent.putExtra(KEY_GOAL_ITEM, goalItem);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	
	/**
	 * Wheel entry for fixed items, here the goal types and the unset placeholder, each built with
	 * an empty image URL and a local drawable.
	 */
	class WheelItem implements WheelImageItem {
		private String imgUrl;
		private String text;
		private Drawable drawable;

		public WheelItem(String imgUrl, String text, Drawable drawable) {
			this.imgUrl = imgUrl;
			this.text = text;
			this.drawable = drawable;
		}

		@Override
		public String getImageUrl() {
			return imgUrl;
		}

		@Override
		public String getText() {
			return text;
		}

		@Override
		public Drawable getDrawable() {
			return drawable;
		}

		@Override
		public void setDrawable(Drawable drawable) {
			this.drawable = drawable;
		}
	}
}
