/*
 * Lists team members for a finance entry so the user can tick who takes part and what each one
 * pays. All rows share one view type fixed at construction: type 1 shows each member's amount
 * read-only, and any other type gives an editable amount field. Each check toggle, and each amount
 * edit on a checked row, reports a count delta and a money delta to OnItemSelChangedListener, so
 * the caller can keep running totals without rescanning the list. resetTotalList afterwards merges
 * this adapter's items into the shared list held by FinanceSelHelper.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.TeamFinanceDetailModel;
import com.qihoo.lotterymate.utils.FinanceConstant;
import com.qihoo.lotterymate.utils.NumberFormatUtil;
import com.qihoo.lotterymate.view.helper.FinanceSelHelper;
import com.qihoo.lotterymate.view.widget.CustomEditText;

public class FinanceSelMemberAdapter extends BaseRecyclerAdapter<TeamFinanceDetailModel.FinanceDetailItem> {

    /**
     * Receives (sign, money) deltas: sign is +1 or -1 on a check toggle and 0 on an amount edit.
     */
    private OnItemSelChangedListener mListener;
    /**
     * The status value passed to item.isChecked, and the value written when a row is checked.
     */
    private int mStatus;
    private int mType;

    public FinanceSelMemberAdapter(Context context, int type, int status) {
        super(context);
        mType = type;
        mStatus = status;
    }

    public void setOnItemSelChangedListener(OnItemSelChangedListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return mType;
    }

    @Override
    protected int getItemLayoutRes(int viewType) {
        int res;
        switch (viewType) {
            case 1:
                res = R.layout.item_finance_sel_member_average;
                break;

            default:
                res = R.layout.item_finance_sel_member_all;
                break;
        }
        return res;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, final TeamFinanceDetailModel.FinanceDetailItem item, int position) {
        covertBaseView(holder, item, position);
        switch (getItemViewType(position)) {
            case 1:
                holder.setText(R.id.tv_deal_money, NumberFormatUtil.formatMoney1(getDoubleValue(item.getCurAmount())));
                break;
            default:
                CustomEditText edt = (CustomEditText) holder.getView(R.id.edt_deal_money);
                // Applies lengthfilter, which limits the amount to six characters and one decimal
                // digit.
                edt.setFilters(new InputFilter[]{lengthfilter});
                // A recycled EditText still carries the watcher of its previous item under this
                // tag. Removing it first stops edits from changing the old item and stops watchers
                // from piling up.
                if (edt.getTag(R.id.edt_deal_money) instanceof TextWatcher) {
                    edt.removeTextChangedListener((TextWatcher) edt.getTag(R.id.edt_deal_money));
                }
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Text that does not parse, such as an empty field, counts as 0.
                        double money = 0d;
                        try {
                            money = Double.parseDouble(s.toString());
                        } catch (Exception e) {
                        }
                        // Reports only the change. With a stored amount of 20 and new text "35",
                        // the listener gets (0, 15.0). The stored amount is replaced afterwards so
                        // the difference uses the old value. Unchecked rows store the value
                        // without notifying.
                        if (mListener != null && item.isChecked(mStatus)) {
                            mListener.onItemChanged(0, money - getDoubleValue(item.getCurAmount()));
                        }
                        item.setCurAmount(Double.toString(money));
                    }
                };
                edt.addTextChangedListener(watcher);
                // The watcher is attached before setText, so this initial text also runs
                // afterTextChanged. That call stores the parsed value and, for a checked row,
                // reports its difference from the old amount.
                edt.setTag(R.id.edt_deal_money, watcher);
                edt.setText(NumberFormatUtil.formatMoney1(getDoubleValue(item.getCurAmount())));
                holder.getView(R.id.edt_deal_money).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Focusing a field whose amount is zero clears it. The clear runs the
                        // watcher, which stores 0 again.
                        if (hasFocus && getDoubleValue(item.getCurAmount()) == 0) {
                            ((CustomEditText) v).setText("");
                        }
                    }
                });
                break;
        }
    }

    /**
     * Binds the parts both layouts share: the avatar (a placeholder when the URL is empty), the
     * nickname, the balance, the check icon, and the check toggle on whole-row clicks.
     */
    private void covertBaseView(final BaseRecyclerViewHolder holder, final TeamFinanceDetailModel.FinanceDetailItem item, int position) {
        SimpleDraweeView headImg = (SimpleDraweeView) holder.getView(R.id.img_avatar);
        if (TextUtils.isEmpty(item.getImageUrl())) {
            headImg.setImageResource(R.drawable.ic_user_virtual);
        } else {
            headImg.setImageURI(Uri.parse(item.getImageUrl()));
        }
        holder.setText(R.id.tv_name, item.getNickInTeam());
        holder.setText(R.id.tv_cur_money, NumberFormatUtil.formatMoney1(getDoubleValue(item.getBalance())));
        holder.setImageViewSrc(R.id.img_checkstatus,
                item.isChecked(mStatus) ? R.drawable.member_checked : R.drawable.member_uncheck);
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking sets the status to 0; checking sets it to mStatus.
                item.setStatus(item.isChecked(mStatus) ? 0 : mStatus);
                holder.setImageViewSrc(R.id.img_checkstatus,
                        item.isChecked(mStatus) ? R.drawable.member_checked : R.drawable.member_uncheck);
                if (mListener != null) {
                    // Checking a member whose amount is 30 reports (1, 30.0); unchecking the same
                    // member reports (-1, -30.0).
                    int sign = item.isChecked(mStatus) ? 1 : -1;
                    mListener.onItemChanged(sign, sign * getDoubleValue(item.getCurAmount()));
                }
            }
        });
    }

    /**
     * Merges this adapter's items into FinanceSelHelper's shared list. An item found by indexOf
     * has its status and amount copied over. A new public-account item is inserted at the front.
     * Any other new item is added only when checked, unless an entry with an equal nickname and
     * qid already exists, in which case that entry is updated instead. An unchecked new item is
     * skipped.
     */
    public void resetTotalList() {
        for (TeamFinanceDetailModel.FinanceDetailItem info : getAllData()) {
            int index = FinanceSelHelper.indexOf(info);
            if (index >= 0) {
                FinanceSelHelper.get(index).setStatus(info.getStatus());
                FinanceSelHelper.get(index).setCurAmount(info.getCurAmount());
            } else {
                if (FinanceConstant.isPubAccount(info.getQid())) {
                    FinanceSelHelper.add(0, info);
                } else if (info.isChecked(mStatus)) {
                    boolean flag = false;
                    for (TeamFinanceDetailModel.FinanceDetailItem tmp : FinanceSelHelper.getTotalList()) {
                        if (tmp.getNickInTeam().equals(info.getNickInTeam()) &&
                                compareQid(tmp.getQid(), info.getQid())) {
                            tmp.setStatus(info.getStatus());
                            tmp.setCurAmount(info.getCurAmount());
                            flag = true;
                            break;
                        }
                    }
                    if (!flag) {
                        FinanceSelHelper.add(info);
                    }
                }
            }
        }
    }

    /**
     * Returns true when both qids are null, or when both are non-null and equal; one null and one
     * non-null gives false.
     */
    private boolean compareQid(String qid1, String qid2) {
        return qid1 != null && qid2 != null ? qid1.equals(qid2) :
                qid1 == null && qid2 == null;
    }

    /**
     * A null or unparsable string gives 0, so a blank amount counts as zero in every total.
     */
    private double getDoubleValue(String value) {
        double v = 0;
        try {
            v = Double.parseDouble(value);
        } catch (Exception e) {

        }
        return v;
    }


    public interface OnItemSelChangedListener {
        void onItemChanged(int sign, double money);
    }

    /**
     * Keeps the amount to at most six characters and at most one digit after the decimal point.
     * Returning source unchanged accepts the input as typed; returning "" drops it.
     */
    InputFilter lengthfilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // Drops any input when the text left after removing the replaced range already has six
            // characters, so "123456" takes nothing more.
            if (dest.toString().length() - (dend - dstart) >= 6) {
                source = "";
            } else if (dest.toString().length() == 5) {
                if (source.toString().equals(".") || (dest.toString().contains(".")
                        && dest.length() - dest.toString().indexOf('.') > 1
                        && dstart > dest.toString().indexOf('.'))) {
                    source = "";
                }
            } else {
                // When a point is present with a digit after it, input placed after the point is
                // dropped. "12.5" cannot become "12.55", but digits can still be inserted before
                // the point.
                String des = dest.toString();
                if (des.contains(".")) {
                    int pointIndex = des.indexOf('.');
                    if (des.length() - pointIndex > 1) {
                        if (dstart > pointIndex) {
                            source = "";
                        }
                    }
                }
            }

            return source;
        }
    };
}
