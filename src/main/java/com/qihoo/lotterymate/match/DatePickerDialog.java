/*
 * Shows a list dialog of DateAdapter dates. showDateList marks a date and scrolls to it before
 * showing. A tap records the pick in the adapter, closes the dialog and then reports the date
 * string.
 */
package com.qihoo.lotterymate.match;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.match.adapter.DateAdapter;

/**
 * 比分日期选择对话框：列出今天前7天到后3天，点选一天后回调并关闭
 */
public class DatePickerDialog extends Dialog implements AdapterView.OnItemClickListener {

	public interface OnDateSelectedListener {
		void onDateSelected(String date);
	}

	private ListView listView;

	private DateAdapter adapter;

	private OnDateSelectedListener onDateSelectedListener;

	public DatePickerDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_date_picker);
		setCanceledOnTouchOutside(true);
		adapter = new DateAdapter(context);
		listView = (ListView) findViewById(R.id.date_picker_dialog_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		this.onDateSelectedListener = listener;
	}

	/**
	 * 显示日期列表，date为选中日期（yyyy-MM-dd），为空时选中今天
	 */
	public void showDateList(String date) {
		adapter.setDate(date);
		adapter.notifyDataSetChanged();
		// Runs after notifyDataSetChanged, so the position comes from the newly set date and its
		// row is scrolled into view.
		listView.setSelection(adapter.getSelectedPosition());
		show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String date = adapter.getItem(position);
		adapter.setSelected(date);
		dismiss();
		// With no listener set, a tap only marks the date and closes the dialog.
		if (onDateSelectedListener != null) {
			onDateSelectedListener.onDateSelected(date);
		}
	}
}
