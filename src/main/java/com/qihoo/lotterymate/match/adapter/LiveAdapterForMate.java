/*
 * Lists a match's live events as a timeline: a title row, one row per event, and a closing row.
 * updateList always puts a blank MatchEvent at index 0 as the title's slot before the events. A
 * list of size 1 therefore means there are no events, and its single row shows the no-data view.
 * getItemViewType maps positions to the four TYPE_ constants, and getViewTypeCount reports four.
 * The list view then only recycles a row into a position of the same type, which lets
 * getViewMidOrEnd reuse a recycled view's layout and ViewHolder without checking what kind of row
 * it is.
 */
package com.qihoo.lotterymate.match.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.match.MatchEventType;
import com.qihoo.lotterymate.match.model.matchevent.MatchEvent;
import com.qihoo.lotterymate.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 直播信息
 */
public class LiveAdapterForMate extends BaseAdapter {

    /**
     * After updateList, index 0 holds the placeholder and real events start at index 1.
     */
    private ArrayList<MatchEvent> listEvent = new ArrayList<MatchEvent>();
    private Context context;
    /**
     * Reused buffer for the minute text. It is cleared before each use.
     */
    private StringBuffer mBuffer = new StringBuffer();
    /**
     * Values must stay between 0 and getViewTypeCount() - 1, as the list view requires.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MID = 1;
    private static final int TYPE_END = 2;
    private static final int TYPE_EMPTY = 3;

    public LiveAdapterForMate(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return listEvent.size();
    }

    @Override
    public MatchEvent getItem(int position) {
        // ArrayList.get throws for a position outside the list, and no bounds check is made here.
        return listEvent.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void updateList(ArrayList<MatchEvent> list) {
        listEvent.clear();
        // The placeholder is added even for a null or empty list, so after any call getCount is at
        // least 1.
        listEvent.add(new MatchEvent());
        if (list != null && list.size() > 0) {
            listEvent.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        // Only the placeholder is present, so the no-data row is shown.
        if (listEvent.size() == 1) {
            rootView = getNoDataChildView(position, convertView, parent);
        } else {
            boolean isHeader = getItemViewType(position) == TYPE_HEADER;
            if (isHeader) {
                rootView = getViewHeader(position, convertView, parent);
            } else {
                rootView = getViewMidOrEnd(position, convertView, parent);
            }
        }
        return rootView;
    }


    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Empty before the first updateList, or only the placeholder: both show the no-data view.
        if (listEvent.size() <= 1) {
            return TYPE_EMPTY;
        }
        // Three events give a list of size 4: position 0 is the header, 1 and 2 are middle rows
        // and 3 is the end row. A single event gives size 2, with position 1 as the end row.
        if (position == 0) {
            return TYPE_HEADER;
        }
        if (position == listEvent.size() - 1)
            return TYPE_END;
        return TYPE_MID;
    }

    private int getLayoutRes(int type) {
        // item_no_data is the default, which covers TYPE_EMPTY.
        int rootResid = R.layout.item_no_data;
        switch (type) {
            case TYPE_HEADER:
                rootResid = R.layout.adapterview_matich_live_tittle;
                break;
            case TYPE_MID:
                rootResid = R.layout.adapterview_matich_live_item;
                break;
            case TYPE_END:
                rootResid = R.layout.adapterview_matich_live_end;
                break;
            default:
                break;
        }
        return rootResid;
    }

    /**
     * The title row has no per-event data, so a recycled one is returned unchanged.
     */
    public View getViewHeader(int position, View convertView, ViewGroup parent) {
        View rootView = null;
        if (convertView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout
                    .adapterview_matich_live_tittle, parent, false);
        } else {
            rootView = convertView;
        }
        return rootView;
    }

    public View getViewMidOrEnd(int position, View convertView, ViewGroup parent) {
        View rootView = null;
        ViewHolder holder = null;
        if (convertView == null) {
            // The layout follows the position's type. End and middle rows are both read through
            // the same three ids and holder.
            rootView = LayoutInflater.from(context).inflate(getLayoutRes(getItemViewType(position)), parent, false);
            holder = new ViewHolder();
            holder.tvAway = (TextView) rootView.findViewById(R.id.text_away);
            holder.tvHome = (TextView) rootView.findViewById(R.id.text_home);
            holder.tvTime = (TextView) rootView.findViewById(R.id.text_time);
            rootView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rootView = convertView;
        }
        MatchEvent event = getItem(position);
        mBuffer.delete(0, mBuffer.length());
        // The minute is followed by an apostrophe, so an occur time of 45 shows 45'.
        mBuffer.append(event.getOccurTime()).append("'");
        holder.tvTime.setText(mBuffer.toString());
        // Home events show the name and icon in tvHome and hide tvAway, and away events do the
        // reverse. Each branch sets both visibilities because the row may be recycled.
        if (event.getHomeOrAway() == MatchEvent.HOME) {
            setEventIcon(event.getEventType(), holder.tvHome, true);
            holder.tvHome.setText(event.getPlayerName());
            holder.tvHome.setVisibility(View.VISIBLE);
            holder.tvAway.setVisibility(View.GONE);

        } else if (getItem(position).getHomeOrAway() == MatchEvent.AWAY) {
            setEventIcon(event.getEventType(), holder.tvAway, false);
            holder.tvAway.setText(event.getPlayerName());
            holder.tvAway.setVisibility(View.VISIBLE);
            holder.tvHome.setVisibility(View.GONE);
        } else {
            // An event that is neither home nor away hides both names and replaces the minute with
            // the end-of-match text.
            holder.tvAway.setVisibility(View.GONE);
            holder.tvHome.setVisibility(View.GONE);
            holder.tvTime.setText("完");
        }
        return rootView;
    }


    /**
     * Text and background are set only when inflating, because a recycled no-data row already has
     * them. groupPosition is not used.
     */
    private View getNoDataChildView(int groupPosition, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = CommonUtils.getLayoutInflater().inflate(R.layout.item_no_data, parent, false);
            TextView textSubTitle = (TextView) convertView
                    .findViewById(R.id.text_no_data);
            textSubTitle.setText(CommonUtils.getResources().getString(R.string.no_data));
            convertView.setBackgroundResource(R.drawable.bg_analysis_h3);
        }
        return convertView;
    }


    /**
     * Home events get the icon at the right of the text and away events at the left. RED and
     * DOUBLE_YELLOW_TO_RED share the red icon.
     */
    private void setEventIcon(int event, TextView view, boolean isHome) {
        switch (event) {
            case MatchEventType.GOLA:// 进球
                if (isHome) {
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.gola_icon, 0);
                } else
                    view.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.gola_icon, 0, 0, 0);
                break;
            case MatchEventType.YELLOW:// 黄牌
                if (isHome) {
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.yellow_icon, 0);
                } else
                    view.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.yellow_icon, 0, 0, 0);
                break;
            case MatchEventType.RED:
            case MatchEventType.DOUBLE_YELLOW_TO_RED:// 红牌
                if (isHome) {
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.red_icon, 0);
                } else
                    view.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.red_icon, 0, 0, 0);
                break;
            case MatchEventType.OWN_GOAL:// 乌龙球
                if (isHome) {
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.own_goal_icon, 0);
                } else
                    view.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.own_goal_icon, 0, 0, 0);
                break;
            case MatchEventType.PENALTY_KICK:// 点球
                if (isHome) {
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.penalty_kick_icon, 0);
                } else
                    view.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.penalty_kick_icon, 0, 0, 0);
                break;
            // Unknown types clear all drawables, so a recycled view does not keep an earlier
            // event's icon.
            default:
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
        }
    }

    class ViewHolder {
        TextView tvHome;
        TextView tvAway;
        TextView tvTime;
    }
}
