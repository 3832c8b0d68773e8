/*
 * Holds one conversation's message records for a RecyclerView and binds each one into a "me" or an
 * "others" bubble layout. Older pages enter through addFirst, which inserts them at the front. New
 * messages go through addLast and addItemL0: when an incoming own message carries the same vt as
 * an earlier real-time one, that earlier record takes the new id and send state and no row is
 * added. Otherwise addItem formats the display time and decides whether a time divider shows.
 * Binding marks unread records read and reports them to the callback, which is the host context
 * only when it implements PrivateChatRecordCallBack. A bubble popup offers copy, plus resend for
 * own failed messages, and onConnectionLost turns pending real-time sends into failures.
 */
package com.qihoo.lotterymate.privatechat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.UserMainActivity;
import com.qihoo.lotterymate.chat.ChatConfig;
import com.qihoo.lotterymate.dialog.BlackBubblePopWindow;
import com.qihoo.lotterymate.match.GameLiveHelper;
import com.qihoo.lotterymate.privatechat.api.PrivateChatRecordCallBack;
import com.qihoo.lotterymate.privatechat.model.PrivateChatRecord;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.view.adapter.BaseRecyclerAdapter;
import com.qihoo.lotterymate.view.adapter.BaseRecyclerViewHolder;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class PrivateChatRecordAdapter extends BaseRecyclerAdapter<PrivateChatRecord> {
    /**
     * Only the most recent bubble is referenced; each showNormalMemberWindow replaces it, and
     * addItemL0 closes it when a record arrives.
     */
    private BlackBubblePopWindow popWindow = null;//保存气泡实例
    private PrivateChatRecordCallBack mPrivateChatRecordCallBack;
    private Context mContext;
    /**
     * Menu order matters: index 0 is copy and index 1 is resend, matching the switch in
     * showNormalMemberWindow.
     */
    private static final String[] POP_COPY_RESEND = { "复制", "重发" };
    private static final String[] POP_COPY = { "复制" };
    /**
     * showAlarm is true when content contains any one of these single characters.
     */
    private static final String[] ALARM_KEY_WORD = { "密", "码", "号" };
    /**
     * Year and day-of-year are taken once in the constructor from GameLiveHelper's time. They are
     * passed to ChatConfig.time4View for every added record and are not refreshed while the
     * adapter lives.
     */
    private Calendar currentTime;
    private int yearCurrent;
    private int dayCurrent;
    /**
     * 默认120秒不显示
     */
    public static final long TIME_DELTA = 120;

    public PrivateChatRecordAdapter(Context context) {
        super(context);
        mContext = context;
        // The callback exists only if the context implements it; without one, reads go unreported,
        // records are not marked read on bind, and resend does nothing.
        if (context instanceof PrivateChatRecordCallBack) {
            mPrivateChatRecordCallBack = (PrivateChatRecordCallBack) context;
        }
        // 格式化当前年和天
        currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(GameLiveHelper.getCurrentTime());
        yearCurrent = currentTime.get(Calendar.YEAR);
        dayCurrent = currentTime.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Each record is inserted at index 0 in turn, so the batch ends up reversed at the front: [a,
     * b, c] becomes c, b, a ahead of the existing data. Unlike addItem, these records get no
     * strTime or viewTime here. Returns the number inserted, or 0 for null; an empty list still
     * triggers a notify.
     */
    public synchronized int addFirst(List<PrivateChatRecord> list) {
        if (list != null) {
            for (PrivateChatRecord o : list) {
                getAllData().add(0, o);
            }

            notifyParentDataSetChanged();

            return list.size();
        } else {
            return 0;
        }
    }

    /**
     * Null or empty input changes nothing and skips the notify. Each record goes through addItemL0
     * so vt matching applies, followed by a single notify for the whole batch.
     */
    public synchronized void addLast(List<PrivateChatRecord> list) {
        if (list != null && !list.isEmpty()) {

            for (PrivateChatRecord o : list) {
                addItemL0(o);
            }

            notifyParentDataSetChanged();
        }
    }

    /**
     * Does not notify by itself; callers such as addLast must call notifyParentDataSetChanged
     * afterwards.
     */
    public synchronized void addItemL0(PrivateChatRecord o) {
        if (o != null) {
            if (o.getDataType() == PrivateChatRecord.TYPE_ME) {

                PrivateChatRecord originalVtItem = null;

                Iterator<PrivateChatRecord> iterator = getAllData().iterator();
                // A null vt never matches, so such a record is always appended.
                String originalVt = o.getVt();

                while (iterator.hasNext()) {
                    PrivateChatRecord existedItem = iterator.next();
                    // 遍历找到和现有数据比较时间戳相同的数据,做替换操作
                    if (existedItem.getDataType() == PrivateChatRecord.TYPE_ME) {

                        // 不是实时的--都不能token时间戳
                        if (!existedItem.isRealTime()) {
                            // Non-real-time type-1 records are skipped, since they cannot match
                            // a sent message's vt.
                            continue;
                        } else {
                            // The first real-time own record with an equal vt wins, and the search
                            // stops there.
                            if (originalVt != null && originalVt.equals(existedItem.getVt())) {
                                originalVtItem = existedItem;
                                break;
                            }
                        }
                    }
                }

                // On a match, the existing row keeps its position, content and time; only msgId
                // and send state are copied, and the new record object is dropped.
                if (originalVtItem != null) {
                    originalVtItem.setMsgId(o.getMsgId());
                    originalVtItem.setSendState(o.getSendState());
                } else {
                    // 没有相等的时间戳,追加发送的数据
                    addItem(o);
                }

            } else {
                addItem(o);
            }

            // A bubble that is still showing is closed whenever a non-null record arrives through
            // this path, even when the record only updated an existing row.
            if (popWindow != null && popWindow.isShowing()) {
                popWindow.dismiss();
            }

        }
    }

    @Override
    public synchronized void addItem(PrivateChatRecord o) {
        if (o != null) {
            // The display string is computed against the year and day stored at construction.
            o.setStrTime(ChatConfig.time4View(yearCurrent, dayCurrent, o.getCreateTime()));
            // The first record in an empty list always shows its time.
            if (getAllData().isEmpty()) {
                o.setViewTime(true);
                getAllData().add(o);
            } else {
                // Compares with the current last record. For example, a last record at 10:00:00
                // and a new one at 10:02:01 give 121 s, which is over 120, so the time shows; at
                // 10:02:00 the gap is exactly 120 and the time is hidden.
                PrivateChatRecord oLast = getData(getItemCount() - 1);
                o.setViewTime(isTimeDivider(oLast.getCreateTime().getTimeInMillis(),
                        o.getCreateTime().getTimeInMillis()));
                // Neither branch notifies the RecyclerView; callers are responsible for that.
                getAllData().add(o);
            }
        }
    }

    @Override
    protected int getItemLayoutRes(int viewType) {
        // Unrecognised view types get 0 as the layout id, and convert returns early for them.
        if (viewType == PrivateChatRecord.TYPE_ME) {
            return R.layout.adapterview_private_chat_me;
        } else if (viewType == PrivateChatRecord.TYPE_OTHERS) {
            return R.layout.adapterview_private_chat_others;
        } else {
            return 0;
        }
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, final PrivateChatRecord item,
            final int position) {
        // Rows of any other view type are left unbound.
        if (getItemViewType(position) != PrivateChatRecord.TYPE_ME
                && getItemViewType(position) != PrivateChatRecord.TYPE_OTHERS) {
            return;
        }

        // Binding is what marks a message read: the record is flagged and the callback gets its
        // position. An unread row therefore reports once, on its first bind while a callback is
        // set.
        if (item != null && item.isUnread() && mPrivateChatRecordCallBack != null) {
            getData(position).read();
            mPrivateChatRecordCallBack.onRead(position, getData(position));
        }
        SimpleDraweeView imgAvatar = (SimpleDraweeView) holder.getView(R.id.img_avatar);
        imgAvatar.setImageURI(Uri.parse(item.getImageUrl()));
        // 添加点击用户头像进入个人详细信息界面
        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转个人信息主页
                UserMainActivity.launch(mContext, item.getQid());
            }
        });
        holder.setText(R.id.tv_content, item.getContent());
        // Long click and plain click on the text both open the same bubble menu.
        holder.getView(R.id.tv_content).setOnLongClickListener(
                getOnLongClickListener(position, item));
        holder.getView(R.id.tv_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNormalMemberWindow(v, position, item);
            }
        });

        //设置重发和发送中状态
        if (item.getSendState() == PrivateChatRecord.SendState.FAILURE) {
            // A failed send shows the error mark and hides the spinner. Otherwise the error mark
            // is GONE and the spinner follows isSending.
            holder.setVisible(R.id.chat_error, View.VISIBLE);
            holder.setVisible(R.id.img_sending, View.INVISIBLE);
        } else {
            holder.setVisible(R.id.chat_error, View.GONE);
            if (item.isSending()) {
                holder.setVisible(R.id.img_sending, View.VISIBLE);
            } else {
                holder.setVisible(R.id.img_sending, View.INVISIBLE);
            }
        }

        // 设置时间分割信息
        if (item.isViewTime()) {
            // viewTime and strTime are the values addItem set; records added through addFirst keep
            // whatever values they arrived with.
            holder.setText(R.id.tv_time, item.getStrTime());
            holder.setVisible(R.id.tv_time, View.VISIBLE);
        } else {
            holder.setVisible(R.id.tv_time, View.GONE);
        }

        //设置是否显示警告文字
        if (getItemViewType(position) == PrivateChatRecord.TYPE_OTHERS &&
                showAlarm(item.getContent())) {
            // Only incoming messages can show the keyword warning.
            holder.setVisible(R.id.tv_alarm, View.VISIBLE);
        } else {
            holder.setVisible(R.id.tv_alarm, View.GONE);
        }
    }

    /**
     * content must be non-null; a single matching character anywhere is enough.
     */
    private boolean showAlarm(String content) {
        return content.indexOf(ALARM_KEY_WORD[0]) > -1 ||
                content.indexOf(ALARM_KEY_WORD[1]) > -1 ||
                content.indexOf(ALARM_KEY_WORD[2]) > -1;
    }

    private View.OnLongClickListener getOnLongClickListener(
            final int position, final PrivateChatRecord item) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showNormalMemberWindow(v, position, item);
                // Consumes the long press, so the text's click listener does not open a second
                // bubble.
                return true;
            }
        };
    }

    /**
     * Marks every record read without notifying the callback or the RecyclerView.
     */
    public synchronized void readAll() {
        for (int i = 0; i < getItemCount(); i++) {
            getData(i).read();
        }
    }

    /**
     * Counts only records that are both real-time and unread; unread history records are ignored.
     */
    public synchronized int getUnreadRealTimeMessageCount() {

        int size = 0;

        for (int i = 0; i < getItemCount(); i++) {
            PrivateChatRecord item = getData(i);
            if (item.isRealTime() && item.isUnread()) {
                size++;
            }
        }

        return size;
    }

    /**
     * 判断两个时间间隔是否需要显示时间
     *
     * @param l 历史时间
     * @param r 最新时间
     * @ return boolean
     */
    private boolean isTimeDivider(long l, long r) {
        // Integer division truncates and abs makes the order irrelevant: a gap of 120999 ms
        // becomes 120, which is not greater than 120, so no divider shows.
        return (Math.abs(l - r) / 1000) > TIME_DELTA;
    }

    /**
     * 复制文字到剪切板
     *
     * @param text 文字内容
     */
    private void copyToClipboard(String text) {
        // Uses the application context; setText replaces whatever text is already on the
        // clipboard.
        ClipboardManager clip = (ClipboardManager) CommonUtils.getAppInstance()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(text);
        AppToastUtil.showToast("已复制");
    }

    /**
     * 弹出气泡
     *
     * @param v history item view
     * @param position recycler position
     * @param item msg item
     */
    private void showNormalMemberWindow(View v, final int position,
            final PrivateChatRecord item) {

        // A fresh popup is built on every call and overwrites the field, so only the latest one
        // can be closed from addItemL0.
        popWindow = new BlackBubblePopWindow(mContext);
        // Resend is offered only for the user's own messages whose send state is FAILURE.
        boolean isResend = item.getDataType() == PrivateChatRecord.TYPE_ME &&
                item.getSendState() == PrivateChatRecord.SendState.FAILURE;
        String[] popCopyResend = isResend ? POP_COPY_RESEND : POP_COPY;
        // 若非发送消息没有重发功能
        popWindow.setMenuItem(popCopyResend, new BlackBubblePopWindow.onSelectListener() {
            @Override
            public void onClick(int pos) {
                popWindow.dismiss();
                // pos indexes the menu array; case 1 is reachable only when POP_COPY_RESEND was
                // shown.
                switch (pos) {
                    case 0: {
                        copyToClipboard(item.getContent());
                        break;
                    }
                    case 1: {
                        if (mPrivateChatRecordCallBack != null) {
                            // position is the one captured when the row was bound.
                            mPrivateChatRecordCallBack.reSend(
                                    position, item);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        popWindow.showAttachAnchor(v);
    }

    /**
     * 连接断开,实时发送项都设置为失败.
     */
    @SuppressLint("NewApi")
    public synchronized void onConnectionLost() {
        // The flag lets the method skip the notify when nothing changed.
        boolean changed = false;

        Iterator<PrivateChatRecord> iterator = getAllData().iterator();

        while (iterator.hasNext()) {
            PrivateChatRecord item = iterator.next();
            // Only the user's own real-time records still in SENDING become FAILURE; convert then
            // shows their error mark. Sent and history records are untouched.
            if (item.getDataType() == PrivateChatRecord.TYPE_ME && item.isRealTime()) {
                if (item.getSendState() == PrivateChatRecord.SendState.SENDING) {
                    item.setSendState(PrivateChatRecord.SendState.FAILURE);
                    changed = true;
                }
            }
        }

        if (changed) {
            notifyParentDataSetChanged();
        }
    }
}
