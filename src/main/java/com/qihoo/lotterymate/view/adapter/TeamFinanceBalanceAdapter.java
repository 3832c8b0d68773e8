/*
 * Lists team members' balances with avatar, team nickname and amount, all in one layout. The arrow
 * is shown only on the logged-in user's own row. A tap passes the row's qid to the callback set
 * through setOnItemClick and does nothing when no callback is set.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.TeamFinanceBalanceModel;

public class TeamFinanceBalanceAdapter extends BaseRecyclerAdapter<TeamFinanceBalanceModel.BalanceList> {
    public static final int ITEM_PUBLIC_BALANCE = 1;
    public static final int ITEM_NORMAL_BALANCE = 2;

    onItemClick OnItemClick;
    public void setOnItemClick(onItemClick onItemClick){
        this.OnItemClick =onItemClick;
    }
    public TeamFinanceBalanceAdapter(Context context) {
        super(context);
    }

    protected int getItemLayoutRes(int type) {
        return R.layout.team_finance_balance_item;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, final TeamFinanceBalanceModel.BalanceList item, int position) {
        SimpleDraweeView headIcon = holder.getView(R.id.sdv_circle_head);
        TextView tvAccountName = holder.getView(R.id.tv_account_name);
        TextView tvBalance = holder.getView(R.id.tv_balance);

        // Each branch sets the arrow, since a recycled row otherwise keeps the visibility of the
        // row bound before it. A null qid always hides the arrow.
        if(item.getQid()!=null){
            if(item.getQid().equals(UserSessionManager.getLastLoginUserQid())){
                holder.setVisible(R.id.arrow,View.VISIBLE);
            }else{
                holder.setVisible(R.id.arrow,View.INVISIBLE);
            }
        }else{
            holder.setVisible(R.id.arrow,View.INVISIBLE);
        }

        // A non-empty vpId takes the fixed ic_user_virtual drawable, and the image URL is then
        // ignored.
        if (!TextUtils.isEmpty(item.getVpId())) {
            headIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_user_virtual));
        } else {
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                headIcon.setImageURI(Uri.parse(item.getImageUrl()));
            } else {
                headIcon.setImageURI((Uri) null);
            }
        }
        tvAccountName.setText(item.getNickInTeam());
        // Passing the balance through Double.valueOf shows whole numbers with a decimal, so 12
        // appears as "12.0".
        tvBalance.setText(""+Double.valueOf(item.getBalance()));
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read at tap time, so it may be set after the rows are bound.
                if(OnItemClick!=null){
                    OnItemClick.onItemClick(item.getQid());
                }
            }
        });
    }

    public interface onItemClick{
        void onItemClick(String qid);
    }
}
