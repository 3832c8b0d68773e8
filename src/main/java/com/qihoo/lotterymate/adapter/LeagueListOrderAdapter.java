/*
 * Builds the rows of a draggable list of LeagueProperty items. Each row is inflated fresh, shows
 * the league's short name and loads a logo from an image URL built from the league ID. Every row
 * uses the same drag-handle view ID. hideView blanks a row's contents while keeping its space.
 */
package com.qihoo.lotterymate.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.LeagueProperty;

public class LeagueListOrderAdapter extends BaseDragListAdapter<LeagueProperty> {

    public LeagueListOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public int getChildDragViewID(int position) {
        // The position argument is ignored; each row's handle has this same ID.
        return R.id.league_item_iv_dragIcon;
    }

    @Override
    public void hideView(View childItemView) {

        // Only direct children are changed. They become INVISIBLE rather than GONE, so the row
        // keeps its size while hidden.
        if (childItemView != null && childItemView instanceof ViewGroup) {
            int count = ((ViewGroup) childItemView).getChildCount();
            for (int i = 0; i < count; i++) {
                ((ViewGroup) childItemView).getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(LeagueProperty dataItem) {
        // Inflated with no parent and no view reuse, so each call builds a new row.
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_league_cell, null);
        SimpleDraweeView imgLogo = (SimpleDraweeView) convertView.findViewById(R.id.league_item_iv_logo);
        TextView tvName = (TextView) convertView.findViewById(R.id.league_item_tv_name);
        tvName.setText(dataItem.getLeagueSimpleName());
        // The numeric league ID becomes text by concatenation with an empty string.
        downloadLogo(imgLogo, dataItem.getLeagueID() + "");
        return convertView;
    }

    private void downloadLogo(ImageView leagueLogo, String leagueID) {
        // The URL is a fixed path followed by the league ID and ".png"; the SimpleDraweeView loads
        // the image from that URI.
        String url = "http://p10.images.example/d/_zaixianyingxiao/liveapp/leaguelogo/" + leagueID + ".png";
        leagueLogo.setImageURI(Uri.parse(url));
    }

    @Override
    public int getCount() {
        return super.getCount();
    }
}
