/*
 * Edits one team member's in-team nickname, shirt number, position and, for a captain, admin role,
 * then sends the changes. The launcher puts the member's current values into intent extras.
 * initData reads them back and builds the picker lists, and initView fills the form and sends
 * clicks on the rows and the save button to onClick. Each picker dialog writes its choice into a
 * selection field. changePlayerInfo then compares those fields with the loaded values and either
 * closes at once or sends one request. A successful reply posts a member-list change event and
 * closes the screen.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.dialog.NormalPickerDialog;
import com.qihoo.lotterymate.dialog.PickerDialog;
import com.qihoo.lotterymate.model.MemberItemModel;
import com.qihoo.lotterymate.model.SimpleInfoModel;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.view.helper.LengthFilter;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChangePlayerInfoActivity extends BaseActivity {

    private String mQid, mTeamId, mNickName, mLocation, mNumber, mRole;// 从其他页面获取
    private Boolean mIsCaptain;// 区别是否是队长
    private View mEditNickNameLayout, mEditLocationLayout, mEditRoleLayout, mEditNumberLayout; // 四个按钮view
    private EditText mEditNickName;
    private TextView mEditRole;
    /**
     * Role loaded from the intent. It is never changed, so changePlayerInfo can tell whether the
     * role picker changed mRole.
     */
    private String mCurRole = "";
    private TextView mEditLocation, mEditNumber;
    /**
     * The request in progress. changePlayerInfo cancels any earlier one before starting a new one,
     * so a repeated save does not leave two requests running.
     */
    private DownloadJob mJob;
    private NormalPickerDialog dialog = null;// 修改位置/号码/权限对话框
    /**
     * Number picker items: "0" to "99" at indexes 0–99 and "无" at index 100, which the number
     * callback checks for.
     */
    private List<String> ASSIGN_NUM = null;
    /**
     * Position and role picker items come from string-array resources loaded in initData.
     */
    private String[] ASSIGN_POS = null;
    private String[] ASSIGN_ROLE = null;
    private int mCurrentSelPosition = 0;// 0，表示未选中任何位置
    /**
     * -2 means "无" was picked, and 0–99 means a new number was picked. Every value, including -1,
     * is sent as assignedNumber.
     */
    private int mCurrentSelNumber = -1;// -1 代表未选中
    /**
     * Nickname as first shown. It stays empty when none was passed in, and the save check compares
     * the edited text with it.
     */
    private String mInShowNickName = "";

    /**
     * Stores the member's current values under the keys that initData reads back. A null or empty
     * nickname is stored as an empty string, and the role is stored as the model's int.
     */
    public static void startActivityForResult(Activity ctx, String gid, MemberItemModel model, int RequestCode,
            boolean isCaptain) {
        Intent intent = new Intent(ctx, ChangePlayerInfoActivity.class);
        intent.putExtra("team_id", gid);
        intent.putExtra("qid", model.getQid());
        intent.putExtra("nick_name", TextUtils.isEmpty(model.getNickInTeam()) ? "" : model.getNickInTeam());
        intent.putExtra("location", model.getAssignedPosition());
        intent.putExtra("number", model.getAssignedNumber());
        intent.putExtra("is_captain", isCaptain);
        intent.putExtra("member_role", model.getRole());
        ctx.startActivityForResult(intent, RequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_player);

        initData();
        initView();
    }

    /**
     * Any exception while reading extras is swallowed, leaving the fields at their defaults. An
     * empty qid or team id then shows a toast and asks the activity to finish. Role code 3 maps to
     * the admin label, and every other value maps to the player label.
     */
    private void initData() {
        try {
            Bundle b = getIntent().getExtras();
            mQid = b.getString("qid");
            mTeamId = b.getString("team_id");
            mNickName = b.getString("nick_name");
            mLocation = b.getString("location");
            mNumber = b.getString("number");
            mIsCaptain = b.getBoolean("is_captain");
            mRole = b.getInt("member_role") == 3 ? "管理员" : "球员";
            mCurRole = mRole;

        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(mQid) || TextUtils.isEmpty(mTeamId)) {
            AppToastUtil.showToast("QID或者TEAM为空");
            finish();
        }

        ASSIGN_ROLE = CommonUtils.getResources().getStringArray(R.array.assign_role);
        ASSIGN_POS = CommonUtils.getResources().getStringArray(R.array.assign_postion);
        ASSIGN_NUM = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            ASSIGN_NUM.add("" + i);
        }
        ASSIGN_NUM.add("无");
    }

    private void initView() {
        initCustomeHeader(R.drawable.navigation_back, getString(R.string.change_player_info), null);

        mEditRoleLayout = findViewById(R.id.memberrole_input_layout);// 成员权限
        // Only captains see the role row, so a non-captain cannot reach the role picker.
        if (!mIsCaptain)
            mEditRoleLayout.setVisibility(View.GONE);
        mEditNickNameLayout = findViewById(R.id.nickname_input_layout);// 球队中
                                                                       // 昵称
        mEditLocationLayout = findViewById(R.id.location_input_layout);// 位置
        mEditNumberLayout = findViewById(R.id.number_input_layout);// 号码
        mEditRoleLayout.setOnClickListener(this);
        mEditNickNameLayout.setOnClickListener(this);
        mEditLocationLayout.setOnClickListener(this);
        mEditNumberLayout.setOnClickListener(this);

        mEditNickName = (EditText) findViewById(R.id.nickname_input);
        mEditLocation = (TextView) findViewById(R.id.location_input);
        mEditNumber = (TextView) findViewById(R.id.number_input);
        mEditRole = (TextView) findViewById(R.id.role_input);

        // The nickname input is capped with LengthFilter(14), and the cursor is moved to the end
        // of any prefilled text.
        mEditNickName.setFilters(new InputFilter[]{new LengthFilter(14)});
        mEditNickName.setText(mNickName.isEmpty() ? "" : mNickName);
        if (!TextUtils.isEmpty(mNickName)) {
            mEditNickName.setSelection(mEditNickName.getText().toString().length());
            mInShowNickName = mEditNickName.getText().toString();
        }
        mEditLocation.setText(mLocation.isEmpty() ? "" : mLocation);
        mEditNumber.setText(mNumber.isEmpty() ? "" : mNumber);
        mEditRole.setText(mRole.isEmpty() ? "" : mRole);

        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void downloadEnd(IModel response) {
        // Every SimpleInfoModel reply shows its message. Only code 0 posts MemberListChangeEvent
        // and closes the screen; any other code leaves the form open so the user can save again.
        if (response instanceof SimpleInfoModel) {
            SimpleInfoModel simpleInfoModel = (SimpleInfoModel) response;
            AppToastUtil.showToast(simpleInfoModel.getxMessage());
            if (simpleInfoModel.getxCode() == 0) {
                EventBus.getDefault().post(new TeamManageEvents.MemberListChangeEvent());
                finish();
            }

        }
    }

    @Override
    public void onNetError() {
        AppToastUtil.showRequestErrorToast();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_menu:
                finish();
                break;
            case R.id.memberrole_input_layout:
                // Each picker row hides the nickname field's soft keyboard before opening its
                // dialog.
                CommonUtils.hideInputMethod(mEditNickName);
                showAssignRoleDialog(mQid, mRole);
                break;
            case R.id.number_input_layout:
                CommonUtils.hideInputMethod(mEditNickName);
                showAssignNumDialog(mQid, mNumber);
                break;
            case R.id.location_input_layout:
                CommonUtils.hideInputMethod(mEditNickName);
                showAssignPosDialog(mQid, mLocation);
                break;
            case R.id.btn_save:
                changePlayerInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Closes without a request when nothing changed, meaning all four hold: the nickname text is
     * unchanged, the number flag is -1, the position is 0 and the role equals the loaded one.
     * Otherwise it always sends the nickname, number and position, and sends the admin flag only
     * for a captain whose role choice differs. Example: picking the third position and "无" as the
     * number sends assignedPosition "3" and assignedNumber "-2".
     */
    private void changePlayerInfo() {
        if (mEditNickName.getText().toString().equals(mInShowNickName) && mCurrentSelNumber == -1
                && mCurrentSelPosition <= 0 && mCurRole.equals(mRole)) {
            finish();// 昵称、号码、位置、权限没有发生任何变化，则直接finish
        } else {
            if (mJob != null) {
                mJob.cancel();
                mJob = null;
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("qid", mQid);
            params.put("teamId", mTeamId);
            params.put("nickInTeam", mEditNickName.getText().toString());
            if (mIsCaptain && !mCurRole.equals(mRole)) {
                // 3 for the admin label, 0 for any other label.
                params.put("admin", "" + (mRole.equals("管理员") ? 3 : 0));
            }
            params.put("assignedNumber", String.valueOf(mCurrentSelNumber));
            params.put("assignedPosition", String.valueOf(mCurrentSelPosition));
            mJob = new DownloadJob(this, ServerUri.URL_CHAGE_PLAYER_INFO, new SimpleInfoModel(), params);
            mJob.setDownloadJobListener(this);
            mJob.start();
        }

    }

    /**
     * 显示分配队员号码Dialog,0~99，以及 “无”
     */
    private void showAssignNumDialog(String qid, String assignedNumber) {
        // Preselects the member's original number string, because the callback never updates
        // mNumber. Example: with an original "10", picking 7 sets mCurrentSelNumber to 7, picking
        // "无" sets it to -2, and picking 10 again resets it to -1.
        dismissDialog();
        dialog = new NormalPickerDialog(this, ASSIGN_NUM, true);
        dialog.setSelItem(assignedNumber);
        dialog.setTitle(R.string.assign_number);
        dialog.setOnItemSelectedListener(new PickerDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int... position) {
                String newNum = "";
                // Index 100 is the trailing "无" entry of ASSIGN_NUM.
                if (position[0] == 100) {
                    // 对应的是 “无”
                    newNum = "无";
                } else {
                    newNum = "" + position[0];
                }
                // Picking the value the member already had resets mCurrentSelNumber to -1, so
                // no change is counted.
                if (!newNum.equals(assignedNumber)) {
                    mCurrentSelNumber = position[0];
                    if (position[0] == 100) {
                        mCurrentSelNumber = -2;// -2 表示选中了“无”
                    }
                } else {
                    mCurrentSelNumber = -1;
                }
                mEditNumber.setText(newNum);
            }
        });
        dialog.show();
    }

    /**
     * 显示分配队员位置Dialog，使用 position + 1，0 表示未选中任何位置
     */
    private void showAssignPosDialog(String qid, String assignedPosition) {
        dismissDialog();
        dialog = new NormalPickerDialog(this, ASSIGN_POS, true);
        dialog.setSelItem(assignedPosition);
        dialog.setTitle(R.string.assign_position);
        dialog.setOnItemSelectedListener(new PickerDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int... position) {
                // Every pick counts as a change, even the member's current position, because
                // nothing compares it with assignedPosition. The index is stored plus one, so the
                // first entry becomes 1 and 0 stays free to mean untouched.
                mCurrentSelPosition = position[0] + 1;
                mEditLocation.setText(ASSIGN_POS[position[0]]);
            }
        });
        dialog.show();
    }

    /**
     * 显示分配队员权限Dialog
     */
    private void showAssignRoleDialog(String qid, String assignedRole) {
        dismissDialog();
        dialog = new NormalPickerDialog(this, ASSIGN_ROLE, false);
        // Preselects whatever mRole holds when the row is clicked, which after an earlier pick is
        // that pick.
        dialog.setSelItem(assignedRole);
        dialog.setTitle(R.string.member_role);
        dialog.setOnItemSelectedListener(new PickerDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int... position) {
                mEditRole.setText(ASSIGN_ROLE[position[0]]);
                // The chosen label goes straight into mRole, while mCurRole keeps the loaded role
                // for the change check.
                mRole = ASSIGN_ROLE[position[0]];

            }
        });
        dialog.show();
    }

    /**
     * Dismisses a visible picker before the dialog field is replaced, so the old dialog is not
     * left on screen with no reference to it.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
