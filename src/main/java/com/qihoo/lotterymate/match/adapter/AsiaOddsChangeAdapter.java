/*
 * Binds each odds-change record from the inherited list to a row that shows the update time, the
 * handicap text, and the home and away odds with their trend. Rows are reused through a ViewHolder
 * stored as the view tag, so lookups happen once per inflated row.
 */
package com.qihoo.lotterymate.match.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.match.OddsHelper;
import com.qihoo.lotterymate.match.model.old.OddsChangeModel;

public class AsiaOddsChangeAdapter extends OddsChangeAdapter {

	public AsiaOddsChangeAdapter(Activity activity) {
		super(activity);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mActivity).inflate(R.layout.item_asia_odds_change, parent, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// position indexes mOddsChangeRecordList directly, so it must be a valid index into that
		// list.
		OddsChangeModel.OddsChangeRecord item = mOddsChangeRecordList.get(position);
		holder.mChangeTime.setText(item.getUpdateTime());

		// The handicap text is formatted from odds1 by OddsHelper, using the activity as context.
		holder.mHandicap.setText(OddsHelper.getHandicapText(item.getOdds1(), mActivity));
		// 主队赔率与走势
		setOdds(holder.mHome, item.getOdds3(), item.getOdds3Trend());// 主队
		// 客队赔率与走势
		setOdds(holder.mAway, item.getOdds0(),item.getOdds0Trend());// 客队
		return view;
	}

	/**
	 * Caches the four text views that are looked up once when a row is inflated.
	 */
	protected class ViewHolder {
		TextView mChangeTime;
		TextView mHome;
		TextView mHandicap;
		TextView mAway;

		public ViewHolder(View view) {
			mChangeTime = (TextView) view.findViewById(R.id.odds_change_time);
			mHome = (TextView) view.findViewById(R.id.odds_home);
			mHandicap = (TextView) view.findViewById(R.id.odds_handicap);
			mAway = (TextView) view.findViewById(R.id.odds_away);
		}
	}
}
