/*
 * Abstract base for lists of odds-change records. It holds its own copy of the records, answers
 * count and item lookups, and gives subclasses setOdds for drawing a value; subclasses supply
 * getView.
 */
package com.qihoo.lotterymate.match.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.match.model.old.OddsChangeModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 赔率变化基类
 */
public abstract class OddsChangeAdapter extends BaseAdapter {
    protected final List<OddsChangeModel.OddsChangeRecord> mOddsChangeRecordList = new ArrayList<>();
    protected Context mActivity;

    public OddsChangeAdapter(Activity activity) {
        mActivity=activity;
    }

    @Override
    public int getCount() {
        return this.mOddsChangeRecordList.size();
    }

    @Override
    public OddsChangeModel.OddsChangeRecord getItem(int position) {
        // Out-of-range positions give null.
        return position >= 0 && position < this.mOddsChangeRecordList.size() ? this.mOddsChangeRecordList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Always formats with two decimals and a dot by using Locale.CHINESE, then marks the sign of
     * oddsChange. A positive change gives red and ↑, a negative one green and ↓, and zero dark
     * gray with no arrow. For example, odds 2.1 with a change of 0.05 shows 2.10↑ in red. The
     * colour is set in every branch so recycled views do not keep an old one.
     */
    protected void setOdds(TextView textOdds, double odds, double oddsChange) {
        String oddsString = String.format(Locale.CHINESE, "%.2f", odds);
        if (0 < oddsChange) {
            textOdds.setTextColor(mActivity.getResources().getColor(R.color.red));
            oddsString += "↑";
        } else if (0 > oddsChange) {
            textOdds.setTextColor(mActivity.getResources().getColor(R.color.green_incoming));
            oddsString += "↓";
        } else
            textOdds.setTextColor(mActivity.getResources().getColor(R.color.darkgray));
        textOdds.setText(oddsString);
    }

    public void setOddsChangeRecordList(List<OddsChangeModel.OddsChangeRecord> dataList) {
        this.mOddsChangeRecordList.clear();
        // A null list clears the records.
        if (dataList != null) {
            this.mOddsChangeRecordList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

}
