/*
 * Backs a two-level odds list in which each group row is one odds company, showing its first and
 * latest odds, and each company's children are its odds-change records. The company list arrives
 * through setOddsCompanyList, and change records arrive per company id through addOddsChange; both
 * trigger a redraw. getChildType decides each child row from the map entry for that company: no
 * entry shows a loading row, an empty list shows a no-data row, and otherwise each record gets a
 * row, with position 10 taken by a "more" row. mOddsType picks between plain odds and handicap
 * text for the middle column, and mCallback supplies the league, match and reverse flag used when
 * opening the same-odds screen.
 */
package com.qihoo.lotterymate.match.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.adapter.IphoneTreeViewAdapter;
import com.qihoo.lotterymate.match.OddsHelper;
import com.qihoo.lotterymate.match.activity.SameOddsActivity;
import com.qihoo.lotterymate.match.fragment.details.MatchDetailsFragment;
import com.qihoo.lotterymate.match.model.old.OddsChangeModel;
import com.qihoo.lotterymate.match.model.old.OddsModel;
import com.qihoo.lotterymate.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The map below is keyed by boxed company ids, which is why the lint warning about sparse arrays
 * is silenced.
 */
@SuppressLint("UseSparseArrays")
public class OddsDataAdapter extends IphoneTreeViewAdapter {

    /**
     * Child row types returned by getChildType; they run from 0 to 3 so TYPE_COUNT can serve as
     * the type count for view recycling.
     */
    public static final int TYPE_NO_DATA = 0;
    public static final int TYPE_LOADING = 1;
    public static final int TYPE_ODDS_CHANGE = 2;
    public static final int TYPE_MORE_ODDS_CHANGE = 3;
    public static final int TYPE_COUNT = 4;

    /**
     * Compared with OddsHelper.TYPE_EUROPE to choose between formatted odds and handicap text for
     * the middle column; it is read at bind time and again at click time.
     */
    protected int mOddsType;

    protected final Activity mActivity;
    /**
     * Must be set through setCallback before any same-odds button is clicked, because the click
     * handler dereferences it without a check.
     */
    protected MatchDetailsFragment.MatchDetailsCallback mCallback;
    protected final List<OddsModel.OddsCompany> mOddsCompanyList = new ArrayList<OddsModel.OddsCompany>();
    /**
     * Keyed by company id, not group position, so records stay with their company when the company
     * list is replaced; a missing key means the records are still loading.
     */
    protected HashMap<Integer, List<OddsChangeModel.OddsChangeRecord>> mOddsChangeRecordList = new HashMap<Integer, List<OddsChangeModel.OddsChangeRecord>>();


    public OddsDataAdapter(Activity activity) {
        mActivity = activity;
        // Starts with odds type 1 until a caller sets another type.
        setOddsType(1);
    }

    @Override
    public int getGroupCount() {
        return mOddsCompanyList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns one placeholder child when the entry is missing or empty, so an expanded group
        // always shows a loading or no-data row. Otherwise it returns one child per record.
        int companyId = mOddsCompanyList.get(groupPosition).getId();
        List<OddsChangeModel.OddsChangeRecord> child = mOddsChangeRecordList.get(companyId);
        return (null == child) ? 1 : (child != null && child.size() == 0) ? 1 : child.size();

    }

    @Override
    public OddsModel.OddsCompany getGroup(int groupPosition) {
        return mOddsCompanyList.get(groupPosition);
    }

    /**
     * Formats the value to two decimals and lets the sign of the trend pick the decoration. For
     * example, 1.856 with trend 0.1 becomes "1.86↑" in the red color, with trend -0.1 it becomes
     * "1.86↓" in the green color, and with trend 0 it stays plain "1.86". Locale.getDefault can
     * make the decimal separator a comma.
     */
    protected void setOdds(TextView textOdds, double latestOdds, double fOdds) {
        String odds = String.format(Locale.getDefault(), "%.2f", latestOdds);
        if (fOdds > 0) {
            odds = odds + "\u2191";
            textOdds.setText(CommonUtils.setSubStrColor(odds, mActivity.getResources().getColor(R.color.textcolor_red)));
        } else if (fOdds < 0) {
            odds = odds + "\u2193";
            textOdds.setText(CommonUtils.setSubStrColor(odds, mActivity.getResources().getColor(R.color.green_incoming)));
        } else {
            textOdds.setText(odds);
        }
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = null;
        // Each branch returns a layout that belongs to one type, so a convertView recycled for
        // that type can be reused directly.
        int type = getChildType(groupPosition, childPosition);
        switch (type) {
            case TYPE_NO_DATA:
                view = getNoDataView(groupPosition, childPosition, isLastChild, convertView, parent);
                break;
            case TYPE_LOADING:
                view = getLoadingView(groupPosition, childPosition, isLastChild, convertView, parent);
                break;
            case TYPE_ODDS_CHANGE:
                view = getOddsChangeView(groupPosition, childPosition, isLastChild, convertView, parent);
                break;
            case TYPE_MORE_ODDS_CHANGE:
                view = getMoreOddsChangeView(groupPosition, childPosition, isLastChild, convertView, parent);
                break;
            default:
                throw new RuntimeException("type not supported!");
        }
        return view;
    }

