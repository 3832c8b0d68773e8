/*
 * Shows one row per scheduled match, with kickoff time, both team names and logos, and either a
 * score or a placeholder text depending on the match state. addAll replaces the whole list and
 * notifies the list view. getView reuses rows through a ViewHolder stored as the view tag, and
 * refills every field on each call because a recycled row still shows the previous match. Tapping
 * a row opens MatchDetailsActivity for that match.
 */
package com.qihoo.lotterymate.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.MatchState;
import com.qihoo.lotterymate.match.activity.MatchDetailsActivity;
import com.qihoo.lotterymate.model.MatchScheduleModel;
import com.qihoo.lotterymate.utils.DateUtils;
import com.qihoo.lotterymate.widgets.ScoreView;

import java.util.ArrayList;

public class MatchScheduleAdapter extends BaseAdapter {

    /**
     * Final, so the adapter keeps one list for its lifetime and only its contents change.
     */
    private final ArrayList<MatchScheduleModel.MatchSchedule> mList = new ArrayList<>();
    private Context context;

    public MatchScheduleAdapter(Context context) {
        this.context = context;
    }


    public void addAll(ArrayList<MatchScheduleModel.MatchSchedule> list) {
        // Cleared first, so a null or empty argument leaves the adapter empty instead of keeping
        // the old rows.
        mList.clear();
        if (list != null && list.size() > 0) {
            mList.addAll(list);
        }
        // An empty list reports the data as invalidated; otherwise the adapter reports a normal
        // change.
        if (mList == null || mList.isEmpty()) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public MatchScheduleModel.MatchSchedule getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position >= 0 && position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View convert;
        if (convertView == null) {
            // Inflating with the parent and false gives the row the parent's layout params without
            // attaching it; the list view attaches it later.
            convert = LayoutInflater.from(context).inflate(R.layout.item_match_schedule_child, parent, false);
            holder = new ViewHolder(convert);
            convert.setTag(holder);
        } else {
            convert = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        MatchScheduleModel.MatchSchedule ms = getItem(position);
        setDate(holder, ms);
        setTeamLogo(holder, ms);
        setTeamName(holder, ms);
        setStatus(holder, ms);
        setOnClickListener(holder, ms);
        return convert;
    }

    private void setDate(ViewHolder holder, MatchScheduleModel.MatchSchedule ms) {
        // Converts the time string from "yyyy-MM-dd HH:mm:ss" to "MM-dd HH:mm", dropping the year
        // and the seconds.
        holder.mTime.setText(DateUtils.format(
                ms.getMatchTime(),
                "yyyy-MM-dd HH:mm:ss",
                "MM-dd HH:mm"));
    }

    private void setTeamLogo(ViewHolder holder, MatchScheduleModel.MatchSchedule ms) {
        downloadLogo(holder.mHomeLogo, ms.getHomeID());
        downloadLogo(holder.mAwayLogo, ms.getAwayID());
    }

    private void setTeamName(ViewHolder holder, MatchScheduleModel.MatchSchedule ms) {
        holder.mHomeName.setText(ms.getHomeName());
        holder.mAwayName.setText(ms.getAwayName());
    }

    private void setStatus(ViewHolder holder, MatchScheduleModel.MatchSchedule ms) {

        // states that have a score to show
        switch (ms.getMatchState()) {
            // These five states show the ScoreView; all others fall to default and show the
            // tv_score text instead.
            case MatchState.FIRST_HALF:
            case MatchState.HALF_TIME:
            case MatchState.SECOND_HALF:
            case MatchState.PLUS:
            case MatchState.OVER:
                // Both visibilities are set in each branch, because a recycled row may still be in
                // the other state.
                holder.tvScore.setVisibility(View.GONE);
                holder.mScore.setVisibility(View.VISIBLE);
                int home = ms.getHomeFinalGoals();
                int away = ms.getAwayFinalGoals();
                // Negative goal counts are shown as 0.
                home = home < 0 ? 0 : home;
                away = away < 0 ? 0 : away;
                holder.mScore.setHomeScore(home);
                holder.mScore.setAwayScore(away);
                // The in-play flag comes from MatchState.isFighting for the same state, so it can
                // differ among the five score-showing states.
                holder.mScore.setInPlay(MatchState.isFighting(ms.getMatchState()));
                break;
            default:
                holder.tvScore.setVisibility(View.VISIBLE);
                holder.mScore.setVisibility(View.GONE);
                break;
        }

    }

    private void setOnClickListener(ViewHolder holder, final MatchScheduleModel.MatchSchedule ms) {
        setItemOnClickListener(holder, ms);
    }

    private void setItemOnClickListener(ViewHolder holder, final MatchScheduleModel.MatchSchedule ms) {
        // The listener is replaced on every bind, so a recycled row opens the match it now shows,
        // which the listener captures through the final ms.
        holder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (context != null) {
                    int matchId = ms.getMatchID();
                    boolean reverse = false;
                    // Launched with an empty string as the second argument and reverse set to
                    // false.
                    MatchDetailsActivity.launch(context, "", matchId, reverse);
                }
            }
        });
    }

    private void downloadLogo(SimpleDraweeView teamLogo, String teamId) {

        // The URL is a fixed path followed by the team ID and ".png".
        String url = "http://p0.images.example/d/_zaixianyingxiao/liansai/team/logo/" + teamId + ".png";
        teamLogo.setImageURI(Uri.parse(url));
    }

    /**
     * Caches the row's child views, looked up once when the row is inflated.
     */
    protected static class ViewHolder {
        public View mRootView;
        public SimpleDraweeView mHomeLogo;
        public TextView mHomeName;
        public ScoreView mScore;
        public TextView mTime;
        public TextView mAwayName;
        public SimpleDraweeView mAwayLogo;
        public TextView tvScore;

        public ViewHolder(View v) {
            mRootView = v;
            mHomeLogo = (SimpleDraweeView) v.findViewById(R.id.home_logo);
            mHomeName = (TextView) v.findViewById(R.id.home_name);
            mScore = (ScoreView) v.findViewById(R.id.score);
            mTime = (TextView) v.findViewById(R.id.time);
            mAwayName = (TextView) v.findViewById(R.id.away_name);
            mAwayLogo = (SimpleDraweeView) v.findViewById(R.id.away_logo);
            tvScore = (TextView) v.findViewById(R.id.tv_score);
        }
    }


}
