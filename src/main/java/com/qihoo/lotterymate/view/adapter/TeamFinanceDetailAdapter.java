/*
 * Binds finance detail rows of four kinds: outlay, received and unreceived entries, plus a
 * description header row. getItemLayoutRes and convert both branch on the same view-type codes
 * from getItemViewType. The three entry kinds share initItemContent, which sets the amount prefix,
 * the nickname and the avatar. Unreceived rows additionally get a confirm button when mRole has
 * manager permission, and that button reports the row's mFpId to the ConfirmReceiveListener set
 * through setmReceiveListener.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.TeamFinanceDetailModel;
import com.qihoo.lotterymate.utils.RolePermissionManager;

public class TeamFinanceDetailAdapter extends BaseRecyclerAdapter<TeamFinanceDetailModel.FinanceDetailItem> {

    /**
     * View-type codes compared with getItemViewType. Outlay and received rows share the received
     * layout, and unreceived rows have their own layout. Any other value, including the
     * description code, falls back to the description layout.
     */
    public static final int TYPE_NORMAL_OUTLAY_ITEM = 2;
    public static final int TYPE_NORMAL_RECEIVE_ITEM = 3;
    public static final int TYPE_NORMAL_UNRECEIVE_ITEM = 4;
    public static final int TYPE_DESC_UNRECEIV_ITEM = 5;

    /**
     * Role code checked through RolePermissionManager.hasManagerPermission while binding
     * unreceived rows. setRole replaces it, and the new role affects only rows bound afterwards.
     */
    private int mRole;

    /**
     * Callback fired from an unreceived row's confirm button, carrying that row's mFpId.
     */
    public interface ConfirmReceiveListener {
        void confirmReceive(String mFpId);
    }

    private ConfirmReceiveListener mReceiveListener;

    public void setmReceiveListener(ConfirmReceiveListener receiveListener) {
        this.mReceiveListener = receiveListener;
    }

    public TeamFinanceDetailAdapter(Context context, int role) {
        super(context);
        this.mRole = role;
    }

    @Override
    protected int getItemLayoutRes(int viewType) {
        // Start from the description layout so that any view type not matched below still inflates
        // a layout.
        int layoutRes = R.layout.finance_detail_list_desc_item;
        if (viewType == TYPE_NORMAL_RECEIVE_ITEM || viewType == TYPE_NORMAL_OUTLAY_ITEM) {
            layoutRes = R.layout.finance_detail_list_received_item;
        } else if (viewType == TYPE_NORMAL_UNRECEIVE_ITEM) {
            layoutRes = R.layout.finance_detail_list_unreceive_item;
        }
        return layoutRes;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, final TeamFinanceDetailModel.FinanceDetailItem item, int position) {
        // Outlay and received rows need only the shared content. Any difference between them comes
        // from the prefix chosen in initItemContent.
        if (getItemViewType(position) == TYPE_NORMAL_RECEIVE_ITEM || getItemViewType(position) == TYPE_NORMAL_OUTLAY_ITEM) {
            initItemContent(holder, item, position);
        } else if (getItemViewType(position) == TYPE_NORMAL_UNRECEIVE_ITEM) {
            initItemContent(holder, item, position);
            // The confirm button is made visible and wired only for manager roles. For other roles
            // this method does not touch it.
            if (RolePermissionManager.hasManagerPermission(mRole)) {
                holder.getView(R.id.btn_confirm_receive).setVisibility(View.VISIBLE);
                holder.getView(R.id.btn_confirm_receive).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the final item captured at bind time, so the reported id belongs to
                        // the row that was bound.
                        mReceiveListener.confirmReceive(item.getmFpId());
                    }
                });
            }
        } else if (getItemViewType(position) == TYPE_DESC_UNRECEIV_ITEM) {
            // Header rows show a fixed label, and no field of the item is read.
            holder.<TextView>getView(R.id.tv_desc).setText("未收款");
        }
    }

    private void initItemContent(BaseRecyclerViewHolder holder, TeamFinanceDetailModel.FinanceDetailItem item, int position) {
        // The prefix depends on the view type. For an amount of 50, a received row shows "+50", an
        // unreceived row shows "！50" in orange, and an outlay row shows "50".
        String amountPre = "";
        if (getItemViewType(position) == TYPE_NORMAL_RECEIVE_ITEM) {
            amountPre = "+";
        } else if (getItemViewType(position) == TYPE_NORMAL_UNRECEIVE_ITEM) {
            amountPre = "！";
            // Only unreceived rows change the amount colour here.
            holder.setTextColor(R.id.tv_amount, getContext().getResources().getColor(R.color.finance_text_orange));
        } else if (getItemViewType(position) == TYPE_NORMAL_OUTLAY_ITEM) {
            amountPre = "";
        }
        holder.setText(R.id.tv_amount, amountPre + item.getCurAmount());
        holder.setText(R.id.tv_account_name, item.getNickInTeam());

        SimpleDraweeView headIcon = holder.<SimpleDraweeView>getView(R.id.sdv_circle_head);
        // A non-empty virtual-player id takes precedence over the image URL and shows the built-in
        // virtual avatar. With neither set, the avatar is cleared.
        if (!TextUtils.isEmpty(item.getVpId())) {
            headIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_user_virtual));
        } else if (!TextUtils.isEmpty(item.getImageUrl())) {
            headIcon.setImageURI(Uri.parse(item.getImageUrl()));
        } else {
            headIcon.setImageURI((Uri) null);
        }
    }

    public void setRole(int role) {
        this.mRole = role;
    }
}
