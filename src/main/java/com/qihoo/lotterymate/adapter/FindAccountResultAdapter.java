/*
 * Lists recovered account names, one TextView row per string, reusing recycled rows.
 */
package com.qihoo.lotterymate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.lotterymate.R;

import java.util.ArrayList;

/**
 * 找回账号的结果列表：每行一个账号名
 */
public class FindAccountResultAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> mAccounts;

	public FindAccountResultAdapter(Context context, ArrayList<String> accounts) {
		mContext = context;
		mAccounts = accounts;
	}

	@Override
	public int getCount() {
		// accounts must be non-null; the list is held by reference, so later changes show after
		// notifyDataSetChanged.
		return mAccounts.size();
	}

	@Override
	public Object getItem(int position) {
		return mAccounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered; the text is set every time, so
		// reused rows show the current account.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_find_account_result, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_find_account_name)).setText(mAccounts.get(position));
		return convertView;
	}
}
