/*
 * Backs a picker list of either dates or issue numbers. setDate fills eleven date strings around
 * the current time, setIssues copies a caller's list, and both set the current and selected
 * entries. getItemViewType classifies each entry by whether it is selected and whether it equals
 * today, yesterday or tomorrow. getView inflates the selected or normal layout and labels the row
 * today, yesterday, tomorrow or its weekday. setDate or setIssues must run before the list is
 * shown, because selected is dereferenced for every row.
 */
package com.qihoo.lotterymate.match.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.match.GameLiveHelper;
import com.qihoo.lotterymate.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DateAdapter extends BaseAdapter {
	private String current;
	private String yestoday;
	private String tomorrow;
	private String selected;
	private Context context;
	private ArrayList<String> dateList;
	/**
	 * Mode flag: TYPE_DATE after setDate, TYPE_ISSUE after setIssues, and 0 before either; read
	 * back through getType.
	 */
	private int type = 0;
	private static final int TYPE_DATE = 2;
	private static final int TYPE_ISSUE = 1;

	/**
	 * Row view types run from 0 to 7, and getViewTypeCount returns 8, so every id stays below the
	 * count as ListView recycling requires.
	 */
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_SELECTED = 1;
	private static final int TYPE_CUR_NORMAL = 2;
	private static final int TYPE_CUR_SELETED = 3;
	private static final int TYPE_YST_NORMAL = 5;
	private static final int TYPE_YST_SELETED = 4;
	private static final int TYPE_TOM_SELETED = 6;
	private static final int TYPE_TOM_NORMAL = 7;

	public DateAdapter(Context context) {
		dateList = new ArrayList<String>();
		this.context = context;
	}

	/**
	 * 生成日期列表并指定选中日期，为空时选中今天
	 * 
	 * @param date
	 */
	public void setDate(String date) {
		// 取今天之前7天到之后3天，共11个日期
		Calendar calendar = Calendar.getInstance(Locale.CHINESE);
		calendar.setTimeInMillis(GameLiveHelper.getCurrentTime());
		current = DateUtils.getDayStringNoDot(calendar.getTime());
		calendar.add(Calendar.DATE, -1);
		yestoday = DateUtils.getDayStringNoDot(calendar.getTime());
		calendar.add(Calendar.DATE, +2);
		tomorrow = DateUtils.getDayStringNoDot(calendar.getTime());

		dateList.clear();
		// The calendar is on tomorrow at this point, so -9 moves it to eight days ago. The loop
		// adds one day before each read, giving today-7 through today+3 (11 entries).
		calendar.add(Calendar.DATE, -9);

		for (int i = 0; i <= 10; i++) {
			calendar.add(Calendar.DATE, +1);
			dateList.add(DateUtils.getDayStringNoDot(calendar.getTime()));
		}

		// A date that is not in the list is still kept as selected but matches no row, and
		// getSelectedPosition then returns 0.
		if (TextUtils.isEmpty(date)) {
			this.selected = current;
		} else {
			this.selected = date;
		}
		type = TYPE_DATE;
	}

	/**
	 * Replaces the entries with issues. yestoday and tomorrow keep their earlier values (null if
	 * setDate never ran), so the yesterday and tomorrow types appear only if an issue string
	 * equals one of those dates.
	 */
	public void setIssues(ArrayList<String> issueList, String currentIssue, String selectedIssue) {
		dateList.clear();
		dateList.addAll(issueList);
		this.current = currentIssue;
		this.selected = selectedIssue;
		type = TYPE_ISSUE;
	}

	/**
	 * 得到当前选择的内容是什么
	 */
	public String getSelected() {
		return selected;
	}

	public int getType() {
		return type;
	}

	@Override
	public int getCount() {
		return dateList.size();
	}

	@Override
	public String getItem(int position) {
		return dateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Selection is checked before today, yesterday and tomorrow, so a selected today yields
	 * TYPE_CUR_SELETED rather than TYPE_SELECTED. Throws NullPointerException when selected is
	 * null.
	 */
	@Override
	public int getItemViewType(int position) {

		if (selected.equals(dateList.get(position))) {
			if (dateList.get(position).equals(current)) {
				return TYPE_CUR_SELETED;
			} else if (dateList.get(position).equals(yestoday)) {
				return TYPE_YST_SELETED;
			} else if (dateList.get(position).equals(tomorrow)) {
				return TYPE_TOM_SELETED;
			} else {
				return TYPE_SELECTED;
			}
		} else {
			if (dateList.get(position).equals(current)) {
				return TYPE_CUR_NORMAL;
			} else if (dateList.get(position).equals(yestoday)) {
				return TYPE_YST_NORMAL;
			} else if (dateList.get(position).equals(tomorrow)) {
				return TYPE_TOM_NORMAL;
			} else {
				return TYPE_NORMAL;
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return 8;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			// The layout is chosen from the row's view type at inflate time. ListView only hands
			// back a convertView of the same type, so a recycled view always has the matching
			// layout.
			convertView = LayoutInflater.from(context).inflate(getLayout(getItemViewType(position)), parent, false);
			holder = new ViewHolder();
			holder.textDate = (TextView) convertView.findViewById(R.id.text_middle_date);
			holder.textCurrent = (TextView) convertView.findViewById(R.id.text_middle_date_current);
			holder.imgRight = (ImageView) convertView.findViewById(R.id.date_picker_dialog_img_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textDate.setText(dateList.get(position));// 日期

		if (getItemViewType(position) == TYPE_CUR_NORMAL || getItemViewType(position) == TYPE_CUR_SELETED) {
			holder.textCurrent.setText("今天");
		} else if (getItemViewType(position) == TYPE_YST_NORMAL || getItemViewType(position) == TYPE_YST_SELETED) {
			holder.textCurrent.setText("昨天");
			// Only unselected rows are set to the gray text colour; selected rows keep the colours
			// of their own layout.
			if (getItemViewType(position) == TYPE_YST_NORMAL) {
				holder.textCurrent.setTextColor(context.getResources().getColor(R.color.text_gray));
				holder.textDate.setTextColor(context.getResources().getColor(R.color.text_gray));
			}
		} else if (getItemViewType(position) == TYPE_TOM_NORMAL || getItemViewType(position) == TYPE_TOM_SELETED) {
			holder.textCurrent.setText("明天");
			if (getItemViewType(position) == TYPE_TOM_NORMAL) {
				holder.textCurrent.setTextColor(context.getResources().getColor(R.color.text_gray));
				holder.textDate.setTextColor(context.getResources().getColor(R.color.text_gray));
			}
		} else {
			holder.textCurrent.setText(DateUtils.getWeekWithDate(dateList.get(position)));
			if (getItemViewType(position) == TYPE_NORMAL) {
				holder.textCurrent.setTextColor(context.getResources().getColor(R.color.text_gray));
				holder.textDate.setTextColor(context.getResources().getColor(R.color.text_gray));
			}
		}

		return convertView;
	}

	/**
	 * Maps each view type to one of two layouts: the four selected types share
	 * item_date_picker_cur_seleted and the four unselected types share
	 * item_date_picker_cur_normal.
	 */
	private int getLayout(int type) {
		int resourceId = 0;

		switch (type) {
			case TYPE_CUR_NORMAL:
			case TYPE_TOM_NORMAL:
			case TYPE_YST_NORMAL:
			case TYPE_NORMAL:
				resourceId = R.layout.item_date_picker_cur_normal;
				break;
			case TYPE_CUR_SELETED:
			case TYPE_TOM_SELETED:
			case TYPE_YST_SELETED:
			case TYPE_SELECTED:
				resourceId = R.layout.item_date_picker_cur_seleted;
				break;
			default:
				resourceId = R.layout.item_date_picker_normal;
				break;
		}

		return resourceId;
	}

	/**
	 * 得到当前选中的位置，找不到时返回0
	 */
	public int getSelectedPosition() {
		// Linear search by string equality. A null or unmatched selected returns 0, which cannot
		// be told apart from the first entry.
		for (int i = 0; i < dateList.size(); i++) {
			if (dateList.get(i).equals(selected)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Only stores the value; rows change when the list rebinds, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelected(String str) {
		selected = str;
	}

	static class ViewHolder {
		TextView textDate, textCurrent;
		ImageView imgRight;
	}

}
