package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.MemberItemModel;

import java.util.ArrayList;

/**
 * 成员多选列表：点击一行切换选中，全选/反选
 */
public abstract class BaseMemberCheckAdapter extends BaseRecyclerAdapter<MemberItemModel> {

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
        return R.layout.adapterview_member_check;
    }

    @Override
    public void convert(final BaseRecyclerViewHolder holder, final MemberItemModel item, int position) {
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            SimpleDraweeView avatar = holder.getView(R.id.img_avatar);
            avatar.setImageURI(Uri.parse(item.getImageUrl()));
        }
        holder.setText(R.id.tv_name, TextUtils.isEmpty(item.getNickInTeam()) ? item.getUserName() : item.getNickInTeam());
        holder.setText(R.id.tv_number, TextUtils.isEmpty(item.getAssignedNumber()) ? "无" : item.getAssignedNumber() + "号");
        holder.setText(R.id.tv_part, item.getAssignedPosition());
        holder.setImageViewSrc(R.id.img_check, item.isChecked() ? R.drawable.member_checked : R.drawable.member_uncheck);
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setChecked(!item.isChecked());
                holder.setImageViewSrc(R.id.img_check, item.isChecked() ? R.drawable.member_checked : R.drawable.member_uncheck);
                notifyCheckChanged();
            }
        });
    }

    /**
     * 有成员被选中时可以反选，否则只能全选
     */
    public boolean canShowReverseSelection() {
        return getCheckList().size() > 0;
    }

    /**
     * 反选；一个都没选时全选
     */
    public void doReverseSelection() {
        boolean reverse = canShowReverseSelection();
        for (MemberItemModel item : getAllData()) {
            item.setChecked(reverse ? !item.isChecked() : true);
        }
        notifyDataSetChanged();
        notifyCheckChanged();
    }

    public ArrayList<MemberItemModel> getCheckList() {
        ArrayList<MemberItemModel> list = new ArrayList<MemberItemModel>();
        for (MemberItemModel item : getAllData()) {
            if (item.isChecked()) {
                list.add(item);
            }
        }
        return list;
    }

    private void notifyCheckChanged() {
        if (context instanceof MemberCheckAdapterListener) {
            ((MemberCheckAdapterListener) context).OnReverseSelectionStateChange(canShowReverseSelection());
        }
    }
}
