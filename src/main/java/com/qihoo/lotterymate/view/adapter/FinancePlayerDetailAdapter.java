/*
 * Binds a player's FinancePlayerItemModel entries into the same finance row layout used for team
 * entries. Each row shows the title, the date, and an amount whose sign, color and extra note
 * depend on type and status. A row click passes the item's ft id to the listener given to
 * setClick, which is read at click time.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.FinanceDetailModel;
import com.qihoo.lotterymate.model.FinancePlayerItemModel;

public class FinancePlayerDetailAdapter extends BaseRecyclerAdapter<FinancePlayerItemModel> {

    public interface OnItemClickListener{
        public void onClick(String ftId);
    }

    public interface OnItemLongClickListner{
        public void onLongClick(View view, int postion, FinanceDetailModel model);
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

    public void removeOnLongClickListener(){
        mLongClick=null;
    }

    public FinancePlayerDetailAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected int getItemLayoutRes(int viewType) {
        return R.layout.finance_list_item;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, final FinancePlayerItemModel item, final int position) {
        // The first row hides its divider; every other row shows it.
        if(position==0){
            holder.setVisible(R.id.devider, View.GONE);
        }else{
            holder.setVisible(R.id.devider, View.VISIBLE);
        }
        holder.setText(R.id.finance_tittle,item.getmTittle());
        holder.setText(R.id.finance_date,item.getmDate());
        // The text color is reset to black before each bind because rows are recycled. Only the
        // unpaid case below turns it red, so without this reset a reused row would stay red.
        holder.setTextColor(R.id.finance_sumstring, 0xFF000000);
        //收入或支出
        if(item.getmType()==1){
            if(item.getmStatus()==1){
                holder.setText(R.id.finance_sumstring,"+"+item.getmAmount());
                holder.setVisible(R.id.finance_extrastring,View.GONE);
            }else if(item.getmStatus()==2){
                holder.setTextColor(R.id.finance_sumstring,0xFFE23F12);
                holder.setText(R.id.finance_sumstring,"! +"+item.getmAmount());
                holder.setText(R.id.finance_extrastring,"未付款");
                holder.setVisible(R.id.finance_extrastring,View.VISIBLE);
            }
        }else if(item.getmType()==2){
            holder.setText(R.id.finance_sumstring,item.getmAmount());
            holder.setVisible(R.id.finance_extrastring,View.GONE);

        }

        // Uses the click listener current at click time; with none set, the click does nothing.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClick!=null){
                    mClick.onClick(item.getmFtId());
                }
            }
        });


    }


}
