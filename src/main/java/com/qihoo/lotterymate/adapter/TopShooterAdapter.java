/*
 * Lists top scorers from TopShooter entries, one row each with rank, player name, team name, total
 * and team logo. addAll replaces the whole list, and getView binds recycled rows through a
 * ViewHolder kept in the row's tag, highlighting ranks below 4.
 */
package com.qihoo.lotterymate.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.TopShooterModel;
import com.qihoo.lotterymate.utils.ImageUtil;

import java.util.ArrayList;

public class TopShooterAdapter extends BaseAdapter {

    private final ArrayList<TopShooterModel.TopShooter> mList = new ArrayList<>();
    private Context context;

    public TopShooterAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears first, so this replaces rather than appends; a null or empty argument leaves the list
     * empty and sends an invalidation instead of a change notice.
     */
    public void addAll(ArrayList<TopShooterModel.TopShooter> list) {
        mList.clear();
        if (null != list && list.size() > 0)
            mList.addAll(list);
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
    public TopShooterModel.TopShooter getItem(int position) {
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they change meaning when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder holder;
        if (convertView == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_top_shooter_list, parent,false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        TopShooterModel.TopShooter ts = getItem(position);
        // Concatenating with an empty string turns the numeric rank into text.
        holder.mRank.setText("" + ts.getRank());
        // Ranks below 4, such as 1 to 3, are checked, drawn on a red circle whose radius is half
        // the rank view's width, and set in fake bold. Other ranks get a transparent background,
        // which also clears a circle left over from a recycled row.
        holder.mRank.setChecked(ts.getRank() < 4);
        if (holder.mRank.isChecked()) {
            ViewGroup.LayoutParams lp = holder.mRank.getLayoutParams();
            Bitmap bmp = ImageUtil.createCircleWithColor(lp.width / 2, context.getResources().getColor(R.color.red));
            holder.mRank.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bmp).getCurrent());

        } else {
            holder.mRank.setBackgroundResource(R.color.transparent);
        }
        holder.mRank.getPaint().setFakeBoldText(ts.getRank() >= 4 ? false : true);
        holder.mName.setText(ts.getPlayerName());
        holder.mTeam.setText(ts.getTeamName());
        holder.mScore.setText(ts.getAllScore());
        downloadLogo(holder.imgTeamLogo, ts.getTeamID());
        return v;
    }
    /**
     * Uses the same team-id-based logo address as the integral table; the drawee view loads the
     * image from it.
     */
    private void downloadLogo(SimpleDraweeView teamLogo, String teamId) {
        String url = "http://images.example/d/_zaixianyingxiao/liansai/team/logo/" + teamId + ".png";
        teamLogo.setImageURI(Uri.parse(url));
    }

    /**
     * Static, so it holds only the row's child views and no adapter state.
     */
    protected static class ViewHolder {
        public View mRootView;
        public CheckedTextView mRank;
        public TextView mName;
        public TextView mTeam;
        public TextView mScore;
        public SimpleDraweeView imgTeamLogo;

        public ViewHolder(View v) {
            mRootView = v;
            mRank = (CheckedTextView) v.findViewById(R.id.rank);
            mName = (TextView) v.findViewById(R.id.name);
            mTeam = (TextView) v.findViewById(R.id.team);
            mScore = (TextView) v.findViewById(R.id.score);
            imgTeamLogo = (SimpleDraweeView) v.findViewById(R.id.imgv_shooter_teamlogo);
        }

    }

}
