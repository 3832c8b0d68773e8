/*
 * Backs a ListView-style list of amateur leagues with an in-memory list that callers replace or
 * extend. getView inflates a row once and caches its child views in a ViewHolder stored as the
 * view's tag. Recycled rows reuse that holder and are only rebound with logo, sign-up count,
 * deadline and name. Each list change calls notifyDataSetChanged so the widget redraws.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.AmateurLeague;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class AmateurLeagueAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<AmateurLeague> mList;

    public AmateurLeagueAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AmateurLeague getItem(int position) {
        // Returns null for any position outside 0..size-1 instead of throwing.
        return position >=0 && position <= mList.size() -1 ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row: inflate one, look up its children
        // once and keep them in the tag. Otherwise the holder is read back from the tag, which
        // relies on every row coming from this branch.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView =  LayoutInflater.from(mContext).inflate(R.layout.adapterview_amateur_league,parent,false);
            holder.imgLogo = (SimpleDraweeView) convertView.findViewById(R.id.img_logo);
            holder.tvArea = (TextView) convertView.findViewById(R.id.tv_area);
            holder.tvLastTime = (TextView) convertView.findViewById(R.id.tv_last_time);
            holder.tvNumSignUp = (TextView) convertView.findViewById(R.id.tv_sign_up);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        AmateurLeague amateurLeague = getItem(position);
        holder.imgLogo.setImageURI(Uri.parse(amateurLeague.getLogo()));
        holder.tvNumSignUp.setText(CommonUtils.getResString(R.string.team_sign_up,amateurLeague.getTeamMaxNum()));
        // The deadline is formatted with the "yy.MM.dd" pattern and inserted into the
        // sign_up_last_time string.
        holder.tvLastTime.setText(CommonUtils.getResString(R.string.sign_up_last_time, DateUtils.formatStandardString(amateurLeague.getLastTime(),
                "yy.MM.dd")));
        holder.tvName.setText(amateurLeague.getsName());
        return convertView;
    }


    class ViewHolder{
        SimpleDraweeView imgLogo;
        TextView tvName;
        TextView tvArea;
        TextView tvNumSignUp;
        TextView tvLastTime;
    }

    /**
     * Replaces the contents. A null or empty list still clears the data and notifies, leaving the
     * list empty.
     */
    public void resetList(List<AmateurLeague> list){
        mList.clear();
        if (list!=null && list.size() >= 1){
            mList.addAll(list);
            notifyDataSetChanged();
        }else{
            notifyDataSetChanged();
        }
    }
    /**
     * Appends a page of items. A null or empty list leaves the data unchanged and sends no
     * notification.
     */
    public void updateList(List<AmateurLeague> list){
        if (list != null && list.size() >= 1) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }
}
