/*
 * Multi-select member list for a RecyclerView: each row shows avatar, name and a check box bound
 * from the item's checked flag, and tapping a row flips that flag. The selection lives on the
 * MemberItemModel objects themselves, so getCheckList, canShowReverseSelection and
 * doReverseSelection all read or change the same flags. Every change redraws all rows and is
 * reported to the hosting context when it implements MemberCheckAdapterListener.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.MemberItemModel;

import java.util.ArrayList;

/**
 * 成员多选列表：点击一行切换选中
 */
public abstract class BaseMemberCheckAdapter extends BaseRecyclerAdapter<MemberItemModel> {

    /**
     * Implemented by the context passed in; told after each change whether any member is checked.
     */
    public interface MemberCheckAdapterListener {
        void OnReverseSelectionStateChange(boolean canShowReverseSelection);
    }

    protected Context context;
    protected String teamId;

    public BaseMemberCheckAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getItemLayoutRes(int viewType) {
        return R.layout.item_member_check;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, final MemberItemModel item, int position) {
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            holder.<SimpleDraweeView>getView(R.id.img_avatar).setImageURI(Uri.parse(item.getImageUrl()));
        } else {
            // Cleared because the row view is recycled and would otherwise keep the previous
            // member's avatar.
            holder.<SimpleDraweeView>getView(R.id.img_avatar).setImageURI((Uri) null);
        }
        // Team nickname first, account name when the nickname is null or empty.
        holder.setText(R.id.tv_name, TextUtils.isEmpty(item.getNickInTeam()) ? item.getUserName() : item.getNickInTeam());
        holder.<CheckBox>getView(R.id.check).setChecked(item.isChecked());
        holder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the model flag and redraws every row, so the check box follows the model
                // rather than its own click state.
                item.setChecked(!item.isChecked());
                notifyDataSetChanged();
                notifyReverseSelectionState();
            }
        });
    }

    /**
     * 已选中的成员
     */
    public ArrayList<MemberItemModel> getCheckList() {
        ArrayList<MemberItemModel> checkList = new ArrayList<MemberItemModel>();
        for (MemberItemModel item : getAllData()) {
            if (item.isChecked()) {
                checkList.add(item);
            }
        }
        return checkList;
    }

    /**
     * 有选中的成员时可以反选，否则为全选
     */
    public boolean canShowReverseSelection() {
        return getCheckList().size() > 0;
    }

    /**
     * 反选（没有选中的成员时即全选）
     */
    public void doReverseSelection() {
        // Flips each flag: with A checked and B, C not, the result is B and C checked; with none
        // checked, every member ends up checked.
        for (MemberItemModel item : getAllData()) {
            item.setChecked(!item.isChecked());
        }
        notifyDataSetChanged();
        notifyReverseSelectionState();
    }

    private void notifyReverseSelectionState() {
        // Nothing is reported when the context does not implement the listener.
        if (context instanceof MemberCheckAdapterListener) {
            ((MemberCheckAdapterListener) context).OnReverseSelectionStateChange(canShowReverseSelection());
        }
    }
}
