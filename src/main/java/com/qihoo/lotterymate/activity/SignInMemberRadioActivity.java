/*
 * Single-choice picker that shows a grid of SigninMember entries and returns the one tapped. A
 * caller passes the list, an optional preselected id, a position and a goal flag through launch.
 * initData reads them and titles the bar as goal or assist, and initUI fills a MemberRadioAdapter
 * with refresh and the bottom bar turned off. When the adapter reports a check,
 * onMemberRadioChecked echoes the flag and position, adds the member if it is checked, sets
 * RESULT_OK and finishes.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.SigninMember;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.view.adapter.BaseMemberRadioAdapter;
import com.qihoo.lotterymate.view.adapter.MemberRadioAdapter;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.pullableview.PullableGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员选择框 （单选样式）
 */
public class SignInMemberRadioActivity extends BaseActivity implements BaseMemberRadioAdapter.OnMemberRadioCheckedListener {


    /**
     * Request code used by both launch overloads for callers to match in onActivityResult.
     */
    public static final int ACTIVITY_REQUEST_CODE = 10111;

    private static final String KEY_LIST = "list";
    private static final String KEY_CHECKED_ID = "checkedId";
    public static final String KEY_GOAL_FLAG = "goalFlag";
    public static final String KEY_POSITION = "position";
    public static final String KEY_CHECKED_ITEM = "checkedItem";

    /**
     * RadioButton adapter
     */
    protected MemberRadioAdapter mAdapter;
    /**
     * 来源数据
     */
    private List<SigninMember> list;

    /**
     * Id of the member preselected on open; skipped when null or empty.
     */
    private String checkedId;

    /**
     * 是否是进球
     */
    private boolean isGoal;

    /**
     * position
     */
    private int position;

    /**
     * 下拉刷新控件
     */
    protected PullLayout pullLayout;

    protected PullableGridView mListView;
    protected Button btnReverseSelection;
    protected Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members_radio);
        // The header is built here with a generic title, which initData then replaces through
        // titleBar, so initData has to run after this call.
        initCustomeHeader(R.drawable.navigation_back, "请选择球员", null);

        initData();
        initUI();
    }

    /**
     * get intent data
     */
    private void initData() {
        // Unchecked cast; launch puts the list as an ArrayList of SigninMember.
        list = (List<SigninMember>) getIntent().getSerializableExtra(KEY_LIST);
        checkedId = getIntent().getStringExtra(KEY_CHECKED_ID);
        // Defaults to -1 when absent and is returned unchanged in the result.
        position = getIntent().getIntExtra(KEY_POSITION, -1);

        isGoal = getIntent().getBooleanExtra(KEY_GOAL_FLAG, false);

        if (isGoal) {
            titleBar.setTitle("进球");
        } else {
            titleBar.setTitle("助攻");
        }
    }

    /**
     * init ui
     */
    private void initUI() {
        mAdapter = new MemberRadioAdapter(this);
        mAdapter.updateList(list);

        if (!TextUtils.isEmpty(checkedId)) {
            mAdapter.setCheckedMemberId(checkedId);
        }

        pullLayout = (PullLayout) findViewById(R.id.pulllayout);

        mListView = (PullableGridView) findViewById(R.id.member_list);
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }

        pullLayout.setPullable(mListView);
        // Pull-down refresh is switched off; the list comes only from the intent.
        pullLayout.setPullDownable(false);

        btnReverseSelection = (Button) findViewById(R.id.btn_reverse_selection);
        btnReverseSelection.setOnClickListener(this);
        // Reverse selection is registered but hidden, and the bottom layout is hidden too, so
        // tapping a member is the only way to choose.
        btnReverseSelection.setVisibility(View.GONE);

        findViewById(R.id.layout_bottom).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_menu:
                finish();
                break;
        }
    }

    /**
     * start activity
     *
     * @param activity
     * @param list
     * @param checkedId
     * @param isGoal    是否是进球
     */
    public static void launch(Activity activity, ArrayList<SigninMember> list, String checkedId, int position, boolean isGoal) {

        // A null activity or list makes the call return without opening the picker.
        if (activity == null || list == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(KEY_LIST, list);
        intent.putExtra(KEY_CHECKED_ID, checkedId);
        intent.putExtra(KEY_POSITION, position);

        intent.putExtra(KEY_GOAL_FLAG, isGoal);

        intent.setClass(activity, SignInMemberRadioActivity.class);
        activity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
    }


    /**
     * start activity for fragment
     *
     * @param fragment
     * @param list
     * @param checkedId
     * @param isGoal    是否是进球
     * @param position
     */
    public static void launch(Fragment fragment, ArrayList<SigninMember> list, String checkedId, int position, boolean isGoal) {

        if (fragment == null || list == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(KEY_LIST, list);
        intent.putExtra(KEY_CHECKED_ID, checkedId);
        intent.putExtra(KEY_POSITION, position);

        intent.putExtra(KEY_GOAL_FLAG, isGoal);

        // Started through the fragment so the result is delivered to that fragment's
        // onActivityResult; getActivity supplies the context for the component.
        intent.setClass(fragment.getActivity(), SignInMemberRadioActivity.class);
        fragment.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
    }


    @Override
    public void downloadEnd(IModel response) {

    }

    @Override
    public void onNetError() {

    }

    /**
     * Called by the adapter. When ischecked is false the result still carries RESULT_OK but no
     * KEY_CHECKED_ITEM, so callers must handle a missing member.
     */
    @Override
    public void onMemberRadioChecked(boolean ischecked, SigninMember signinMember) {
        Intent result = new Intent();
        // The goal flag and position are sent back with every result so the caller can tell which
        // slot the answer belongs to.
        result.putExtra(KEY_GOAL_FLAG, isGoal);
        result.putExtra(KEY_POSITION, position);

        if (ischecked) {
            result.putExtra(KEY_CHECKED_ITEM, signinMember);
        }

        setResult(RESULT_OK, result);

        finish();
    }
}
