/*
 * Binds ContactItem rows of the contact list into friend_item views: name, an optional
 * last-message line, avatar, time, and an indicator shown while the alert count is positive. Click
 * wiring depends on the row's view type. Type 0 rows report item clicks and long clicks as friend
 * events, and every other type reports only a stranger click. All of these go to the single
 * OnItemClickListener given to setOnItemClickListener. The listener is read at click time, so it
 * can be set or replaced after rows are bound.
 */
package com.qihoo.lotterymate.privatechat.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.privatechat.model.ContactItem;
import com.qihoo.lotterymate.view.adapter.BaseRecyclerAdapter;
import com.qihoo.lotterymate.view.adapter.BaseRecyclerViewHolder;

public class DirectMessageAdapter extends BaseRecyclerAdapter<ContactItem> {
    private boolean ingoreFirst = true;
    /**
     * May be null; every handler checks it before calling, so clicks are simply ignored until one
     * is set.
     */
    private OnItemClickListener mOnItemClickListener;

    public DirectMessageAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutRes(int viewType) {
        // All view types share one layout; they differ only in the click handlers that convert
        // attaches.
        return R.layout.friend_item;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, final ContactItem item, final int position) {
        holder.setText(R.id.name, item.getUserName());
        // A null or empty last message hides the line with GONE, so the row collapses instead of
        // keeping a blank line.
        if (TextUtils.isEmpty(item.getLastMsg())) {
            holder.setVisible(R.id.last_msg, View.GONE);
        } else {
            holder.setVisible(R.id.last_msg, View.VISIBLE);
            holder.setText(R.id.last_msg, item.getLastMsg());
        }
        SimpleDraweeView headIcon = (SimpleDraweeView) holder.getView(R.id.head_icon);
        // An empty URL clears the view's current image.
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            headIcon.setImageURI(Uri.parse(item.getImageUrl()));
        } else {
            headIcon.setImageURI((Uri) null);
        }

        holder.setText(R.id.time, item.getLastTime());
        // INVISIBLE rather than GONE keeps the indicator's space, so the row layout does not shift
        // when alert goes from 0 to a positive count.
        holder.setVisible(R.id.imgv_menu_indicator, (item.getAlert() > 0) ? View.VISIBLE :
                View.INVISIBLE);
        // A view type of 0 is treated as a friend row; any other value is a stranger row, which
        // gets no long-click handler here.
        if (getItemViewType(position) == 0) {
            holder.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onFriendItemClick(item);
                    }
                }
            });
            holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemClickListener != null) {
                        // position is the one captured when this row was bound, and it is passed
                        // as idx together with the row's root view.
                        mOnItemClickListener.onItemLongClick(item, position, holder.getItemView());
                    }
                    // Returning true consumes the long press, so the plain click handler does not
                    // also fire for the same touch.
                    return true;
                }
            });
        } else {
            // Non-zero view types only report a plain click, through onStangerItemClick.
            holder.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onStangerItemClick(item);
                    }
                }
            });
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setIngoreFirst(boolean ingoreFirst) {
        this.ingoreFirst = ingoreFirst;
    }

    /**
     * Friend rows report clicks and long clicks (with position and row view); other rows report
     * only onStangerItemClick.
     */
    public interface OnItemClickListener {
        void onFriendItemClick(ContactItem item);

        void onStangerItemClick(ContactItem item);

        void onItemLongClick(ContactItem item, int idx, View view);
    }
}
