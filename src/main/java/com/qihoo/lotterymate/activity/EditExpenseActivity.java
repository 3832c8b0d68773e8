/*
 * Edits an expense (outcome) record: creating one fills a fresh outcome model, and editing shows
 * the loaded model's time, total, memo and account type. Slot 0 of FinanceSelHelper always holds a
 * public-account entry built from the model's public amount, and the account checks and commit
 * logic read that slot back. Choosing an account first validates the typed total, then opens the
 * payer-selection screen; its result sets payNum and an account type derived from slot 0. On
 * commit, setCommitInfo splits the total between the public account and members according to that
 * account type.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.TeamFinanceDetailModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.DateUtils;
import com.qihoo.lotterymate.utils.FinanceConstant;
import com.qihoo.lotterymate.utils.NumberFormatUtil;
import com.qihoo.lotterymate.view.helper.FinanceSelHelper;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

/**
 * 新建支出的界面
 */
public class EditExpenseActivity extends AbsFinanceEditActivity {
    /**
     * Request code that launchForResult starts this screen with, so the caller can recognise its
     * result.
     */
    public static final int REQUEST_FINANCE_OUTCOME = 10020;
    private TextView mTvSelAccount;
    public static final int REQUEST_FINANCE_SEL_PAY_MEMBER = 10022;//跳转带付款人选择界面的 request id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_expense);
        initData();
        initView();

