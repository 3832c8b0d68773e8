/*
 * Binds message list entries. Rows of view type 1 use the join-request layout and all others use
 * the normal message layout. Whatever the entry's data type, convert writes the same two fields,
 * the message text and its formatted time, so the branches differ only in which case label
 * matches.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.MessageListModel;

public class RecycleTestAdapter extends BaseRecyclerAdapter<MessageListModel.BaseMessage> {

    public RecycleTestAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutRes(int viewType) {
        int layoutId = R.layout.item_normal_message;
        switch (viewType) {
            case 1:
                layoutId = R.layout.item_request_join;
                break;
            default:
                break;
        }
        return layoutId;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, MessageListModel.BaseMessage item, int position) {
        switch (item.getDataType()) {
            case 1:
                // The memo goes on its own line after the content only when it is non-empty:
                // content "A" and memo "B" give "A\nB", while an empty memo leaves just "A".
                String content = TextUtils.isEmpty(item.getMsgMemo())?item.getMsgContent():(item.getMsgContent()+"\n"+item.getMsgMemo());
                holder.setText(R.id.tv_content, content);
                holder.setText(R.id.tv_time, item.getFormatTime());
                break;
            case 2:
                String content2 = TextUtils.isEmpty(item.getMsgMemo())?item.getMsgContent():(item.getMsgContent()+"\n"+item.getMsgMemo());
                holder.setText(R.id.tv_content, content2);
                holder.setText(R.id.tv_time, item.getFormatTime());
                break;
            case 3: {
                final String content3 = TextUtils.isEmpty(item.getMsgMemo()) ? item.getMsgContent() : (item.getMsgContent() + "\n" + item.getMsgMemo());
                holder.setText(R.id.tv_content, content3);
                holder.setText(R.id.tv_time, item.getFormatTime());
                break;
            }
            case 4: {
                final String content3 = TextUtils.isEmpty(item.getMsgMemo()) ? item.getMsgContent() : (item.getMsgContent() + "\n" + item.getMsgMemo());
                holder.setText(R.id.tv_content, content3);
                holder.setText(R.id.tv_time, item.getFormatTime());
                break;
            }

            default:
                // Unlisted data types still get the same content-and-memo text and time, so no
                // message row is left blank.
                holder.setText(R.id.tv_content, TextUtils.isEmpty(item.getMsgMemo())?item.getMsgContent():(item.getMsgContent()+"\n"+item.getMsgMemo()));
                holder.setText(R.id.tv_time, item.getFormatTime());
                break;
        }
    }

    @Override
    public MessageListModel.BaseMessage getData(int position) {
        // Returns exactly what the base adapter returns for this position.
        return super.getData(position);
    }
}
