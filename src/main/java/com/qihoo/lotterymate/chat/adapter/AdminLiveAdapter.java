/*
 * ListView adapter over a linked list of AdminLive entries. setLiveList replaces the whole
 * contents and addFirst puts one entry at the top, and both refresh the list. getView reuses
 * recycled rows through a ViewHolder stored in the view tag and binds each entry to two text
 * views.
 */
package com.qihoo.lotterymate.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.chat.model.AdminLive;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 后台直播Adapter。
 */
public class AdminLiveAdapter extends BaseAdapter {

  private final LinkedList<AdminLive> mLiveList = new LinkedList<AdminLive>();
  private final Context mContext;

  public AdminLiveAdapter(final Context c) {
    mContext = c;
  }

  /**
   * A null list simply empties the adapter.
   */
  public void setLiveList(final List<AdminLive> list) {
    mLiveList.clear();
    if (list != null) {
      mLiveList.addAll(list);
    }
    notifyDataSetChanged();
  }

  /**
   * Null entries are ignored and trigger no refresh.
   */
  public void addFirst(final AdminLive live) {
    if (live != null) {
      mLiveList.addFirst(live);
      notifyDataSetChanged();
    }
  }

  @Override
  public int getCount() {
    return mLiveList.size();
  }

  @Override
  public AdminLive getItem(int position) {
    return mLiveList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is only the position, so ids shift when addFirst inserts at the top.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final AdminLive report = getItem(position);
    View view;
    ViewHolder holder;
    // New rows are inflated without attaching to the parent. Recycled rows must carry the
    // ViewHolder set here in their tag.
    if (convertView == null) {
      view = LayoutInflater.from(mContext)
          .inflate(R.layout.item_admin_live, parent, false);
      holder = new ViewHolder(view);
      view.setTag(holder);
    } else {
      view = convertView;
      holder = (ViewHolder) view.getTag();
    }
    holder.setLive(report);
    return view;
  }

  class ViewHolder {

    TextView mStateView;
    TextView mContentView;

    AdminLive mLive;
    View mRootView;

    public ViewHolder(final View v) {
      mRootView = v;
      mContentView = (TextView) v.findViewById(R.id.live_content);
      mStateView = (TextView) v.findViewById(R.id.live_state);
    }

    public void setLive(final AdminLive live) {
      mLive = live;
      // A null entry leaves the row's previous texts in place.
      if (mLive != null) {
        updateUi();
      }
    }

    /**
     * 更新视图。
     */
    private void updateUi() {
      if (mLive != null) {
        String f1 = "%s'　%s";
        String t1 = String.format(Locale.getDefault(), f1,
            mLive.getTime(), mLive.getContent());
        mContentView.setText(t1);
        String f2 = "%s %s";
        // The second argument is empty, so the state text is the vs value followed by one trailing
        // space.
        String t2 = String.format(Locale.getDefault(), f2,
            mLive.getVs(), "");
        mStateView.setText(t2);
      }
    }
  }
}
