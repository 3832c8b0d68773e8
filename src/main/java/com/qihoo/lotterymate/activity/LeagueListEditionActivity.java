/*
 * Lets the user drag the stored league list into a new order, and saves the new order of league
 * IDs when leaving if it differs. getLocalLeagueListWithSort parses the JSON kept in shared
 * preferences and sorts it by the saved ID order. The same loader builds both the list being
 * edited and, in isChanged, a fresh copy to compare it against. abort is the exit path for the
 * header button and the back key; it sets RESULT_OK only when a change is found. If nothing is
 * stored, the page closes at once.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.adapter.LeagueListOrderAdapter;
import com.qihoo.lotterymate.model.DatabaseLeagueListModel;
import com.qihoo.lotterymate.model.LeagueProperty;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.sharedPref.DatabaseSharedPerefrence;
import com.qihoo.lotterymate.widgets.DragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LeagueListEditionActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTip;
	private DragListView leagueListView;
	private LeagueListOrderAdapter adapter;
	private ArrayList<LeagueProperty> leagueList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_league_list_edition);
		initCustomeHeader(R.drawable.navigation_back, getString(R.string.edit_league_list), null);
		leagueList = getLocalLeagueListWithSort();
		if (leagueList == null || leagueList.isEmpty()) {
			abort();
		} else {
			init();
		}
	}

	private void abort() {
		// isChanged is evaluated only for a non-empty list, because it compares against leagueList
		// and may save it.
		if (null != leagueList && !leagueList.isEmpty() && isChanged()) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * Returns null for empty JSON, a parse exception or a null model; a null league list from the
	 * model passes through, since leagueSort returns early on null.
	 */
	private ArrayList<LeagueProperty> getLocalLeagueListWithSort() {
		ArrayList<LeagueProperty> list = null;
		String json = DatabaseSharedPerefrence.getLeagueListJson();
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			DatabaseLeagueListModel nativeModel = JSON.parseObject(json, DatabaseLeagueListModel.class);
			if (null == nativeModel) {
				return null;
			} else {
				list = nativeModel.getLeagueList();
				leagueSort(list);
				return list;
			}
		} catch (Exception e) {
			return null;
		}
	}

	private boolean isChanged() {
		ArrayList<LeagueProperty> localList = getLocalLeagueListWithSort();
		// A missing, empty or different-sized stored list counts as a change, but the save below
		// happens only on an ID mismatch at the same position.
		if (null == localList || localList.isEmpty() || localList.size() != leagueList.size()) {
			return true;
		}
		boolean isChanged = false;
		for (int i = 0; i < localList.size(); i++) {
			// Example: stored [A,B,C] against current [B,A,C] differs at index 0, so the current
			// order is saved and true is returned.
			if (!localList.get(i).getLeagueID().equals(leagueList.get(i).getLeagueID())) {
				isChanged = true;
				break;
			}
		}
		if (isChanged) {
			DatabaseSharedPerefrence.saveLeagueSortList(leagueList);
		}
		return isChanged;
	}

	private void init() {
		tvTip = (TextView) findViewById(R.id.league_edition_tv_tip);
		String tip = getString(R.string.tip_scroll_to_sort);
		String iconFlag = getString(R.string.flag_drag_icon);

		SpannableString ss = new SpannableString(tip);

		Drawable dragDrawable = getResources().getDrawable(R.drawable.icon_edit_list);
		dragDrawable.setBounds(0, 0, dragDrawable.getIntrinsicWidth(), dragDrawable.getIntrinsicHeight());

		// The tip string must contain the flag text, because its position is used directly as the
		// span start; the span replaces that text with the drag icon.
		int start = tip.indexOf(iconFlag);
		int end = start + iconFlag.length();
		ss.setSpan(new ImageSpan(dragDrawable), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		tvTip.setText(ss);

		leagueListView = (DragListView) findViewById(R.id.league_listview);
		adapter = new LeagueListOrderAdapter(this);
		adapter.setData(leagueList);
		leagueListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_menu:
			abort();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// abort already calls finish, and super then handles the back press as usual.
		abort();
		super.onBackPressed();
	}

	public static void launch(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, LeagueListEditionActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void downloadEnd(IModel response) {

	}

	@Override
	public void onNetError() {

	}

	/**
	 * The list is sorted in place. IDs are turned into strings with +"" to match the saved string
	 * list; for example, saved ["7","3"] turns [1,3,7] into [7,3,1].
	 */
	private void leagueSort(final ArrayList<LeagueProperty> leagueList) {

		if (leagueList == null || leagueList.isEmpty())
			return;

		final ArrayList<String> nativeIdSortList = DatabaseSharedPerefrence.getLeagueSortList();

		if (nativeIdSortList == null || nativeIdSortList.isEmpty()) {
			return;
		}

		// leagues in the saved order come first, the rest keep their place at the end
		Collections.sort(leagueList, new Comparator<LeagueProperty>() {
			@Override
			public int compare(LeagueProperty lhs, LeagueProperty rhs) {
				String lId = lhs.getLeagueID() + "";
				String rId = rhs.getLeagueID() + "";

				int lIndex = nativeIdSortList.indexOf(lId);
				int rIndex = nativeIdSortList.indexOf(rId);

				if (lIndex >= 0 && rIndex >= 0) {
					// Indices are list positions, so the subtraction stays small and cannot
					// overflow.
					return lIndex - rIndex;
				} else if (lIndex >= 0) {
					return -1;
				} else if (rIndex >= 0) {
					return 1;
				}
				// Leagues outside the saved list compare equal, and Collections.sort is stable, so
				// they keep their relative order.
				return 0;
			}
		});

	}

}
