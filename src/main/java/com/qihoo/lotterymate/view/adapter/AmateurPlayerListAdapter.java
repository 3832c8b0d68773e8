/*
 * Lists the players of an amateur team with a checkbox per player and keeps a running count of
 * checked players for a listener. The count is rebuilt from the data whenever updateItems loads
 * items. After that it is changed by one on each checkbox click, and the listener is told the new
 * value. getCheckedPlayers then builds a "|"-separated qid string from the items whose isSignup is
 * true. View type 0 is a player row; any other type uses a blank footer layout and is not bound.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.AmateurTeamPlayerModel;
import com.qihoo.lotterymate.utils.StringUtil;

import java.util.Collection;

public class AmateurPlayerListAdapter extends BaseRecyclerAdapter<AmateurTeamPlayerModel.AmateurPlayerInfo> {
    private onCheckedNumChangeListener mListener;
    /**
     * Running count kept in step with the data by computeCheckedNum and the click handler; read it
     * through getCheckedNum, which clamps it.
     */
    private int checkedNum = 0;

    public interface onCheckedNumChangeListener {
        void onCheckedNumChanged(int checkedNum);
    }

    public AmateurPlayerListAdapter(Context context, onCheckedNumChangeListener listener) {
        super(context);

        this.mListener = listener;
    }

    @Override
    public void updateItems(Collection<AmateurTeamPlayerModel.AmateurPlayerInfo> datas) {
        // The base class loads the items first, so the recount that follows sees the new data.
        super.updateItems(datas);

        computeCheckedNum();
    }

    @Override
    protected int getItemLayoutRes(int viewType) {

        return viewType == 0 ? R.layout.item_amateur_member : R.layout.blank_footer;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, final AmateurTeamPlayerModel.AmateurPlayerInfo item, int position) {
        int itemType = getItemViewType(position);
        if (itemType == 0) {

            setHeaderImg(holder, item);

            // 姓名：队内昵称>userName
            String nickName = item.getNickInTeam();
            if (TextUtils.isEmpty(nickName)) {
                nickName = item.getUserName();
            }
            holder.setText(R.id.tv_name, nickName);

            // 号码、位置
            holder.setText(R.id.tv_number, StringUtil.getStrWithEmpty(item.getAssignedNumber()));
            holder.setText(R.id.tv_position, StringUtil.getStrWithEmpty(item.getAssignedPosition()));
            // 信息（标志）是否完整
            holder.setText(R.id.tv_info_integrity,
                    (item.getInformation() == 1) ? R.string.integrity : R.string.not_integrity);

            //  是否选中
            CheckBox check = (CheckBox) holder.getView(R.id.cbx_check);
            // The box state is set from the item on each bind, because rows are recycled and would
            // otherwise keep another player's state.
            check.setChecked(item.isSignup());
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the item's state through setFlag, 0 when it was signed up and 1
                    // otherwise, and moves the counter by one in the same direction. The CheckBox
                    // toggles its own checked state on the click.
                    if (item.isSignup()) {
                        item.setFlag(0);
                        checkedNum--;
                    } else {
                        item.setFlag(1);
                        checkedNum++;
                    }

                    if (mListener != null) {
                        mListener.onCheckedNumChanged(getCheckedNum());
                    }
                }
            });
        }
    }

    // 头像
    private void setHeaderImg(BaseRecyclerViewHolder holder, AmateurTeamPlayerModel.AmateurPlayerInfo item) {
        holder.setVisible(R.id.image_head, View.VISIBLE);

        SimpleDraweeView view = (SimpleDraweeView) holder.getView(R.id.image_head);
        view.setImageURI(Uri.parse(item.getImageUrl()));
    }

    /**
     * Counts every item whose isSignup is true; for example, 5 items with 3 signed up give 3.
     */
    private void computeCheckedNum() {
        this.checkedNum = 0;
        for (int i = 0; i < getItemCount(); i++) {
            if (getData(i).isSignup()) {
                checkedNum++;
            }
        }
    }

    public int getCheckedNum() {
        // Keeps the value within 0..getItemCount(); for example, -1 becomes 0, and 7 becomes 5
        // when there are 5 items.
        if (this.checkedNum < 0) this.checkedNum = 0;
        else if (this.checkedNum > getItemCount()) this.checkedNum = getItemCount();

        return checkedNum;
    }

    public String getCheckedPlayers() {
        StringBuffer sbIds = new StringBuffer();
        for (int i = 0; i < getItemCount(); i++) {
            if (getData(i).isSignup()) {
                sbIds.append(getData(i).getQid()).append("|");
            }
        }
        // Drops the trailing separator, so "12|34|" becomes "12|34". An empty buffer is returned
        // as "".
        if (sbIds.length() > 1) {
            return sbIds.substring(0, sbIds.length() - 1);
        } else {
            return sbIds.toString();
        }
    }
}