    /**
     * The "more" row has static content and ignores its position arguments; its clicks are enabled
     * through isChildSelectable.
     */
    private View getMoreOddsChangeView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        convertView = (convertView != null) ? convertView
                : LayoutInflater.from(mActivity)
                .inflate(R.layout.item_more_odds_change, parent, false);
        return convertView;
    }


    private View getLoadingView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        convertView = (convertView != null) ? convertView : LayoutInflater.from(mActivity)
                .inflate(R.layout.item_loading, parent, false);
        return convertView;
    }

    private View getNoDataView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        convertView = (convertView != null) ? convertView : LayoutInflater.from(mActivity)
                .inflate(R.layout.item_no_data, parent, false);
        return convertView;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity)
                    .inflate(R.layout.item_odds_data, parent, false);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Group views and the pinned header both go through updateGroupView, so the two render the
        // same way.
        OddsModel.OddsCompany company = mOddsCompanyList.get(groupPosition);
        updateGroupView(holder, company, isExpanded);
        return convertView;
    }

    protected View getOddsChangeView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity)
                    .inflate(R.layout.item_odds_change, parent, false);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Only reached for TYPE_ODDS_CHANGE, which getChildType returns only when the company's
        // list exists and is non-empty, so child is non-null here.
        int companyId = mOddsCompanyList.get(groupPosition).getId();
        List<OddsChangeModel.OddsChangeRecord> child = mOddsChangeRecordList.get(companyId);
        OddsChangeModel.OddsChangeRecord info = child.get(childPosition);
        holder.mChangeTime.setText(info.getUpdateTime());
        setOdds(holder.mOdds3, info.getOdds3(), info.getOdds3Trend());
        // For the European type the middle value shows trend coloring; for any other type it is
        // shown as handicap text with no trend.
        if (mOddsType == OddsHelper.TYPE_EUROPE) {
            setOdds(holder.mOdds1, info.getOdds1(), info.getOdds1Trend());
        } else {
            holder.mOdds1.setText(OddsHelper.getHandicapText(info.getOdds1(), mActivity));
        }
        setOdds(holder.mOdds0, info.getOdds0(), info.getOdds0Trend());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Only the "more" row responds to taps; record rows and placeholders do not.
        return getChildType(groupPosition, childPosition) == TYPE_MORE_ODDS_CHANGE;
    }

    @Override
    public void configureTreeHeader(View view, int groupPosition, int childPosition, int alpha, boolean isExpand) {
        // The guard skips negative positions and an empty list. The header view gets its own
        // GroupViewHolder the first time it is configured, and that holder is reused afterwards.
        if (groupPosition >= 0 && mOddsCompanyList.size() > 0) {
            GroupViewHolder holder = (GroupViewHolder) view.getTag();
            if (holder == null) {
                holder = new GroupViewHolder(view);
                view.setTag(holder);
            }
            OddsModel.OddsCompany company = mOddsCompanyList.get(groupPosition);
            updateGroupView(holder, company, isExpand);
        }
    }

    private void updateGroupView(GroupViewHolder holder, final OddsModel.OddsCompany company, boolean isExpand) {
        holder.mCompanyView.setText(company.getName());
        holder.mCompanyView.setChecked(isExpand);
        // First odds use Locale.CHINESE, so they always get a dot decimal separator, while the
        // latest odds go through setOdds and follow the device locale.
        holder.mFirstOdds3.setText(String.format(Locale.CHINESE, "%.2f", company.getFirstOdds3()));
        if (mOddsType == OddsHelper.TYPE_EUROPE) {
            holder.mFirstOdds1.setText(String.format(Locale.CHINESE, "%.2f", company.getFirstOdds1()));
        } else {
            holder.mFirstOdds1.setText(OddsHelper.getHandicapText(company.getFirstOdds1(), mActivity));
        }
        holder.mFirstOdds0.setText(String.format(Locale.CHINESE, "%.2f", company.getFirstOdds0()));
        setOdds(holder.mLastOdds3, company.getLastOdds3(), company.getOdds3Trend());
        if (mOddsType == OddsHelper.TYPE_EUROPE) {
            setOdds(holder.mLastOdds1, company.getLastOdds1(), company.getOdds1Trend());
        } else {
            holder.mLastOdds1.setText(OddsHelper.getHandicapText(company.getLastOdds1(), mActivity));
        }
        setOdds(holder.mLastOdds0, company.getLastOdds0(), company.getOdds0Trend());
        // A new listener is attached on every bind, so a recycled row opens the screen for the
        // company it currently shows. The type and callback values are read when the click
        // happens, not when the row is bound.
        holder.mSameOdds.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int type = mOddsType;
                int companyId = company.getId();
                int leagueId = mCallback.getLeagueId();
                int matchId = mCallback.getMatchId();
                boolean reverse = mCallback.getReverseFlag();
                // The same-odds screen receives the first (opening) odds, not the latest ones.
                double odds3 = company.getFirstOdds3();
                double odds1 = company.getFirstOdds1();
                double odds0 = company.getFirstOdds0();
                SameOddsActivity.launch(mActivity, type, companyId, leagueId, matchId, reverse, odds3, odds1, odds0);
            }
        });
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        int id = mOddsCompanyList.get(groupPosition).getId();
        List<OddsChangeModel.OddsChangeRecord> child = mOddsChangeRecordList.get(id);
        // the child at position 10 is the "more odds changes" row
        return (null == child) ? TYPE_LOADING : (child != null && child.size() == 0) ? TYPE_NO_DATA : (childPosition == 10) ? TYPE_MORE_ODDS_CHANGE : TYPE_ODDS_CHANGE;
    }

    @Override
    public int getChildTypeCount() {
        return TYPE_COUNT;
    }


    public void setOddsType(int type) {
        mOddsType = type;
    }

    public void setCallback(MatchDetailsFragment.MatchDetailsCallback callback) {
        mCallback = callback;
    }

    /**
     * The list is copied into the adapter's own list, so later changes to the caller's list do not
     * affect it; null empties the groups.
     */
    public void setOddsCompanyList(List<OddsModel.OddsCompany> oddsCompanyList) {
        mOddsCompanyList.clear();
        if (oddsCompanyList != null) {
            mOddsCompanyList.addAll(oddsCompanyList);
        }
        notifyDataSetChanged();
    }

    public boolean containsOddsChange(int companyId) {
        // True once addOddsChange has stored any list for the company, including the empty one.
        return mOddsChangeRecordList.containsKey(companyId);
    }

    public void addOddsChange(int companyId, List<OddsChangeModel.OddsChangeRecord> list) {
        // A null list never overwrites records already stored for the company. If the company has
        // no entry yet, an empty list is stored instead, so its group moves from loading to
        // no-data.
        if (list == null) {
            if (mOddsChangeRecordList.containsKey(companyId)) {
                return;
            } else {
                list = getEmptyOddsChangeRecordList();
            }
        }
        // A non-null list replaces any earlier list for the same company; it is stored as passed,
        // not copied.
        mOddsChangeRecordList.put(companyId, list);
        notifyDataSetChanged();
    }

    /**
     * Subclasses can override this to supply a different placeholder list for the null case in
     * addOddsChange.
     */
    protected List<OddsChangeModel.OddsChangeRecord> getEmptyOddsChangeRecordList() {
        return new ArrayList<>();
    }


    /**
     * Caches the group row's views, reached through the row's tag. The header path fills it in the
     * same way.
     */
    protected class GroupViewHolder {
        CheckedTextView mCompanyView;

        TextView mFirstOdds3;
        TextView mFirstOdds1;
        TextView mFirstOdds0;

        TextView mLastOdds3;
        TextView mLastOdds1;
        TextView mLastOdds0;

        View mSameOdds;

        public GroupViewHolder(View view) {
            mCompanyView = (CheckedTextView) view.findViewById(R.id.odds_company);
            mFirstOdds3 = (TextView) view.findViewById(R.id.odds_first_odds_3);
            mFirstOdds1 = (TextView) view.findViewById(R.id.odds_first_odds_1);
            mFirstOdds0 = (TextView) view.findViewById(R.id.odds_first_odds_0);
            mLastOdds3 = (TextView) view.findViewById(R.id.odds_last_odds_3);
            mLastOdds1 = (TextView) view.findViewById(R.id.odds_last_odds_1);
            mLastOdds0 = (TextView) view.findViewById(R.id.odds_last_odds_0);
            mSameOdds = view.findViewById(R.id.odds_same_odds);
        }
    }

    protected class ChildViewHolder {
        TextView mChangeTime;
        TextView mOdds3;
        TextView mOdds1;
        TextView mOdds0;

        public ChildViewHolder(View view) {
            mChangeTime = (TextView) view.findViewById(R.id.odds_change_time);
            mOdds3 = (TextView) view.findViewById(R.id.odds_odds_3);
            mOdds1 = (TextView) view.findViewById(R.id.odds_odds_1);
            mOdds0 = (TextView) view.findViewById(R.id.odds_odds_0);
        }
    }
}