        // A non-empty mItemId selects the edit title; otherwise the create title is shown.
        if (!TextUtils.isEmpty(mItemId)) {
            initCustomeHeader(R.drawable.navigation_back,  getString(R.string.finance_expense_edit), null);
        } else {
            initCustomeHeader(R.drawable.navigation_back, getString(R.string.finance_expense_create), null);
        }
    }

    @Override
    protected void createInfoModel() {
        // New records start as outcome type with today's date, and a public-account entry goes
        // into slot 0. getPubAccountInfo already adds one to payNum when the public amount is
        // nonzero, and the line after it adds one more.
        mModel = new TeamFinanceDetailModel.FinanceDetail();
        mModel.setmType(FinanceConstant.FINANCE_TYPE_OUTCOME);// 收支类型
        mModel.setmGenTime(DateUtils.getCurDateStr());// 创建费用的时间

        //添加公款
        TeamFinanceDetailModel.FinanceDetailItem info = getPubAccountInfo();
        mModel.setPayNum(mModel.getPayNum() + 1);
        FinanceSelHelper.add(0, info);
    }

    @Override
    protected void initView() {
        super.initView();

        mLayoutType.setVisibility(View.GONE);//支出界面没有标签

        mTvMoneyTitle.setText(R.string.all_money_title);
        mEdtMoney.setHint(R.string.hint_all_outcome);
        mTvSelAccount = (TextView)getView(R.id.expense_account);

        findViewById(R.id.layout_sel_time).setOnClickListener(this);
        findViewById(R.id.layout_choose_acc).setOnClickListener(this);
        findViewById(R.id.commit).setOnClickListener(this);
    }

    @Override
    protected void refreshData() {

        // Slot 0 is rebuilt from the loaded model's pubAmount before the fields are filled, so
        // later reads of slot 0 see this record's public share.
        FinanceSelHelper.add(0, getPubAccountInfo());

        mTvTime.setText(mModel.getmGenTime());
        // The total is shown as its absolute value, formatted by formatMoney1.
        CommonUtils.setEditText(mEdtMoney, NumberFormatUtil.formatMoney1(Math.abs(getDoubleValue(mModel.getTotalAmount()))));
        mEdtDesc.setText(mModel.getmMemo());

        mTvSelAccount.setText(mModel.getmAccountType());
    }

    /*
    公款的信息
     */
    private TeamFinanceDetailModel.FinanceDetailItem getPubAccountInfo() {
        // Builds the public-account entry with qid "pubId" and the absolute public amount. Status
        // is 2 when the amount is zero; otherwise it is 1 and payNum goes up by one as a side
        // effect. Example: pubAmount "-30" gives curAmount "30.0", status 1 and payNum + 1.
        TeamFinanceDetailModel.FinanceDetailItem info = new TeamFinanceDetailModel.FinanceDetailItem();
        info.setQid("pubId");
        info.setNickInTeam(FinanceConstant.PUBLIC_ACCOUNT_NAME);
        double money = Math.abs(getDoubleValue(mModel.getPubAmount()));
        info.setCurAmount(Double.toString(money));
        int status = 1;
        if (getDoubleValue(mModel.getPubAmount()) == 0) {
            status = 2;
        } else {
            mModel.setPayNum(mModel.getPayNum() + 1);
        }
        info.setStatus(status);
        return info;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_choose_acc:
                // The selection screen opens only after the typed total is valid and stored in the
                // model, so it receives the current total and payNum.
                if (checkInputMoney()) {
                    FinanceSelMemberActivity.launchForResult(this,
                            FinanceConstant.FINANCE_TYPE_OUTCOME,
                            mItemId,
                            getDoubleValue(mModel.getTotalAmount()), 1,
                            mModel.getPayNum(),
                            REQUEST_FINANCE_SEL_PAY_MEMBER);
                }

                break;
        }
    }

    @Override
    protected boolean checkInputMoney() {
        // An empty amount field shows the hint as a toast and blocks the action.
        if (mEdtMoney.length() <= 0) {
            AppToastUtil.showToast(R.string.hint_all_outcome);
            return false;
        }

        double money = 0;
        try {
            money = Double.parseDouble(mEdtMoney.getText().toString());
            // The accepted range is greater than 0 and at most 9.9999999E07. For example, "0" and
            // "100000000" (1.0E8) are both rejected.
            if (money <= 0 || money > 9.9999999E07) {
                AppToastUtil.showToast(R.string.input_right_outcome);
                return false;
            }
            // The formatted text is written back and parsed again, so the stored total equals the
            // value the user now sees.
            String severString = NumberFormatUtil.formatMoney1(money);
            mEdtMoney.setText(severString);
            money = Double.parseDouble(severString);
            mModel.setTotalAmount(Double.toString(money));
            return true;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    /*
    检测支出选择的账户信息。
     */
    @Override
    protected boolean checkMemberCount() {
        //检测账户。如果账户为未选择，并且公款金额未填写，则弹出提示框
        if (TextUtils.isEmpty(mModel.getmAccountType())) {
            // Slot 0 is the public-account entry. With no account chosen, saving is allowed only
            // if that entry exists and has a nonzero amount.
            TeamFinanceDetailModel.FinanceDetailItem info = FinanceSelHelper.get(0);//公款
            if(info == null || getDoubleValue(info.getCurAmount()) == 0) {
                AppToastUtil.showToast(R.string.tips_select_account_please);
                return false;
            }
        }
        return true;
    }


    @Override
    protected void setCommitInfo() {
        String accPublic = CommonUtils.getResString(R.string.account_public);
        String accCombine = CommonUtils.getResString(R.string.account_combine);
        String accMember = CommonUtils.getResString(R.string.account_member);

        // With no account chosen, the record is saved as a public-account expense.
        if (TextUtils.isEmpty(mModel.getmAccountType())) {
            mModel.setmAccountType(accPublic);
        }

        // For a combined account, the base class fills payer data and the public share is taken
        // from slot 0. For a member account, the public share is "0". For a public account, the
        // whole total is the public share and the payer strings are cleared. Any other type string
        // changes nothing.
        if (mModel.getmAccountType().equals(accCombine)) {// 组合账户
            super.setCommitInfo();
            mModel.setPubAmount(FinanceSelHelper.get(0).getCurAmount());

        } else if (mModel.getmAccountType().equals(accMember)) {//个人账户
            super.setCommitInfo();
            mModel.setPubAmount("0");

        } else if (mModel.getmAccountType().equals(accPublic)) {//公款账户
            mModel.setPubAmount(mModel.getTotalAmount());
            mModel.setPayStr(null);
            mModel.setPayOuterStr(null);
        }
    }

    //获取带付款人选择界面选择的是什么类型的账号
    private int getSelAccountType() {
        // Maps the slot-0 entry to an account id, which is 2 when slot 0 is empty. If the public
        // entry is checked: it returns 2 when its amount equals the total and 3 when it is
        // smaller. Anything else returns 1. Example: total 100 with a checked public amount of 40
        // gives 3, and a public amount of 100 gives 2.
        int type = 2;
        TeamFinanceDetailModel.FinanceDetailItem selPubItem = FinanceSelHelper.get(0);
        if (selPubItem != null) {//可能为空
            boolean isPublic = FinanceConstant.isPubAccount(selPubItem.getQid());
            if (selPubItem.isChecked(1)) {
                if (isPublic && getDoubleValue(selPubItem.getCurAmount()) == getDoubleValue(mModel.getTotalAmount())) {
                    type = 2;
                } else if (isPublic && getDoubleValue(selPubItem.getCurAmount()) < getDoubleValue(mModel.getTotalAmount())) {
                    type = 3;
                } else {
                    type = 1;
                }
            } else {
                type = 1;
            }
        }
        return type;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_FINANCE_SEL_PAY_MEMBER:

                if (resultCode == RESULT_OK && data != null) {
                    // "selCount" comes from the selection screen, and 0 is used when it is absent.
                    mModel.setPayNum(data.getIntExtra("selCount", 0));

                    //返回是公款付款还是团队成员/组合付款
                    String strAccountType = FinanceConstant.getAccountTypeById(getSelAccountType());
                    mModel.setmAccountType(strAccountType);

                    mTvSelAccount.setText(strAccountType);
                }
                break;
        }

    }

    /**
     * Omitting the item id opens the screen in create mode.
     */
    public static void launchForResult(Activity context) {
        launchForResult(context, null);
    }

    public static void launchForResult(Activity activity, String itemId) {
        Intent intent = new Intent(activity, EditExpenseActivity.class);
        // "ftId" carries the item id, or null when creating.
        intent.putExtra("ftId", itemId);
        activity.startActivityForResult(intent, REQUEST_FINANCE_OUTCOME);
    }
}
