package com.qihoo.lotterymate.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.FootballTeamHomeActivity;
import com.qihoo.lotterymate.dialog.LocationPickerDialog;
import com.qihoo.lotterymate.model.TeamInfoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows header rows and team rows in one flat list, each section being a header followed by its
 * teams.
 */
public class JoinFootballTeamAdapter extends BaseAdapter {

    private final String KEY_SEARCH = "search";
    private final String KEY_RECOMMEND = "recommend";

    private Context mContext;
    private Map<String, List<TeamInfoModel>> mDatas;
    private Map<String, HeaderItem> mHeaders;
    /**
     * Rows the list displays, indexed by position and rebuilt from mDatas and mHeaders on every
     * update.
     */
    private List<Object> mObjects;

    public JoinFootballTeamAdapter(Context context) {
        mDatas = new HashMap<String, List<TeamInfoModel>>();
        mHeaders = new HashMap<String, HeaderItem>();
        mObjects = new ArrayList<Object>();
        mContext = context;
    }

    /**
     * Puts the search section first, then recommends. A null or empty search list hides its
     * header; a stored recommend list shows its header even when empty. The caller must call
     * notifyDataSetChanged.
     */
    public void updateSearch(List<TeamInfoModel> mSearchs, HeaderItem headerItem) {
        mDatas.put(KEY_SEARCH, mSearchs);
        mHeaders.put(KEY_SEARCH, headerItem);

        mObjects.clear();
        List<TeamInfoModel> searchTeams = mDatas.get(KEY_SEARCH);
        if (searchTeams != null && searchTeams.size() > 0) {
            mObjects.add(mHeaders.get(KEY_SEARCH));
            mObjects.addAll(mDatas.get(KEY_SEARCH));
        }

        List<TeamInfoModel> recommends = mDatas.get(KEY_RECOMMEND);
        if (recommends != null) {
            mObjects.add(mHeaders.get(KEY_RECOMMEND));
            mObjects.addAll(mDatas.get(KEY_RECOMMEND));
        }
    }

    /**
     * Shows only the recommend section and drops visible search rows, though the stored search
     * list comes back on the next updateSearch. footballTeams must not be null.
     */
    public void updateRecommend(List<TeamInfoModel> footballTeams, HeaderItem headerItem) {
        mObjects.clear();
        mDatas.put(KEY_RECOMMEND, footballTeams);
        mHeaders.put(KEY_RECOMMEND, headerItem);

        mObjects.add(headerItem);
        mObjects.addAll(mDatas.get(KEY_RECOMMEND));
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the rows are rebuilt.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Any row that is not a HeaderItem is treated as a team.
        return getItem(position) instanceof HeaderItem ? ViewType.HEADER : ViewType.ITEM;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (getItemViewType(position) == ViewType.HEADER) {
            return createHeaderView(view, getItemViewType(position), position, parent);
        } else {
            return creatItemView(view, getItemViewType(position), position, parent);
        }
    }

    private View creatItemView(View convertView, int viewTag, int position, ViewGroup parent) {
        ViewHoder viewHolder = null;
        if (convertView != null) {
            viewHolder = (ViewHoder) convertView.getTag();
        }
        // A new view is inflated whenever the recycled view has no holder for this row type.
        if ((viewHolder == null) || (viewHolder.tag != viewTag)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.join_football_team_item, parent,
                    false);
            viewHolder = new ViewHoder();
            viewHolder.rootView = convertView;
            viewHolder.title = (TextView) convertView.findViewById(R.id.team_name);
            viewHolder.subTitle = (TextView) convertView.findViewById(R.id.team_info);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.team_logo);
        }
        // The final reference lets the click listener open the team bound at this moment.
        final TeamInfoModel item = (TeamInfoModel) mObjects.get(position);
        viewHolder.title.setText(item.getTeamName());
        // The subtitle is the location name plus the player count, e.g. a 12-player team ends with
        // "(12人)".
        viewHolder.subTitle.setText(LocationPickerDialog.getLocationName(item.getLocation()) + "("
                + item.getTotalPlayers() + "人)");

        ImageLoader.getInstance().displayImage(item.getTeamLogo(), viewHolder.icon);

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mContext must be an Activity. The result comes back with request code 10.
                FootballTeamHomeActivity.startActivityForResult(
                        (Activity) mContext, item.getTeamId(), 10);
            }
        });

        return convertView;
    }

    private View createHeaderView(View convertView, int viewTag, int position, ViewGroup parent) {
        ViewHoder viewHolder = null;
        if (convertView != null) {
            viewHolder = (ViewHoder) convertView.getTag();
        }
        if ((viewHolder == null) || (viewHolder.tag != viewTag)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.join_football_team_header,
                    parent, false);
            viewHolder = new ViewHoder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.header_title);
            // The tag records the row type so that a recycled header view is reused only for
            // headers.
            viewHolder.tag = viewTag;
            convertView.setTag(viewHolder);
        }
        HeaderItem item = (HeaderItem) mObjects.get(position);
        viewHolder.title.setText(item.title);
        return convertView;
    }

    public static class HeaderItem {
        String title;

        public HeaderItem(String title) {
            this.title = title;
        }
    }

    class ViewHoder {
        int tag;
        View rootView;
        ImageView icon;
        TextView title;
        TextView subTitle;
    }

    private interface ViewType {
        int HEADER = 1;
        int ITEM = 2;
    }
}
