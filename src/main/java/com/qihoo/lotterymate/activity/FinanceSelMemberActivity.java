/*
 * Lets the user pick which team members share one finance item, then returns the new selected
 * count to the caller. Intent extras give the item's type, id, money, status and the starting
 * count. Member records arrive one page at a time and are merged with the selection list that
 * FinanceSelHelper shares across screens. Row changes from the adapter, and outer members added
 * through a dialog, all pass through onItemChanged, which keeps a running count and money total.
 * Commit returns the count only after a check: for an outcome item, the selected money must equal
 * the item money.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.FinanceSelMemberModel;
import com.qihoo.lotterymate.model.TeamFinanceDetailModel;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.FinanceConstant;
import com.qihoo.lotterymate.view.adapter.FinanceSelMemberAdapter;
import com.qihoo.lotterymate.view.helper.FinanceSelHelper;
import com.qihoo.lotterymate.view.helper.LengthFilter;
import com.qihoo.lotterymate.view.widget.BaseDialog;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.recycleviewwrap.PullableRecyclerView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the adapter's selection listener in initView, so every check or uncheck in the
 * list reaches onItemChanged.
 */
public class FinanceSelMemberActivity extends BaseLoadMoreRecyclerViewActivity
        implements FinanceSelMemberAdapter.OnItemSelChangedListener {

    private FinanceSelMemberAdapter mAdapter;
    private PullLayout mPullLayout;
    private PullableRecyclerView mRecyclerView;
    private DownloadJob mJob;

    private View mLayoutTips;
    private TextView mTvSelMemberTips;

    private String mTeamId;
    /**
     * Running totals. They start from the intent and getSelMoneyByType, and only onItemChanged
     * changes them afterwards.
     */
    private int mSelCount;
    private int mType, mStatus;
    private String mItemId;
    private double mSelMoney;
    private double mItemMoney;

    private BaseDialog mAddDialog = null;
    private EditText mEdtMember;

    /**
     * Value of the last successful page, or null if no page has loaded yet. The add-member button,
     * commit and the error tip all check it.
     */
    private FinanceSelMemberModel.FinanceSelMemberValue mValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_sel_member);

        initCustomeHeader(R.drawable.navigation_back, getString(R.string.sel_account), getString(R.string.add_outer_member));
        initData();
        initView();
        loadFirstPage();
    }

    /**
     * Any exception while reading extras is only printed, so the fields it did not reach keep
     * their Java defaults. The type falls back to income.
     */
    private void initData() {
        try {
            mTeamId = UserSessionManager.getTeamId();
            mType = getIntent().getIntExtra("type", FinanceConstant.FINANCE_TYPE_INCOME);
            mItemId = getIntent().getStringExtra("ftId");
            mItemMoney = getIntent().getDoubleExtra("money", 0);
            mStatus = getIntent().getIntExtra("status", 0);
            mSelCount = getIntent().getIntExtra("selCount", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(mTeamId)) {
            // finish() does not return from this method, so the rest of initData and onCreate
            // still run.
            finish();
        }

        // Must run after mType, mItemMoney, mStatus and mSelCount are read. For example, type
        // 1 with 3 selected at 20.0 starts at 60.0.
        mSelMoney = getSelMoneyByType();
    }

    /**
     * Finds the amount one selected member carries. For income, every member pays the full item
     * money, whatever oldAmount is. For outcome, the absolute value of oldAmount is kept: -15.5
     * gives 15.5, and 0 stays 0.
     */
    private double getDealMoneyByType(double oldAmount) {
        double dealMoney = 0;
        switch (mType) {
            case FinanceConstant.FINANCE_TYPE_INCOME:
                dealMoney = mItemMoney;
                break;
            case FinanceConstant.FINANCE_TYPE_OUTCOME:
            default:
                if (Math.abs(oldAmount) > 0) {
                    dealMoney = Math.abs(oldAmount);
                } else {
                    dealMoney = 0;
                }
                break;
        }

        return dealMoney;
    }

    /**
     * For income, the total is count × item money: 4 × 25.0 gives 100.0. For outcome, the absolute
     * current amounts are summed over entries in the shared list that are checked for mStatus. The
     * stored count is not used for outcome.
     */
    private double getSelMoneyByType() {
        double sum = 0;
        switch (mType) {
            case FinanceConstant.FINANCE_TYPE_INCOME:
                sum = mSelCount * mItemMoney;
                break;
            case FinanceConstant.FINANCE_TYPE_OUTCOME:
            default:
                for (TeamFinanceDetailModel.FinanceDetailItem info : FinanceSelHelper.getTotalList()) {
                    if (info.isChecked(mStatus)) {
                        sum += Math.abs(getDoubleValue(info.getCurAmount()));
                    }
                }
                break;
        }
        return sum;
    }

    private int getMoneyTitleByType() {
        int titleResId = 0;
        switch (mType) {
            case FinanceConstant.FINANCE_TYPE_INCOME:
                titleResId = R.string.sel_average_money;
                break;
            case FinanceConstant.FINANCE_TYPE_OUTCOME:
            default:
                titleResId = R.string.sel_outcome_money;
                break;
        }
        return titleResId;
    }

    private void initView() {
        mPullLayout = (PullLayout) findViewById(R.id.pull_layout);
        mRecyclerView = (PullableRecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new FinanceSelMemberAdapter(this, mType, mStatus);
        mAdapter.setOnItemSelChangedListener(this);
        mRecyclerView.setAdapter(mAdapter);
        setupRecyclerView();

        // Pull-down refresh is turned off, so further data comes only from the load-more path.
        mPullLayout.setPullDownable(false);

        ((TextView) findView(R.id.tv_money_title)).setText(getMoneyTitleByType());
        mLayoutTips = findView(R.id.layout_tips);
        mTvSelMemberTips = (TextView) findView(R.id.tv_sel_tips);

        // A zero change leaves both totals as they are. It only renders the tip text for the
        // starting values and makes the tips row visible.
        onItemChanged(0, 0);
        findViewById(R.id.commit).setOnClickListener(this);
    }

    /**
     * The cast is unchecked, so a view of the wrong type fails with ClassCastException where the
     * result is assigned.
     */
    private <T extends View> T findView(int resId) {
        return (T) findViewById(resId);
    }

    /**
     * A page-1 response replaces the adapter contents, or shows the empty tip if the merged list
     * is empty. Later pages are appended. A non-zero code only shows a toast and leaves mValue and
     * the list as they were.
     */
    @Override
    public void downloadEnd(IModel response) {
        statusView.hide();
        mPullLayout.notifyPullDownHandled(0);

        if (response instanceof FinanceSelMemberModel) {
            FinanceSelMemberModel model = (FinanceSelMemberModel) response;
            if (model.getXCode() == 0) {
                mValue = model.getXValue();
                List<TeamFinanceDetailModel.FinanceDetailItem> list = getRefreshData();
                if (mValue.getCurPage() == 1) {
                    if (list.isEmpty()) {
                        statusView.showEmptyTips(getString(R.string.no_sel_member));
                    } else {
                        mAdapter.updateItems(list);
                    }
                } else {
                    mAdapter.addItems(list);
                }
            } else {
                AppToastUtil.showToast(model.getXMessage());
            }
        }
    }

    /**
     * Builds the rows for the page just loaded. The first pass copies from the shared list: every
     * public-account entry, refreshed with this response's logo and balance, and every outer
     * member whose status passes inOldUnselList for mStatus. These are added as clones. The second
     * pass takes the server records: a record unknown to the shared list is added with an amount
     * from getDealMoneyByType. A known record is kept only when its stored status passes
     * inOldUnselList, and then it inherits that stored status and amount.
     */
    private List<TeamFinanceDetailModel.FinanceDetailItem> getRefreshData() {
        List<TeamFinanceDetailModel.FinanceDetailItem> newList =
                new ArrayList<TeamFinanceDetailModel.FinanceDetailItem>();

        if (mValue != null) {
            for (TeamFinanceDetailModel.FinanceDetailItem item : FinanceSelHelper.getTotalList()) {
                // An exception on one entry is printed and that entry is skipped, so the rest of
                // the list is still built.
                try {
                    if (FinanceConstant.isPubAccount(item.getQid())) {
                        item.setImageUrl(mValue.getPubAccount().getPubLogo());
                        item.setBalance(Double.toString(mValue.getPubAccount().getPubBalance()));
                        newList.add(item.clone());
                    } else if (FinanceConstant.isOuterMember(item)
                            && FinanceConstant.inOldUnselList(mStatus, item.getStatus())) {
                        newList.add(item.clone());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            int index;
            TeamFinanceDetailModel.FinanceDetailItem oldInfo;
            for (TeamFinanceDetailModel.FinanceDetailItem newInfo : mValue.getRecord()) {
                index = FinanceSelHelper.indexOf(newInfo);
                if (index < 0) {
                    // For income, this overwrites the server amount with the item money. For
                    // outcome, it keeps the server amount as a positive number.
                    newInfo.setCurAmount(Double.toString(getDealMoneyByType(getDoubleValue(newInfo.getCurAmount()))));
                    newList.add(newInfo);
                } else {
                    oldInfo = FinanceSelHelper.get(index);
                    if (FinanceConstant.inOldUnselList(mStatus, oldInfo.getStatus())) {
                        newInfo.setStatus(oldInfo.getStatus());
                        // The amount comes from the stored entry, not from the server, so the
                        // user's earlier edits survive a reload.
                        newInfo.setCurAmount(Double.toString(getDealMoneyByType(getDoubleValue(oldInfo.getCurAmount()))));
                        newList.add(newInfo);
                    }
                }
            }
        }

        return newList;
    }

    /**
     * notifyPullDownHandled(-1) passes the failure to the pull layout. The empty error tip
     * replaces the screen only when nothing has loaded yet. Otherwise the rows already shown stay
     * in place.
     */
    @Override
    public void onNetError() {
        AppToastUtil.showRequestErrorToast();
        mPullLayout.notifyPullDownHandled(-1);

        if (mValue == null) {
            statusView.showEmptyTips(getString(R.string.tip_request_error));
            mLayoutTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_menu:
                finish();
                break;
            case R.id.header_right_menu:
                if (mValue != null) {
                    showAddMemberDialog();
                }
                break;
            // resetTotalList runs on the adapter before the result is set. The caller receives
            // only the updated selCount in the result intent.
            case R.id.commit:
                if (checkTotalMoney()) {
                    Intent intent = new Intent();
                    mAdapter.resetTotalList();
                    intent.putExtra("selCount", mSelCount);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false while nothing is loaded. For outcome, the running sum and the item money are
     * compared with !=, so they must match exactly. With item 100.0, selections of 60.0 and 40.0
     * pass, and 60.0 alone shows the mismatch toast.
     */
    private boolean checkTotalMoney() {
        boolean result = false;
        if (mValue != null) {
            if (mType == FinanceConstant.FINANCE_TYPE_OUTCOME && mSelMoney != mItemMoney) {
                AppToastUtil.showToast(R.string.outcome_amount_inconsist);
            } else {
                result = true;
            }
        }
        return result;
    }

    private void showAddMemberDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_finance_add_member, null);
        mEdtMember = (EditText) contentView.findViewById(R.id.edt_new_name);
        // The length limit comes from the project's LengthFilter, given 14.
        mEdtMember.setFilters(new InputFilter[]{new LengthFilter(14)});

        // A new dialog and edit text are built on every tap. mEdtMember always points to the most
        // recently built one.
        mAddDialog = new BaseDialog.Builder(this)
                .setTitle(getString(R.string.add_outer_member))
                .setTitleBackground(new ColorDrawable(CommonUtils.getResColor(R.color.green_standard)))
                .setTitleTextColor(CommonUtils.getResColor(R.color.white))
                .setContentView(contentView)
                .setCancelBtn(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAddDialog.dismiss();
                        hidenDialogInputMethod();
                    }
                }).setOkBtn(getString(R.string.ok2), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only an empty entry is refused here. A name made only of spaces reaches
                        // addOuterMember.
                        if (mEdtMember.getText().length() <= 0) {
                            AppToastUtil.showToast(R.string.hint_outer_member_name);
                        } else {
                            addOuterMember(mEdtMember.getText().toString());
                            mAddDialog.dismiss();
                            hidenDialogInputMethod();
                        }
                    }
                }).createDialog();

        if (!mAddDialog.isShowing()) {
            mAddDialog.show();
            showDialogInputMethod();
        }
    }

    /**
     * The keyboard request is posted on a Handler to run 300 ms after the dialog is shown.
     */
    private void showDialogInputMethod() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showInputMethod(mEdtMember);
            }
        }, 300);
    }

    /**
     * After the same 300 ms delay, the edit text is disabled and the keyboard is hidden. The next
     * dialog builds a new, enabled edit text.
     */
    private void hidenDialogInputMethod() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mEdtMember.setEnabled(false);
                CommonUtils.hideInputMethod(mEdtMember);
            }
        }, 300);
    }

    /**
     * A name equal to the public-account label is refused. If a row shown in the adapter has
     * exactly this nick, that row is reused. It gets the new amount and a balance of "0". If it
     * was unchecked, it becomes checked and adds one member and the full amount. If it was already
     * checked, only the difference is added: an old 30.0 and a new 50.0 give +20.0. Otherwise the
     * trimmed name is checked against the shared list. A match there is refused with the same
     * toast. Anything else becomes a new checked row.
     */
    private void addOuterMember(String memberName) {
        if (mAdapter != null) {
            if (memberName.equals(getString(R.string.account_public))) {
                AppToastUtil.showToast(R.string.world_can_not_use_as_user_name);
            } else {
                // With an old amount of 0, an income member gets the item money and an outcome
                // member starts at 0.
                double money = getDealMoneyByType(0);

                boolean isExists = false;
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    TeamFinanceDetailModel.FinanceDetailItem item =
                            mAdapter.getAllData().get(i);
                    if (item.getNickInTeam().equals(memberName)) {
                        isExists = true;
                        double oldAmount = Math.abs(getDoubleValue(item.getCurAmount()));
                        item.setCurAmount(Double.toString(money));
                        if (!item.isChecked(mStatus)) {
                            item.setStatus(mStatus);
                            onItemChanged(1, money);
                        } else {
                            onItemChanged(0, money - oldAmount);
                        }
                        item.setBalance("0");
                        mAdapter.notifyParentDataSetChanged();
                        mRecyclerView.smoothScrollToPosition(i);
                        break;
                    }
                }

                if (isExists) {
                    return;
                }

                for (TeamFinanceDetailModel.FinanceDetailItem info : FinanceSelHelper.getTotalList()) {
                    if (info.getNickInTeam().equals(memberName.trim())) {
                        AppToastUtil.showToast(R.string.world_can_not_use_as_user_name);
                        return;
                    }
                }

                TeamFinanceDetailModel.FinanceDetailItem info = new TeamFinanceDetailModel.FinanceDetailItem();
                info.setNickInTeam(memberName);
                info.setCurAmount(Double.toString(money));
                info.setStatus(mStatus);
                info.setBalance("0");

                // Hides the empty or error status view before the first row is inserted into an
                // empty list.
                if (mAdapter.getItemCount() <= 0) {
                    statusView.hide();
                }

                // New rows go to the top for income. For any other type they go after the row at
                // index 0.
                int insertPos = (mType == FinanceConstant.FINANCE_TYPE_INCOME) ? 0 : 1;
                mAdapter.addItemAtPos(insertPos, info);
                onItemChanged(1, money);
            }
        }
    }

    /**
     * flag is added to the count and money to the sum. From 2 members and 40.0, a call with (1,
     * 20.0) gives 3 and 60.0, and (-1, -20.0) takes them back. The income tip shows the count and
     * sum. The outcome tip shows the item money against the sum. Any other type leaves the text
     * unchanged but still shows the row.
     */
    @Override
    public void onItemChanged(int flag, double money) {
        mSelCount += flag;
        mSelMoney += money;
        switch (mType) {
            case FinanceConstant.FINANCE_TYPE_INCOME:
                mTvSelMemberTips.setText(getString(R.string.income_sel_member_tips, mSelCount, mSelMoney));
                break;
            case FinanceConstant.FINANCE_TYPE_OUTCOME:
                mTvSelMemberTips.setText(getString(R.string.outcome_sel_member_tips, mItemMoney, mSelMoney));
                break;
            default:
                break;
        }

        mLayoutTips.setVisibility(View.VISIBLE);
    }

    @Override
    public PullLayout getPullLayout() {
        return mPullLayout;
    }

    @Override
    public PullableRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Cancels a running request, then asks for page 1 with an empty last parameter. The response
     * arrives in downloadEnd or onNetError.
     */
    @Override
    public void loadFirstPage() {
        resetJob();
        setPullLayoutFooter(true);
        mJob = DownLoadJobFactory.creatDownLoadJob(this, ServerUri.URL_FINANCE_SEL_MEMBER,
                new FinanceSelMemberModel(), ParamsTools.getFinanceSelMember(mTeamId, mItemId, 1, ""));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    /**
     * If no page has loaded yet, this starts over at page 1 instead of guessing a page number.
     */
    @Override
    public void loadMorePage() {
        if (mValue == null) {
            loadFirstPage();
        } else {
            resetJob();
            mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_FINANCE_SEL_MEMBER,
                    new FinanceSelMemberModel(), ParamsTools.getFinanceSelMember(mTeamId, mItemId, mValue.getCurPage() + 1, ""));
            mJob.setDownloadJobListener(this);
            mJob.start();
        }
    }

    @Override
    public boolean hasMoreResult() {
        // Page 2 of 3 returns true. Page 3 of 3, or no page loaded yet, returns false.
        return mValue != null && mValue.getCurPage() < mValue.getPages();
    }

    @Override
    public void onCancelProgDlg() {
        super.onCancelProgDlg();
        resetJob();
    }

    /**
     * Cancels only a job that is still running. A finished or missing job is left alone.
     */
    private void resetJob() {
        if (mJob != null && mJob.isRunning()) {
            mJob.cancel();
        }
    }

    /**
     * Cancels any running request through onCancelProgDlg and dismisses an open add-member dialog
     * before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        onCancelProgDlg();

        if (mAddDialog != null && mAddDialog.isShowing()) {
            mAddDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * A null or unparsable string gives 0. Both exceptions are caught and ignored.
     */
    private static double getDoubleValue(String value) {
        double result = 0;
        try {
            result = Double.parseDouble(value);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * The extra keys here are the ones initData reads. selCount also comes back as the result
     * extra.
     */
    public static void launchForResult(Activity activity, int type, String itemId,
                                       double money, int status, int selCount, int requestCode) {
        Intent intent = new Intent(activity, FinanceSelMemberActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("ftId", itemId);
        intent.putExtra("money", money);
        intent.putExtra("status", status);
        intent.putExtra("selCount", selCount);
        activity.startActivityForResult(intent, requestCode);
    }
}
