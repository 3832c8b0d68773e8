/*
 * Shows a team's finance ledger: a header with balance, income and expense totals above a paged
 * list of finance entries, all fetched through DownloadJob requests whose results come back to
 * downloadEnd, which branches on the response model's type. The totals request runs on its own
 * local job, while list-page and delete requests share mJob, and resetJob cancels it before each
 * new one. mIsLoadingData is set when a request starts and cleared when one ends or fails, and the
 * delete menu will not start while it is set. Changes made on other screens arrive through the
 * onEventMainThread handlers, which patch the adapter rows and re-request the totals. Users with
 * manager permission see the add buttons and get a long-press menu to edit or delete an entry.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DebugSwitch;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.dialog.BlackBubblePopWindow;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.model.FinanceDetailModel;
import com.qihoo.lotterymate.model.FinanceHeaderBasicModel;
import com.qihoo.lotterymate.model.FinanceHeaderModel;
import com.qihoo.lotterymate.model.FinanceListBasicModel;
import com.qihoo.lotterymate.model.FinanceListModel;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.model.forum.DeleteItemBasicModel;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.FinanceConstant;
import com.qihoo.lotterymate.utils.RolePermissionManager;
import com.qihoo.lotterymate.utils.TokenGetter;
import com.qihoo.lotterymate.view.adapter.FinanceDetailAdapter;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.recycleviewwrap.PullableRecyclerView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * 球队记账Main
 */
public class TeamFinanceMainActivity extends BaseLoadMoreRecyclerViewActivity {

    /**
     * Entry type codes, 1 for income and 2 for expense. showPopWindow tests getmType() against
     * these same values to choose the edit screen.
     */
    public static final int ITEM_INCOME = 1;
    public static final int ITEM_EXPENSE = 2;
    protected FinanceDetailAdapter mAdapter;
    protected StatusView mStatusView;
    protected PullLayout mPullLayout;
    protected PullableRecyclerView mPullableListView;
    protected LinearLayout mManagerButton;
    protected LinearLayout mHeaderBottom;
    /**
     * The last list page received. It stays null until the first page arrives, and while it is
     * null the full-screen loading and error states are used. loadMorePage and hasMoreResult read
     * its page counters.
     */
    protected FinanceListModel mModel;
    protected TextView mBalanceSum;
    protected TextView mBalanceType;
    protected TextView mIncomeSum;
    protected TextView mExpenseSum;

    /**
     * 球队角色
     */
    protected int mRole;
    protected String mTeamId;
    protected static final String mRoleKey = "role";
    protected static final String mTeamIdKey = "teamId";
    /**
     * Shared by the list-page and delete requests. The totals request uses a separate local job,
     * so resetJob never cancels it.
     */
    protected DownloadJob mJob;
    /**
     * Set when any request starts and cleared by downloadEnd or onNetError. While it is true,
     * choosing delete only shows a toast.
     */
    protected boolean mIsLoadingData = false;
    /**
     * Adapter index of the entry whose popup menu item was last chosen, or -1 if none has been
     * chosen. The delete result uses it to find the deleted entry's ftId.
     */
    protected int mPopPosition = -1;

