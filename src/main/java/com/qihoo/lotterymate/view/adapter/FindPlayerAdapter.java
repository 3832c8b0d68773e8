/*
 * Binds player search results to rows that show an avatar, a name and a team line, and highlights
 * the search keyword in red when one is set. A row click goes to the listener if one is set;
 * otherwise it opens the player's main page by qid.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.UserMainActivity;
import com.qihoo.lotterymate.model.FindPlayerItemModel;

public class FindPlayerAdapter extends BaseRecyclerAdapter<FindPlayerItemModel> {


    public interface OnListItemClickListener {
        public void onItemClick(FindPlayerItemModel item);
    }

    private OnListItemClickListener mOnListItemClickListener;

    /**
     * A null value means no highlighting. When non-null, every occurrence in the name (and in the
     * team nickname for players with a team) is wrapped in a red font tag and rendered through
     * Html.fromHtml.
     */
    private String mkeyWord = null;
    ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFFFF0000);

    public void setkeyWord(String name) {
        mkeyWord = name;
    }

    public void setOnListItemClickListener(OnListItemClickListener onListItemClickListener) {
        mOnListItemClickListener = onListItemClickListener;
    }

    public FindPlayerAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutRes(int viewType) {
        return R.layout.item_find_player;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, final FindPlayerItemModel item, int position) {
        // 1: no team, no keyword; 2: no team, keyword; 3: has team
        int flag = 1;
        // The logo is set when a URL is present and cleared otherwise.
        SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.player_logo);
        // An empty URL sets a null Uri, so a recycled row does not keep the previous player's
        // avatar.
        if (!TextUtils.isEmpty(item.getmImageUrl())) {
            imageView.setImageURI(Uri.parse(item.getmImageUrl()));
        } else {
            imageView.setImageURI((Uri) null);
        }
        // A team name that is empty after trimming counts as no team; getmTeamName must not return
        // null here.
        if (item.getmTeamName().trim().equals("")) {
            holder.setText(R.id.player_team, "暂无所属球队");
            if (mkeyWord != null)
                flag = 2;

        } else {
            flag = 3;
        }
        switch (flag) {
            case 1:
                holder.setText(R.id.player_name, item.getmUserName());
                break;
            case 2:
                // String.replace marks every occurrence, so the keyword "Li" in the name "LiLi"
                // colors both parts.
                holder.setText(R.id.player_name, Html.fromHtml(item.getmUserName().replace(mkeyWord, "<font color=\"#ff0000\">" + mkeyWord + "</font>")));
                break;

            case 3:
                if (mkeyWord != null) {
                    holder.setText(R.id.player_name, Html.fromHtml(item.getmUserName().replace(mkeyWord, "<font color=\"#ff0000\">" + mkeyWord + "</font>")));
                    // Only the team nickname is highlighted. The team name and position are joined
                    // as plain text but still pass through Html.fromHtml.
                    holder.setText(R.id.player_team, Html.fromHtml(item.getmTeamName() + " " + item.getmTeamPosition() + " " + item.getmTeamNickName().replace(mkeyWord, "<font color=\"#ff0000\">" + mkeyWord + "</font>")));

                } else {
                    holder.setText(R.id.player_name, item.getmUserName());
                    holder.setText(R.id.player_team, item.getmTeamName() + " " + item.getmTeamPosition() + " " + item.getmTeamNickName());

                }
                break;

        }


        // Without a listener, the click falls back to launching UserMainActivity with the player's
        // qid.
        holder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnListItemClickListener != null) {
                    mOnListItemClickListener.onItemClick(item);
                } else {
                    UserMainActivity.launch(getContext(), item.getmQid());
                }
            }
        });
    }


}
