/*
 * Shows one list row per odds company with its latest outcome probabilities, Kelly values and
 * return rate. setOddsCompanyList copies the companies into the adapter's own list and redraws.
 * getView inflates or recycles an item_kelly_data row and passes the company to its ViewHolder,
 * which fills the views. How a row is filled depends on mOddsType: the European type shows home,
 * draw and away columns, the Asian type hides the draw column, and any other type hides the row.
 * setOddsType does not redraw by itself, so a new type only shows on rows bound after the next
 * refresh.
 */
package com.qihoo.lotterymate.match.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.match.OddsHelper;
import com.qihoo.lotterymate.match.model.old.OddsModel;
import com.qihoo.lotterymate.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 凯利指数
 */
public class KellyDataAdapter extends BaseAdapter {
    /**
     * Used only as the context for inflating rows.
     */
    protected final Activity mActivity;
    /**
     * The adapter's own list, refilled by setOddsCompanyList, so the caller's list object is not
     * kept.
     */
    protected final List<OddsModel.OddsCompany> mOddsCompanyList = new ArrayList<>();
    /**
     * Compared with OddsHelper.TYPE_EUROPE and TYPE_ASIA in updateUi, and read each time a row is
     * bound.
     */
    protected int mOddsType;

    public KellyDataAdapter(Activity activity) {
        this.mActivity = activity;
    }

    public void setOddsType(int type) {
        this.mOddsType = type;
    }

    /**
     * A null argument leaves the list empty. notifyDataSetChanged makes the list view rebind its
     * rows.
     */
    public void setOddsCompanyList(List<OddsModel.OddsCompany> oddsCompanyList) {
        this.mOddsCompanyList.clear();
        if (oddsCompanyList != null)
            this.mOddsCompanyList.addAll(oddsCompanyList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.mOddsCompanyList.size();
    }

    @Override
    public OddsModel.OddsCompany getItem(int position) {
        // Returns null for a position outside the list instead of throwing.
        return position >= 0 && position < mOddsCompanyList.size() ? mOddsCompanyList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // holder is stored as the tag. Recycled rows get their holder back from the tag, so
        // findViewById is not repeated.
        if (null == rootView) {
            rootView = LayoutInflater.from(this.mActivity).inflate(R.layout.item_kelly_data, parent, false);
            viewHolder = new ViewHolder(rootView);
            rootView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rootView.getTag();
        }
        viewHolder.setOddsCompany(getItem(position));
        return rootView;
    }

    protected class ViewHolder {
        TextView mCompanyView;// 公司
        TextView mProbability3;// 主胜概率
        TextView mProbability1;// 平局概率
        TextView mProbability0;// 客胜概率
        TextView mKelly3;// 主胜凯利指数
        TextView mKelly1;// 平局凯利指数
        TextView mKelly0;// 客胜凯利指数
        TextView mReturnRate;// 返还率
        View mRootView;
        OddsModel.OddsCompany mOddsCompany;

        public ViewHolder(View rootView) {
            this.mRootView = rootView;
            this.mCompanyView = (TextView) rootView.findViewById(R.id.kelly_company);
            this.mProbability3 = (TextView) rootView.findViewById(R.id.kelly_probability_3);
            this.mProbability1 = (TextView) rootView.findViewById(R.id.kelly_probability_1);
            this.mProbability0 = (TextView) rootView.findViewById(R.id.kelly_probability_0);
            this.mKelly3 = (TextView) rootView.findViewById(R.id.kelly_kelly_3);
            this.mKelly1 = (TextView) rootView.findViewById(R.id.kelly_kelly_1);
            this.mKelly0 = (TextView) rootView.findViewById(R.id.kelly_kelly_0);
            this.mReturnRate = (TextView) rootView.findViewById(R.id.kelly_return_rate);
        }

        public void setOddsCompany(OddsModel.OddsCompany oddsCompany) {
            this.mOddsCompany = oddsCompany;
            updateUi();
        }

        private void updateUi() {
            OddsModel.OddsCompany oddsCompany = this.mOddsCompany;
            // Visibility is set again in each branch because a recycled row may have been hidden
            // under another type.
            if (mOddsType == OddsHelper.TYPE_EUROPE) {
                this.mRootView.setVisibility(View.VISIBLE);
                this.mCompanyView.setText(oddsCompany.getName());
                // Each probability is rounded to a whole percent by adding 0.5 and truncating, and
                // the last one is the remainder, so the shown values add up to 100. For example,
                // 0.456 and 0.283 give 46 and 28, which leaves 26 for the away side.
                int probability3 = (int) (oddsCompany.getLastProbability3() * 100 + 0.5);
                int probability1 = (int) (oddsCompany.getLastProbability1() * 100 + 0.5);
                int probability0 = 100 - probability3 - probability1;
                setProbability(mProbability3, probability3);
                setProbability(mProbability1, probability1);
                setProbability(mProbability0, probability0);
                this.mProbability1.setVisibility(View.VISIBLE);
                setKelly(mKelly3, oddsCompany.getLastKelly3());
                setKelly(mKelly1, oddsCompany.getLastKelly1());
                setKelly(mKelly0, oddsCompany.getLastKelly0());
                this.mKelly1.setVisibility(View.VISIBLE);
                setReturnRate(mReturnRate, oddsCompany.getLastReturnRate());
            } else if (mOddsType == OddsHelper.TYPE_ASIA) {
                this.mRootView.setVisibility(View.VISIBLE);
                this.mCompanyView.setText(oddsCompany.getName());
                int probability3 = (int) (oddsCompany.getLastProbability3() * 100 + 0.5);
                // With no draw, away is the rest of 100: a home value of 0.456 shows 46 and 54.
                int probability0 = 100 - probability3;
                setProbability(mProbability3, probability3);
                setProbability(mProbability0, probability0);
                // The draw views are hidden but not cleared. The European branch makes them
                // visible again.
                this.mProbability1.setVisibility(View.GONE);
                setKelly(mKelly3, oddsCompany.getLastKelly3());
                setKelly(mKelly0, oddsCompany.getLastKelly0());
                this.mKelly1.setVisibility(View.GONE);
                setReturnRate(mReturnRate, oddsCompany.getLastReturnRate());
            } else
                this.mRootView.setVisibility(View.GONE);
        }

        private void setProbability(TextView textView, int probability) {
            if (null != textView) {
                // Formats the value as a plain integer in the device locale.
                String probabilityString = String.format(Locale.getDefault(), "%d", probability);
                textView.setText(probabilityString);
            }
        }

        private void setReturnRate(TextView textView, double returnRate) {
            if (null != textView) {
                // Two decimals in the device locale, so the decimal separator follows that locale.
                String returnRateString = String.format(Locale.getDefault(), "%.2f", returnRate);
                textView.setText(returnRateString);
            }
        }

        private void setKelly(TextView textView, double kelly) {
            if (null != textView) {
                String kellyString = String.format(Locale.getDefault(), "%.2f", kelly);
                // Values of 1.0 or more are shown in red over the whole string: 1.03 is red and
                // 0.97 uses the default colour. Setting plain text in the other branch drops any
                // span left from a recycled row.
                if (kelly >= 1.0) {
                    SpannableString spannableString = new SpannableString(kellyString);// Span to
                    // set
                    // text
                    // color
                    int color = CommonUtils.getResColor(R.color.textcolor_red);
                    ForegroundColorSpan span = new ForegroundColorSpan(color);// Span
                    // to
                    // set
                    // text
                    // color
                    spannableString.setSpan(span, 0, kellyString.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(spannableString);
                } else
                    textView.setText(kellyString);
            }
        }
    }
}