    /**
     * Both extras are needed: intData rejects a role of -1 (the default when the extra is missing)
     * or a null team id.
     */
    public static void Launch(Context context, int role, String teamId) {
        Intent in = new Intent(context, TeamFinanceMainActivity.class);
        in.putExtra(mRoleKey, role);
        in.putExtra(mTeamIdKey, teamId);
        context.startActivity(in);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_finance_main);
        // On bad extras the activity finishes without building any views or starting any request.
        if (!intData()) {
            AppToastUtil.showToast("数据异常");
            finish();
        } else {
            // initView must run first, because setViewFilter uses mManagerButton and mBalanceType.
            // The totals and first-page requests then run side by side, and loadFirstPage's
            // resetJob does not touch the totals job.
            initView();
            setViewFilter();
            requireHeader();
            loadFirstPage();
        }


    }

    /**
     * 请求收支的总和
     */
    protected void requireHeader() {
        // The flag raised here is cleared when the totals arrive, unless mJob is still running at
        // that moment.
        mIsLoadingData = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("teamId", mTeamId);
        // The job is kept only in a local variable, so onStop, onBackPressed and resetJob cannot
        // cancel it.
        DownloadJob mGetHeaderJob = DownLoadJobFactory.creatDownLoadJob(ServerUri
                .URL_FINANCE_HEADER, new FinanceHeaderBasicModel(), params);
        mGetHeaderJob.setDownloadJobListener(this);
        mGetHeaderJob.start();
    }

    protected boolean intData() {
        Intent in = getIntent();
        mRole = in.getIntExtra(mRoleKey, -1);
        mTeamId = in.getStringExtra(mTeamIdKey);
        // Returns true only when both a role and a team id were passed in.
        return mRole != -1 && mTeamId != null;
    }

    protected void initView() {
        mPullLayout = (PullLayout) findViewById(R.id.finance_body);
        mStatusView = (StatusView) findViewById(R.id.finance_status);
        mManagerButton = (LinearLayout) findViewById(R.id.manager_button);
        mPullableListView = (PullableRecyclerView) findViewById(R.id.finance_detail_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mPullableListView.setLayoutManager(layoutManager);
        // The totals header is inflated with no parent and added to the list as a header view.
        // Because of this, its TextViews are looked up on the header view, not on the activity.
        View header = LayoutInflater.from(this).inflate(R.layout.team_finance_main_header, null);
        mHeaderBottom = (LinearLayout) header.findViewById(R.id.finance_header_bottom);
        mAdapter = new FinanceDetailAdapter(this);
        mAdapter.setClick(new FinanceDetailAdapter.OnItemClickListener() {
            @Override
            public void onClick(String ftId) {
                TeamFinanceDetailActivity.launch(TeamFinanceMainActivity.this, ftId, mTeamId);
            }
        });
        setAdapterOnLongClick();
        mPullableListView.setAdapter(mAdapter);
        mPullableListView.addHeaderView(header);
        setupRecyclerView();
        View tmpView;
        // The add-income and add-expense buttons sit in the activity layout, so they are found on
        // the activity rather than on the header.
        tmpView = findViewById(R.id.income);
        tmpView.setOnClickListener(this);
        tmpView = findViewById(R.id.expense);
        tmpView.setOnClickListener(this);

        mBalanceSum = (TextView) header.findViewById(R.id.balance_sum);
        mBalanceSum.setOnClickListener(this);
        mBalanceType = (TextView) header.findViewById(R.id.balance_type);
        mBalanceType.setOnClickListener(this);
        mIncomeSum = (TextView) header.findViewById(R.id.income_sum);
        mIncomeSum.setOnClickListener(this);
        mExpenseSum = (TextView) header.findViewById(R.id.expense_sum);
        mExpenseSum.setOnClickListener(this);

    }

    /**
     * The long-press listener is registered only for managers. The listener checks the current
     * mRole again each time it fires.
     */
    private void setAdapterOnLongClick() {
        if (RolePermissionManager.hasManagerPermission(mRole)) {
            mAdapter.setLongClick(new FinanceDetailAdapter.OnItemLongClickListner() {
                @Override
                public void onLongClick(View v, int pos, final FinanceDetailModel detail) {
                    if (RolePermissionManager.hasManagerPermission(mRole)) {
                        showPopWindow(v, pos, detail);
                    }
                }
            }
            );
        }
    }

    /**
     * Menu entries come from R.array.finance_modify. Index 0 edits the entry and index 1 deletes
     * it.
     */
    private void showPopWindow(View anchor, final int position, final FinanceDetailModel detail) {
        final BlackBubblePopWindow popWindow = new BlackBubblePopWindow(this);
        popWindow.setMenuItem(R.array.finance_modify, new BlackBubblePopWindow.onSelectListener() {
            @Override
            public void onClick(int pos) {
                // The position is recorded before branching, so it is updated for edit as well as
                // delete.
                mPopPosition = position;
                if (pos == 0) {
                    if (DebugSwitch.IS_DEBUG) {
                        Log.e("修改的是~~~" + detail.getmFinanceTittle());
                    }
                    // Type 1 opens the income editor and type 2 the expense editor. Any other type
                    // does nothing.
                    if (detail.getmType() == 1) {
                        FinanceIncomeActivity.launchForResult(TeamFinanceMainActivity.this,
                                detail.getFtId());
                    } else if (detail.getmType() == 2) {
                        EditExpenseActivity.launchForResult(TeamFinanceMainActivity.this,
                                detail.getFtId());
                    }
                } else if (pos == 1) {
                    //删除
                    if (mIsLoadingData) {
                        AppToastUtil.showToast("正在加载数据, 请稍后...");
                    } else {
                        Log.e("删除~" + mPopPosition);
                        // The delete request starts only after the user confirms this dialog.
                        new CustomDialog(TeamFinanceMainActivity.this).setDialogTitle(
                                getString(R.string.cancel_all_manager_title))
                                .setMessage("是否删除记录？").setNegativeButton(
                                        getString(R.string.dialog_btn_cancle), null)
                                .setPositionButton(getString(R.string.dialog_btn_confirm),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // TokenGetter delivers a token through onTokenAble,
                                                // and only then is the delete request built and
                                                // started.
                                                new TokenGetter(null) {
                                                    @Override
                                                    public void onTokenAble(String token) {
                                                        // Cancels any running list request before mJob is
                                                        // replaced with the delete job.
                                                        resetJob();
                                                        mIsLoadingData = true;
                                                        HashMap<String, String> param =
                                                                generateDeleteParam
                                                                        (token, detail.getFtId(),
                                                                                mTeamId);
                                                        mJob = DownLoadJobFactory
                                                                .creatDownLoadJob
                                                                        (null,
                                                                                ServerUri
                                                                                        .URL_DELETE_FINANCE,
                                                                                new
                                                                                        DeleteItemBasicModel(),
                                                                                param);
                                                        mJob
                                                                .setDownloadJobListener
                                                                        (TeamFinanceMainActivity.this);
                                                        mJob.start();
                                                    }
                                                };
                                                // The dialog closes right away, without waiting for
                                                // the token or the request.
                                                dialog.dismiss();
                                            }
                                        }).show();
                    }
                }
                // The popup closes after any menu choice, including an edit or a refused delete.
                popWindow.dismiss();
            }
        });
        popWindow.showAsDropDown(anchor);
    }

    /**
     * Builds the delete request body with the keys token, ftId and teamId.
     */
    private HashMap<String, String> generateDeleteParam(String token, String ftId, String teamId) {
        HashMap<String, String> param = new HashMap<>();
        param.put("token", token);
        param.put("ftId", ftId);
        param.put("teamId", teamId);
        return param;
    }

    /**
     * Sets up the title bar with a back icon and a personal-detail right menu. The add buttons are
     * shown only to managers.
     */
    protected void setViewFilter() {
        initCustomeHeader(R.drawable.navigation_back, getString(R.string.team_finance),
                getString(R.string.finance_personal_detail));
        if (RolePermissionManager.hasManagerPermission(mRole)) {
            mManagerButton.setVisibility(View.VISIBLE);
        } else {
            mManagerButton.setVisibility(View.GONE);
        }
        mBalanceType.setText("余额(元)");
    }

    /**
     * Dispatches on the response model type: totals, a list page, or a delete result.
     */
    @Override
    public void downloadEnd(IModel response) {
        if (response instanceof FinanceHeaderBasicModel) {
            // Any exception while reading the totals, such as a missing value, becomes a failure
            // toast instead of a crash.
            try {
                FinanceHeaderBasicModel model = (FinanceHeaderBasicModel) response;
                FinanceHeaderModel header = model.getxValue();
                mBalanceSum.setText(header.getmBalance());
                // Each total shows its number, a line break, and then its label.
                mIncomeSum.setText(header.getmIncome() + "\n" + "收入(元)");
                mExpenseSum.setText(header.getmExpense() + "\n" + "支出(元)");

            } catch (Exception e) {
                AppToastUtil.showToast("获取数据失败");
            }
            // A list or delete request may still be outstanding; keep the flag set until it ends.
            if (mJob != null && mJob.isRunning()) {
                // Returning here skips the flag reset at the end, leaving the flag to whichever
                // list or delete result arrives later.
                return;
            }
        } else if (response instanceof FinanceListBasicModel) {
            // Ends the load-more state and hides the status view for every list page.
            loadCompleted(0);
            mStatusView.hide();
            mModel = ((FinanceListBasicModel) response).getxValue();
            // Page 1 replaces the adapter contents and later pages are appended. For example, a
            // page 1 with no rows clears the adapter, shows the empty tip and returns at once.
            if (mModel.getmCurPage() == 1) {
                mPullLayout.notifyPullDownHandled(0);
                if (mModel.getmFinanceDetial() == null || mModel.getmFinanceDetial().size() <= 0) {
                    mAdapter.updateItems(null);
                    showEmptyTip();
                    return;
                } else {
                    mPullableListView.setVisibility(View.VISIBLE);
                    mAdapter.updateItems(mModel.getmFinanceDetial());
                }
            } else {
                mPullLayout.notifyPullUpHandled(0);
                mAdapter.addItems(mModel.getmFinanceDetial());
            }
        } else if (response instanceof DeleteItemBasicModel) {
            // -1 means no menu position was recorded, so there is no row to map the result to, and
            // the delete is reported as failed.
            if (mPopPosition == -1) {
                AppToastUtil.showToast("删除失败");
                return;
            } else {
                // The delete response carries the updated totals in the same FinanceHeaderModel
                // shape as the totals response, but they are shown with different labels.
                FinanceHeaderModel header = ((DeleteItemBasicModel) response).getxValue();
                try {
                    mBalanceSum.setText(header.getmBalance());
                    mIncomeSum.setText(header.getmIncome() + "\n" + "球队收入");
                    mExpenseSum.setText(header.getmExpense() + "\n" + "球队支出");
                } catch (Exception e) {
                    AppToastUtil.showToast("获取数据失败");
                }
                // The row is not removed here. Instead, the ftId at mPopPosition is posted as a
                // FinanceItemDeleteEvent, and the delete handler below removes the row by matching
                // that id.
                EventBus.getDefault().post(new TeamManageEvents.FinanceItemDeleteEvent(
                        mAdapter.getAllData().get(mPopPosition).getFtId()));
            }
        }
        // Clears the flag for list and delete results, and for totals when no mJob was running.
        mIsLoadingData = false;
    }

    /**
     * Managers and ordinary members see different empty-list messages.
     */
    protected void showEmptyTip() {
        if (RolePermissionManager.hasManagerPermission(mRole)) {
            mStatusView.showEmptyTips(getString(R.string.tips_null_finance));
        } else {
            mStatusView.showEmptyTips(getString(R.string.tips_null_finance_to_member));
        }
    }

    @Override
    public void onNetError() {
        mPullLayout.setPullUpable(false);
        AppToastUtil.showToast(R.string.tip_request_error);
        loadCompleted(-1);
        if (mModel == null) {
            mStatusView.showEmptyTips(getString(R.string.tip_request_error));
        }
        mIsLoadingData = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two title-bar menus come from initCustomeHeader in setViewFilter.
            case R.id.header_left_menu:
                finish();
                break;
            case R.id.header_right_menu:
                PersonalFinanceActivity.Launch(this, mTeamId);
                break;
            case R.id.income:
                //跳转收入
                FinanceIncomeActivity.launchForResult(this);
                break;
            case R.id.expense:
                //跳转支出
                EditExpenseActivity.launchForResult(this);
                break;
            // Tapping either the balance amount or its label opens the balance screen.
            case R.id.balance_sum:
            case R.id.balance_type:
                TeamFinanceBalanceActivity.launch(this, mTeamId);
                break;
            case R.id.income_sum:
                FinanceTotalIncomeActivity.Launch(this, mRole, mTeamId);
                break;
            case R.id.expense_sum:
                FinanceTotalExpenseActivity.Launch(this, mRole, mTeamId);
                break;
            default:
                break;
        }
    }

    @Override
    public PullLayout getPullLayout() {
        return mPullLayout;
    }

    @Override
    public PullableRecyclerView getRecyclerView() {
        return mPullableListView;
    }

    @Override
    public void loadFirstPage() {
        // Pull-up is switched back on here because onNetError turns it off.
        mPullLayout.setPullUpable(true);
        setPullLayoutFooter(true);
        // The full-screen loading view is used only before any page has loaded. A later refresh
        // keeps the current list on screen.
        if (mModel == null) {
            mStatusView.showLoading();
        }
        mIsLoadingData = true;
        // Cancels any running list or delete job before mJob is replaced.
        resetJob();
        HashMap<String, String> params = new HashMap<>();
        params.put("teamId", mTeamId);
        // Always asks for page 1 with 10 rows per page and an empty cursor and type.
        params.put("curPage", "1");
        params.put("cursor", "");
        params.put("pageSize", "10");
        params.put("type", "");
        mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_FINANCE_LIST,
                new FinanceListBasicModel(), params);
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    @Override
    public void loadMorePage() {
        mIsLoadingData = true;
        resetJob();
        HashMap<String, String> params = new HashMap<>();
        params.put("teamId", mTeamId);
        // The next page is the last received page plus one; for example, after page 2 it requests
        // "3". This needs mModel to be non-null.
        params.put("curPage", "" + (mModel.getmCurPage() + 1));
        params.put("pageSize", "10");
        params.put("type", "");
        mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_FINANCE_LIST,
                new FinanceListBasicModel(), params);
        setPullLayoutFooter(true);
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    @Override
    public boolean hasMoreResult() {
        // For example, with curPage 3 and 3 pages it returns false. It reads mModel without a null
        // check.
        return mModel.getmCurPage() < mModel.getmPages();
    }

    /**
     * Only mJob is cancelled, and the field keeps its reference afterwards.
     */
    protected void resetJob() {
        if (mJob != null && mJob.isRunning()) {
            mJob.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground cancels the list or delete job, but not a totals request.
        resetJob();
    }

    @Override
    public void onPullDown(PullLayout pullLayout) {
        super.onPullDown(pullLayout);
        // On top of the base class's pull-down handling, the totals are fetched again.
        requireHeader();
    }

    @Override
    public void onBackPressed() {
        resetJob();
        // The field is cleared after cancelling, so later resetJob calls find nothing to cancel.
        mJob = null;
        super.onBackPressed();
    }

    /**
     * 新添加，修改收入支出成功
     */
    public void onEventMainThread(TeamManageEvents.FinanceItemChangeEvent newData) {
        // A new entry is inserted at the top and the empty tip is hidden.
        if (newData.mFlag == FinanceConstant.FINANCE_ITEM_CREATE) {
            mAdapter.addItemAtPos(0, newData.mModel);
            mStatusView.hide();
        } else if (newData.mFlag == FinanceConstant.FINANCE_ITEM_EDIT) {
            List<FinanceDetailModel> data = mAdapter.getAllData();
            int size = data.size();
            for (int i = 0; i < size; i++) {
                if (data.get(i).getFtId().equals(newData.mModel.getFtId())) {
                    data.set(i, newData.mModel);
                    mAdapter.notifyParentDataSetChanged();
                    break;
                }
            }

        }
        // The totals are fetched again after either a create or an edit.
        requireHeader();
    }

    /**
     * 删除
     */
    public void onEventMainThread(TeamManageEvents.FinanceItemDeleteEvent toBeDelete) {
        // Removes the first row whose ftId matches, and shows the success toast only when a row
        // was found.
        List<FinanceDetailModel> data = mAdapter.getAllData();
        int size = data.size();
        for (int i = 0; i < size; i++) {
            if (toBeDelete.ftId.equals(data.get(i).getFtId())) {
                mAdapter.deleteItem(i);
                AppToastUtil.showToast("删除成功");
                break;
            }
        }
        // When the adapter reports no items after the removal, the empty tip is shown.
        if (mAdapter.getItemCount() == 0) {
            showEmptyTip();
        }
    }

    /**
     * 更新收支统计
     */
    public void onEventMainThread(TeamManageEvents.FinanceUpdateHeaderEvent header) {
        // Shows the totals with the same labels as the delete result.
        mBalanceSum.setText(header.balance);
        mIncomeSum.setText(header.income + "\n" + "球队收入");
        mExpenseSum.setText(header.expense + "\n" + "球队支出");

    }

    /**
     * 支出收入确认成功
     */
    public void onEventMainThread(TeamManageEvents.FinanceConfirmEvent event) {
        // Reloads page 1 only; the totals are not re-requested here.
        loadFirstPage();
    }
}
