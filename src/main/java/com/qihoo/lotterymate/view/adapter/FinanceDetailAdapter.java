/*
 * Binds FinanceDetailModel entries to a single finance row layout that shows the title, the date,
 * a signed amount with the account type, and an optional unpaid-amount line. Clicks and long
 * clicks are forwarded to listeners set from outside. Each listener field is read at click time,
 * so setting or removing a listener after binding affects rows already on screen.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.FinanceDetailModel;

public class FinanceDetailAdapter extends BaseRecyclerAdapter<FinanceDetailModel> {

    public interface OnItemClickListener{
        public void onClick(String ftId);
    }

    public interface OnItemLongClickListner{
        public void onLongClick(View view,int postion,FinanceDetailModel model);
    }
    private Context mContext;
    OnItemLongClickListner mLongClick;
    OnItemClickListener mClick;

    public void setClick(OnItemClickListener click) {
        mClick=click;
    }

    public void setLongClick(OnItemLongClickListner longClick) {
        mLongClick=longClick;
    }

    /**
     * Clears only the long-click listener; rows still consume long presses but forward nothing.
     */
    public void removeOnLongClickListener(){
        mLongClick=null;
    }

    public FinanceDetailAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected int getItemLayoutRes(int viewType) {
        return R.layout.finance_list_item;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, final FinanceDetailModel item, final int position) {
        // The divider is hidden on the first row and shown on every other row, so the list does
        // not start with a separator.
        if(position==0){
            holder.setVisible(R.id.devider, View.GONE);
        }else{
            holder.setVisible(R.id.devider, View.VISIBLE);
        }
        holder.setText(R.id.finance_tittle,item.getmFinanceTittle());
        holder.setText(R.id.finance_date,item.getmFinanceDate());

        //收入或支出
        if(item.getmType()==1){
            holder.setText(R.id.finance_sumstring,"+"+item.getmFinanceSumString()+item.getmAccountType());
        }else if(item.getmType()==2){
            if(item.getmFinanceSumString().startsWith("-")){
                holder.setText(R.id.finance_sumstring,item.getmFinanceSumString()+item.getmAccountType());
            }else {
                holder.setText(R.id.finance_sumstring, "-" + item.getmFinanceSumString() + item.getmAccountType());
            }
        }
        // The unpaid line is hidden for an empty string or for zero written as "0", "0.0" or
        // "0.00". Any other string, such as "0.000" or "12.5", is shown after the 未收款 prefix.
        if(item.getmUnpayAmount().equals("") || item.getmUnpayAmount().equals("0.0")||
                item.getmUnpayAmount().equals("0.00")||item.getmUnpayAmount().equals("0")){
            holder.setVisible(R.id.finance_extrastring, View.GONE);
        }else{
            holder.setVisible(R.id.finance_extrastring, View.VISIBLE);
            holder.setText(R.id.finance_extrastring, "未收款:"+item.getmUnpayAmount());
        }

        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClick!=null){
                    mClick.onClick(item.getFtId());
                }
            }
        });
        // Returning true consumes the long press even when no listener is set, so no click follows
        // it. The position passed on is the one captured when the row was bound.
        holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(mLongClick!=null){
                    mLongClick.onLongClick(v,position,item);
                }
                return true;
            }
        });

    }


}
