/*
 * Fills a flat list with past matches, each row showing league and time, both team names, a result
 * with its score, and first and latest odds. setMatchList copies the matches in and redraws, while
 * setOddsType decides whether the middle odds column shows a number or handicap text and which set
 * of result labels is used. getView binds each row through a ViewHolder cached in the view's tag,
 * which formats the text and colors the result and also alternates the row background by position.
 */
package com.qihoo.lotterymate.match.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.match.OddsHelper;
import com.qihoo.lotterymate.match.model.old.SameOddsModel;
import com.qihoo.lotterymate.match.model.old.WinDrawLose;
import com.qihoo.lotterymate.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SameOddsAdapter extends BaseAdapter {

    private final Activity mActiviy;
    /**
     * Stays 0 until setOddsType is called; it is read at bind time, so a change shows only on rows
     * bound afterwards.
     */
    private int mOddsType;
    private final List<SameOddsModel.SameOddsMatch> mMatchList = new ArrayList<SameOddsModel.SameOddsMatch>();

    public SameOddsAdapter(Activity activiy) {
        mActiviy = activiy;
    }

    public void setOddsType(int type) {
        mOddsType = type;
    }

    /**
     * The list is copied, and null clears the rows.
     */
    public void setMatchList(List<SameOddsModel.SameOddsMatch> list) {
        mMatchList.clear();
        if (list != null) {
            mMatchList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMatchList.size();
    }

    @Override
    public SameOddsModel.SameOddsMatch getItem(int position) {
        // Positions out of range give null instead of throwing.
        if (position >= 0 && position < mMatchList.size()) {
            return mMatchList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActiviy).inflate(R.layout.item_same_odds, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Background is set after the data, so a null match still gets its stripe while its texts
        // stay as they were.
        holder.setSameOddsMatch(getItem(position));
        holder.setBackgroud(position);
        return convertView;
    }

    protected class ViewHolder {

        View mRootView;

        /**
         * Kept so that updateUi can read the match after setSameOddsMatch has stored it.
         */
        SameOddsModel.SameOddsMatch mSameOddsMatch;

        TextView mLeagueView;
        TextView mMatchView;
        TextView mResultView;

        TextView mFirstOdds3;
        TextView mFirstOdds1;
        TextView mFirstOdds0;

        TextView mLastOdds3;
        TextView mLastOdds1;
        TextView mLastOdds0;

        public ViewHolder(View v) {
            mRootView = v;
            mLeagueView = (TextView) v.findViewById(R.id.odds_league);
            mMatchView = (TextView) v.findViewById(R.id.odds_match);
            mResultView = (TextView) v.findViewById(R.id.odds_result);
            mFirstOdds3 = (TextView) v.findViewById(R.id.odds_first_odds_3);
            mFirstOdds1 = (TextView) v.findViewById(R.id.odds_first_odds_1);
            mFirstOdds0 = (TextView) v.findViewById(R.id.odds_first_odds_0);
            mLastOdds3 = (TextView) v.findViewById(R.id.odds_last_odds_3);
            mLastOdds1 = (TextView) v.findViewById(R.id.odds_last_odds_1);
            mLastOdds0 = (TextView) v.findViewById(R.id.odds_last_odds_0);
        }

        public void setSameOddsMatch(SameOddsModel.SameOddsMatch match) {
            mSameOddsMatch = match;
            if (match != null) {
                updateUi();
            }
        }

        public void setBackgroud(int position) {
            // Even positions get bg_gray and odd positions get dark_leve_6; for example, row 0 is
            // gray and row 1 is the other color.
            int color = CommonUtils.getResColor((position % 2 == 0) ? R.color.bg_gray : R.color.dark_leve_6);
            mRootView.setBackgroundColor(color);
        }

        private void updateUi() {
            if (mSameOddsMatch != null) {
                String text = mSameOddsMatch.getLeagueName() + "\n" + mSameOddsMatch.getMatchTime();
                mLeagueView.setText(text);
                // Each team name is on its own line, trimmed by formatTeamName.
                text = formatTeamName(mSameOddsMatch.getHomeName()) + "\n" + formatTeamName(mSameOddsMatch.getAwayName());
                mMatchView.setText(text);

                text = formatResult(mSameOddsMatch.getResult());
                text += "\n";
                text += formatGoals(mSameOddsMatch.getHomeWholeGoals(), mSameOddsMatch.getAwayWholeGoals());
                mResultView.setText(text);

                int colorId;
                // The same result codes 3, 1 and 0 that formatResult maps to labels each get a
                // color here; any other code gets black text.
                switch (mSameOddsMatch.getResult()) {
                    case 3:
                        colorId = R.color.textcolor_red;
                        break;
                    case 1:
                        colorId = R.color.blue;
                        break;
                    case 0:
                        colorId = R.color.green_incoming;
                        break;
                    default:
                        colorId = R.color.text_black;
                        break;
                }
                int color = CommonUtils.getResColor(colorId);
                mResultView.setTextColor(color);

                // getFirstOdds and getLastOdds are used without a null check, so both must be
                // present for every match.
                WinDrawLose wdl = mSameOddsMatch.getFirstOdds();
                setOdds(mFirstOdds3, wdl.getWinAsDouble());
                if (mOddsType == OddsHelper.TYPE_EUROPE) {
                    setOdds(mFirstOdds1, wdl.getDrawAsDouble());
                } else {
                    setHandicap(mFirstOdds1, wdl.getDrawAsDouble());
                }

                setOdds(mFirstOdds0, wdl.getLoseAsDouble());

                wdl = mSameOddsMatch.getLastOdds();
                setOdds(mLastOdds3, wdl.getWinAsDouble());
                if (mOddsType == OddsHelper.TYPE_EUROPE) {
                    setOdds(mLastOdds1, wdl.getDrawAsDouble());
                } else {
                    setHandicap(mLastOdds1, wdl.getDrawAsDouble());
                }

                setOdds(mLastOdds0, wdl.getLoseAsDouble());
            }
        }

        /**
         * An empty or null name becomes "--", and a name longer than four characters keeps only
         * its first four, so a six-character name loses its last two.
         */
        private String formatTeamName(String name) {
            if (TextUtils.isEmpty(name)) {
                name = "--";
            } else if (name.length() > 4) {
                name = name.substring(0, 4);
            }
            return name;
        }

        /**
         * Maps codes 3, 1 and 0 to one of two label sets, chosen by whether the type is European;
         * any other code becomes "--".
         */
        private String formatResult(int result) {
            String s;
            if (mOddsType == OddsHelper.TYPE_EUROPE) {
                switch (result) {
                    case 1:
                        s = "平";
                        break;
                    case 3:
                        s = "胜";
                        break;
                    case 0:
                        s = "负";
                        break;
                    default:
                        s = "--";
                }
            } else {
                switch (result) {
                    case 1:
                        s = "走盘";
                        break;
                    case 3:
                        s = "赢盘";
                        break;
                    case 0:
                        s = "输盘";
                        break;
                    default:
                        s = "--";
                }
            }
            return s;
        }

        private String formatGoals(int home, int away) {
            // For example, 2 and 1 give "2:1", but if either side is negative the text is "-:-".
            return (home >= 0 && away >= 0) ? home + ":" + away : "-:-";
        }

        private void setOdds(TextView tv, double odds) {
            if (tv != null) {
                // Rounds to two decimals with the device locale, so 1.5 shows as "1.50".
                String text = String.format(Locale.getDefault(), "%.2f", odds);
                tv.setText(text);
            }
        }

        private void setHandicap(TextView tv, double handicap) {
            if (tv != null) {
                CharSequence text = OddsHelper.getHandicapText(handicap, mActiviy);
                tv.setText(text);
            }
        }
    }
}
