/*
 * Renders one row per European odds change record from the inherited mOddsChangeRecordList: the
 * update time, the return rate and the three odds values. Each odds value is drawn through the
 * inherited setOdds together with its trend.
 */
package com.qihoo.lotterymate.match.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.match.model.old.OddsChangeModel;

import java.util.Locale;

public class EuropeOddsChangeAdapter extends OddsChangeAdapter {

	public EuropeOddsChangeAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_europe_odds_change, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OddsChangeModel.OddsChangeRecord info = mOddsChangeRecordList.get(position);

		holder.mChangeTime.setText(info.getUpdateTime());
		// Formats the return rate with two decimals in the default locale and appends a percent
		// sign; for example, 93.456 becomes 93.46%.
		holder.mReturnRate.setText(String.format(Locale.getDefault(), "%.2f", Double.valueOf(info.getReturnRate())) + "%");

		setOdds(holder.mOdds3, info.getOdds3(), info.getOdds3Trend());
		setOdds(holder.mOdds1, info.getOdds1(), info.getOdds1Trend());
		setOdds(holder.mOdds0, info.getOdds0(), info.getOdds0Trend());

		return convertView;
	}

	/**
	 * Holds the five TextViews of item_europe_odds_change so that recycled rows skip findViewById.
	 */
	protected class ViewHolder {
		TextView mChangeTime;
		TextView mReturnRate;

		TextView mOdds3;
		TextView mOdds1;
		TextView mOdds0;

		public ViewHolder(View view) {
			mChangeTime = (TextView) view.findViewById(R.id.odds_change_time);

			mOdds3 = (TextView) view.findViewById(R.id.odds_odds_3);
			mOdds1 = (TextView) view.findViewById(R.id.odds_odds_1);
			mOdds0 = (TextView) view.findViewById(R.id.odds_odds_0);

			mReturnRate = (TextView) view.findViewById(R.id.odds_return_rate);
		}
	}
}
