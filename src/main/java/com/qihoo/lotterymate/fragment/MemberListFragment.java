/*
 * Shows a team's members in a vertical list and gives the logged-in user role-dependent long-press
 * menus to edit a player, fire a member, leave the team or change their own nickname in the team.
 * The team id comes from the fragment arguments and drives the member-list download. The fragment
 * is the listener for every download job, so downloadEnded tells list, fire, leave and nickname
 * responses apart by their model type. A long press records the row index and picks a menu from
 * mRole and whether the row is the logged-in user. A successful fire or leave removes that
 * recorded row, while a successful nickname change reloads the whole list. EventBus registration
 * spans onCreateView to onDestroyView, and a MemberListChangeEvent triggers a reload without the
 * loading view.
 */
package com.qihoo.lotterymate.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.ChangePlayerInfoActivity;
import com.qihoo.lotterymate.activity.UserMainActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.BlackBubblePopWindow;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.dialog.MultiNormalPickerDialog;
import com.qihoo.lotterymate.model.FireMemberModel;
import com.qihoo.lotterymate.model.LeaveTeamModel;
import com.qihoo.lotterymate.model.MemberItemModel;
import com.qihoo.lotterymate.model.MemberListModel;
import com.qihoo.lotterymate.model.SimpleInfoModel;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.ListViewHelper;
import com.qihoo.lotterymate.utils.RolePermissionManager;
import com.qihoo.lotterymate.view.adapter.MemberListAdapter;
import com.qihoo.lotterymate.view.helper.LengthFilter;
import com.qihoo.lotterymate.view.widget.BaseDialog;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemberListFragment extends BaseFragment implements MemberListAdapter.MemberOnLongClickListener, MemberListAdapter.MemberOnClickListener {

    private MultiNormalPickerDialog dialog;
    private CustomDialog mCustomDialog;
    /**
     * Shared by the list, fire and leave requests; each new request replaces the reference without
     * cancelling the previous job.
     */
    private DownloadJob mJob;
    private StatusView mStatusView;
    private RecyclerView mRecyclerView;
    private MemberListAdapter mAdapter;
    private LinearLayout mLayoutTitle;

    /**
     * Kept across view re-creation so the same inflated tree is handed back instead of being
     * inflated again.
     */
    private View mRootView;
    private BlackBubblePopWindow popWindow;

    private LayoutInflater mInflater;
    private String teamId;
    /**
     * Role code of the logged-in user, passed to RolePermissionManager; stays 0 until updateRole
     * is called.
     */
    private int mRole;
    private TextView mTvPlayersTitle;
    /**
     * Row index taken at the last long press, and -1 until then. It is copied when a fire or leave
     * request starts, so a later long press does not change the row that the response deletes.
     */
    private int dealIndex;
    private int pendingDealIndex;
    private MemberListModel mModel;
    /**
     * Replaced each time the nickname dialog is built; the delayed keyboard runnables read this
     * field when they run, not when they are posted.
     */
    private EditText mNickNameInput;
    private DownloadJob mChangeNickNameJob;
    /**
     * Set on each nickname commit and read only when the response arrives, to decide whether to
     * post ChangeUserInfoEvent.
     */
    private boolean isChangeSelf;
    private int mColorGray;
    private BaseDialog mChangeNickNameDialog;

    /**
     * Popup and dialogs start null so the dismiss helpers can null-check them, and dealIndex
     * starts at -1 before any long press.
     */
    public MemberListFragment() {
        super();
        popWindow = null;
        dialog = null;
        mCustomDialog = null;
        dealIndex = -1;
        mChangeNickNameJob = null;
        isChangeSelf = false;
    }

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.VIEWPAGER_CHILD;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mInflater = inflater;
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_member_list, container, false);
        } else {
            ViewParent viewParent = mRootView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(mRootView);
            }
        }
        EventBus.getDefault().register(this);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initData must run first because initView uses mColorGray.
        initData();
        initView();
    }

    private void initData() {
        Bundle argument = getArguments();
        if (argument != null) {
            // Without a "team_id" argument teamId stays null and requestTeamMembers sends nothing.
            teamId = argument.getString("team_id");
        }
        mColorGray = CommonUtils.getResColor(R.color.text_gray);
    }

    private void initView() {
        mStatusView = (StatusView) mRootView.findViewById(R.id.fragment_statusview);
        mLayoutTitle = (LinearLayout) mRootView.findViewById(R.id.layout_content);
        mTvPlayersTitle = (TextView) mRootView.findViewById(R.id.tv_name);
        mTvPlayersTitle.setGravity(Gravity.CENTER);
        mTvPlayersTitle.setTextColor(mColorGray);
        ((TextView) mRootView.findViewById(R.id.tv_number)).setTextColor(mColorGray);
        ((TextView) mRootView.findViewById(R.id.tv_position)).setTextColor(mColorGray);

        mLayoutTitle.setBackgroundColor(CommonUtils.getResColor(R.color.dark_leve_5));
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.listView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The fragment serves as both the long-click and the click listener, so the row callbacks
        // land in onLongClick and onItemClick.
        mAdapter = new MemberListAdapter(getActivity());
        mAdapter.setMemberOnLongClickListener(this);
        mAdapter.setOnItemClickListner(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load shows the loading view; later refreshes through onFragmentRefresh load
        // quietly over the current list.
        requestTeamMembers(true);
    }


    @Override
    public void onFragmentRefresh() {
        requestTeamMembers(false);
    }

    /**
     * Named per the greenrobot EventBus convention, so the event is delivered on the main thread
     * and can touch views directly.
     */
    public void onEventMainThread(TeamManageEvents.MemberListChangeEvent event) {
        onFragmentRefresh();
    }

    /**
     * An empty or null teamId makes this a no-op, leaving the status view as it was.
     */
    private void requestTeamMembers(boolean isStatusViewShowLoading) {
        if (!TextUtils.isEmpty(teamId)) {
            mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_GET_TEAM_MEMBERS, new MemberListModel(), MemberListModel.formatRequestParms(teamId));
            mJob.setDownloadJobListener(this);
            mJob.start();
            if (isStatusViewShowLoading) {
                mStatusView.showLoading();
            }
        }
    }

    private void requestFireMember(String qid) {
        // Snapshots the long-pressed row so the response deletes that row even if another long
        // press happens while the request is in flight.
        pendingDealIndex = dealIndex;
        mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_FIRE_MEMBER, new FireMemberModel(), FireMemberModel.formatRequestParms(teamId, qid));
        mJob.setDownloadJobListener(this);
        mJob.start();
        mStatusView.showLoading();
    }

    private void requestLeaveTeam() {
        pendingDealIndex = dealIndex;
        mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_LEAVE_TEAM, new LeaveTeamModel(), LeaveTeamModel.formatRequestParms(teamId));
        mJob.setDownloadJobListener(this);
        mJob.start();
        mStatusView.showLoading();
    }


    @Override
    public void downloadEnded(IModel response) {
        super.downloadEnded(response);
        mStatusView.hide();
        if (response instanceof MemberListModel) {
            mModel = ((MemberListModel) response);
            List<MemberItemModel> items = mModel.getItems();
            // A null or empty list shows the empty tip and hides the list; for 12 members, the
            // title is formatted with 12.
            if (items != null && items.size() > 0) {
                mTvPlayersTitle.setText(CommonUtils.getResString(R.string.member_name_with_num, items.size()));
                mAdapter.updateItems(items);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                mTvPlayersTitle.setText(R.string.member_name);
                mStatusView.showEmptyTips(CommonUtils.getResString(R.string.empty_team_member));
                mRecyclerView.setVisibility(View.GONE);
            }
        } else if (response instanceof FireMemberModel) {
            FireMemberModel model = (FireMemberModel) response;
            AppToastUtil.showToast(model.getXMessage());
            // Code 0 removes the row recorded at request time; the member count in the title is
            // not updated until the next list load.
            if (model.getXCode() == 0) {
                mAdapter.deleteItem(pendingDealIndex);
            } else if (model.getXCode() == 9999) {
                EventBus.getDefault().post(new TeamManageEvents.MemberPermissionChangeEvent());
                EventBus.getDefault().post(new TeamManageEvents.ChangeUserInfoEvent());
            }
        } else if (response instanceof LeaveTeamModel) {
            LeaveTeamModel model = (LeaveTeamModel) response;
            AppToastUtil.showToast(model.getXMessage());
            // Leaving also posts FootballTeamStatusChangeEvent, so subscribers watching the team
            // state update besides this list.
            if (model.getXCode() == 0) {
                mAdapter.deleteItem(pendingDealIndex);
                EventBus.getDefault().post(new TeamManageEvents.FootballTeamStatusChangeEvent());
            }
        } else if (response instanceof SimpleInfoModel) {
            SimpleInfoModel model = (SimpleInfoModel) response;
            AppToastUtil.showToast(model.getxMessage());
            // The request carries only teamId and nickInTeam, and on success the whole list is
            // reloaded with the loading view to show the new name.
            if (model.getxCode() == 0) {
                mNickNameInput.setText("");
                requestTeamMembers(true);
                if (isChangeSelf) {
                    EventBus.getDefault().post(new TeamManageEvents.ChangeUserInfoEvent());
                }
            }
        }
    }

    @Override
    public boolean canScrollDown() {
        // Lets the parent pull-to-refresh decide whether the list is at its top.
        return ListViewHelper.canPullDown(mRecyclerView);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Only stores the role; menus read it on the next long press, and nothing already shown is
     * redrawn.
     */
    public void updateRole(int role) {
        mRole = role;
    }

    @Override
    public void onLongClick(View anchor, int index, final MemberItemModel item) {
        dismissPopWindow();
        dealIndex = index;
        if (RolePermissionManager.isTeamLeader(mRole)) {
            if (isLoginUser(item.getQid())) {
                //领队菜单：编辑
                showTeamLeaderSelfWindow(anchor, item);
            } else {
                //领队菜单：编辑、开除
                showTeamLeaderWindow(anchor, item, true);
            }
        } else if (RolePermissionManager.isTeamManager(mRole)) {
            if (isLoginUser(item.getQid())) {
                // 管理员菜单：编辑、退出
                showManagerMemberWindow(anchor, item);
            } else if (!RolePermissionManager.hasManagerPermission(item.getRole())) {
                //管理员菜单：编辑、开除
                showTeamLeaderWindow(anchor, item, false);
            }
        } else {
            if (isLoginUser(item.getQid())) {
                //普通成员菜单：修改昵称、退出球队
                showNormalMemberWindow(anchor, item);
            }
        }
    }

    private void showTeamLeaderSelfWindow(View anchor, final MemberItemModel item) {
        // Each menu builds a fresh popup and stores it in popWindow so dismissPopWindow and
        // onDestroyView can close it.
        popWindow = new BlackBubblePopWindow(getActivity());
        popWindow.setMenuItem(R.array.member_list_Menu_leader_self, new BlackBubblePopWindow.onSelectListener() {
            @Override
            public void onClick(int pos) {
                popWindow.dismiss();
                switch (pos) {
                    case 0:
                        //编辑个人资料
                        ChangePlayerInfoActivity.startActivityForResult(getActivity(), teamId, item, 101, false);
                        break;
                }
            }
        });
        popWindow.showAsDropDown(anchor);
    }

    private void showTeamLeaderWindow(View anchor, final MemberItemModel item, final boolean isCaptain) {
        popWindow = new BlackBubblePopWindow(getActivity());
        popWindow.setMenuItem(R.array.member_list_Menu_leader, new BlackBubblePopWindow.onSelectListener() {
            @Override
            public void onClick(int pos) {
                popWindow.dismiss();
                switch (pos) {
                    case 0:
                        // isCaptain is true from the leader branch and false from the manager
                        // branch of onLongClick, and it is passed on to the editor.
                        ChangePlayerInfoActivity.startActivityForResult(getActivity(), teamId, item, 101, isCaptain);
                        break;
                    case 1:
                        // The statistics event name is built from the fragment tag, so a tag "t"
                        // yields "clk_t_fire".
                        QHStatAgentHelper.onEvent(getActivity(), "clk_" + getFragmentTag() + "_fire");
                        showConfirmDeleteDialog(item.getQid());
                        break;
                }
            }
        });
        popWindow.showAsDropDown(anchor);
    }

    public void showManagerMemberWindow(View anchor, final MemberItemModel item) {
        popWindow = new BlackBubblePopWindow(getActivity());
        popWindow.setMenuItem(R.array.member_list_Menu_manager_self, new BlackBubblePopWindow.onSelectListener() {
            @Override
            public void onClick(int pos) {
                popWindow.dismiss();
                switch (pos) {
                    case 0:
                        ChangePlayerInfoActivity.startActivityForResult(getActivity(), teamId, item, 101, false);
                        break;
                    case 1:
                        //统计 “离开球队”按钮使用
                        QHStatAgentHelper.onEvent(getActivity(), "clk_" + getFragmentTag() + "_leave");
                        showConfirmLeaveDialog();
                        break;
                }
            }
        });
        popWindow.showAsDropDown(anchor);
    }

    private void showNormalMemberWindow(View anchor, final MemberItemModel item) {
        popWindow = new BlackBubblePopWindow(getActivity());
        popWindow.setMenuItem(R.array.member_list_Menu_normal, new BlackBubblePopWindow.onSelectListener() {
            @Override
            public void onClick(int pos) {
                popWindow.dismiss();
                switch (pos) {
                    case 0:
                        // A null or empty team nickname is passed as "" so the input starts blank.
                        showChangeNickNameInTeam(TextUtils.isEmpty(item.getNickInTeam()) ? "" : item.getNickInTeam(), item.getQid());
                        break;
                    case 1:
                        showConfirmLeaveDialog();
                        break;
                }
            }
        });
        popWindow.showAsDropDown(anchor);
    }

    private boolean isLoginUser(String qid) {
        // The login check comes first so the session QID is read only for a logged-in user; an
        // empty qid never matches.
        return UserSessionManager.isUserLoggedIn() && !TextUtils.isEmpty(qid) && UserSessionManager.getInstance().getQID().equals(qid);
    }

    private void showConfirmDeleteDialog(final String qid) {
        // Closes any open confirm or nickname dialog first, so only one dialog is on screen at a
        // time.
        dismissDialog();
        mCustomDialog = new CustomDialog(getActivity());
        mCustomDialog.setDialogTitle(CommonUtils.getResString(R.string.confirm_fire_member_title))
                .setMessage(CommonUtils.getResString(R.string.confirm_fire_member_content))
                .setNegativeButton(CommonUtils.getResString(R.string.dialog_btn_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositionButton(CommonUtils.getResString(R.string.dialog_btn_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The fire request runs only after confirmation, and uses the dealIndex in
                        // effect at that moment.
                        requestFireMember(qid);
                    }
                })
                .show();
    }

    private void showChangeNickNameInTeam(final String nickName, final String qid) {
        // Inflated with no parent because the dialog owns the content view; a new EditText is made
        // on every call.
        View view = mInflater.inflate(R.layout.input_nickname_dialog, null);
        mNickNameInput = (EditText) view.findViewById(R.id.tv_nickname);
        // Input length is capped through LengthFilter with a limit of 14.
        mNickNameInput.setFilters(new InputFilter[]{new LengthFilter(14)});
        mChangeNickNameDialog = new BaseDialog.Builder(getActivity())
                .setTitle(getString(R.string.change_nickname))
                .setContentView(view)
                .setOkBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty input is rejected before the pattern check, so the pattern's
                        // zero-length match never gets through.
                        if (TextUtils.isEmpty(mNickNameInput.getText().toString())) {
                            AppToastUtil.showToast(R.string.nickname_not_null);
                        } else {
                            // Anchored at both ends, so find() succeeds only when every character
                            // is a CJK ideograph in that range, an ASCII letter, a digit or an
                            // underscore; "ab_1" passes, while "ab 1" fails on the space.
                            Pattern pattern = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]*$");
                            Matcher matcher = pattern.matcher(mNickNameInput.getText().toString());
                            if (matcher.find()) {
                                commitNickName(mNickNameInput.getText().toString(), qid);
                                // The request starts before the dialog closes, and the keyboard is
                                // hidden after the dialog is dismissed.
                                mChangeNickNameDialog.dismiss();
                                hidenDialogInputMethod();
                            } else {
                                AppToastUtil.showToast(R.string.nickname_not_special_char);
                            }
                        }
                    }
                })
                .setCancelBtn(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mChangeNickNameDialog.dismiss();
                        hidenDialogInputMethod();
                    }
                })
                .createDialog();
        // Set after the dialog is built, with the cursor placed at the end so the user can append
        // or delete straight away.
        mNickNameInput.setText(nickName);
        if (!TextUtils.isEmpty(mNickNameInput.getText())) {
            mNickNameInput.setSelection(mNickNameInput.getText().length());
        }
        // Showing the keyboard is tied to the dialog actually being shown here.
        if (!mChangeNickNameDialog.isShowing()) {
            mChangeNickNameDialog.show();
            showDialogInputMethod();
        }
    }

    /**
     * 显示软键盘
     */
    private void showDialogInputMethod() {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showInputMethod(mNickNameInput);
            }
        }, 100);
    }

    /**
     * 隐藏软键盘
     */
    private void hidenDialogInputMethod() {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The field is disabled before the keyboard is hidden, so this dialog's input
                // takes no more typing.
                mNickNameInput.setEnabled(false);
                CommonUtils.hideInputMethod(mNickNameInput);
            }
        }, 100);
    }

    /**
     * isChangeSelf is recorded here because the response handler has no qid to compare against.
     */
    private void commitNickName(final String nickName, final String qid) {
        if (isLoginUser(qid)) {
            isChangeSelf = true;
        } else {
            isChangeSelf = false;
        }

        // Cancels any earlier nickname job so only the latest commit reports back. It uses its own
        // field, so a list, fire or leave job in mJob is untouched.
        if (mChangeNickNameJob != null) {
            mChangeNickNameJob.cancel();
            mChangeNickNameJob = null;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("nickInTeam", nickName);
        params.put("teamId", teamId);
        mChangeNickNameJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_CHANGE_PLAYER_NICKNAME, new SimpleInfoModel(), params);
        mChangeNickNameJob.setDownloadJobListener(this);
        mChangeNickNameJob.start();
    }

    private void showConfirmLeaveDialog() {
        // Same single-dialog rule as the fire confirmation, and leaving is sent only after the
        // positive button.
        dismissDialog();
        mCustomDialog = new CustomDialog(getActivity());
        mCustomDialog.setDialogTitle(CommonUtils.getResString(R.string.confirm_leave_team_title))
                .setMessage(CommonUtils.getResString(R.string.confirm_leave_team_content))
                .setNegativeButton(CommonUtils.getResString(R.string.dialog_btn_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositionButton(CommonUtils.getResString(R.string.dialog_btn_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestLeaveTeam();
                    }
                })
                .show();
    }

    private void dismissPopWindow() {
        // isShowing is checked so a popup that is already closed is not dismissed again.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (mCustomDialog != null && mCustomDialog.isShowing())
            mCustomDialog.dismiss();
        if (mChangeNickNameDialog != null && mChangeNickNameDialog.isShowing()) {
            mChangeNickNameDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        dismissPopWindow();
        dismissDialog();
    }

    @Override
    public void onNetError() {
        // Rows already on screen stay visible after a failed request; only an empty list is
        // replaced by the error tip.
        if (mAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mStatusView.showEmptyTips(CommonUtils.getResString(R.string.tip_request_error));
        } else {
            mStatusView.hide();
        }
    }

    @Override
    public void onResponseIntercept() {

    }

    @Override
    public void onItemClick(View anchor, int pos, MemberItemModel item) {
        UserMainActivity.launch(getActivity(), item.getQid());
    }
}
