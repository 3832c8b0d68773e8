/*
 * Lets the user search stored fields by keyword, for a caller that starts it for a result with
 * ACTIVITY_REQUEST_CODE. When it opens, it shows the saved recent-search records under a header.
 * Each search reads the local FieldsDB, appends the typed keyword as an extra row, and swaps the
 * header-topped record list for the results.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.dao.FieldsDB;
import com.qihoo.lotterymate.dao.ManageSharedPrefrence;
import com.qihoo.lotterymate.model.Field;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.view.adapter.FieldSearchAdapter;
import com.qihoo.lotterymate.widgets.ClearableEditText;
import com.qihoo.lotterymate.widgets.recycleviewwrap.WrapRecyclerView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

import java.util.ArrayList;

public class FieldSearchActivity extends BaseActivity {
    /**
     * The request code used by both launchers, so the caller can match the result in
     * onActivityResult.
     */
    public static final int ACTIVITY_REQUEST_CODE = 10119;
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";

    private FieldsDB mFieldsDB;


    private ImageView btnSearch;
    private ClearableEditText mEditTextSearch;

    private WrapRecyclerView mRecyclerView;
    private FieldSearchAdapter mAdapter;

    private ArrayList<Field> listResult;
    private String keyword;

    /**
     * Only an Activity context can receive a result, so any other context falls back to a plain
     * start with no result.
     */
    public static void launcher(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FieldSearchActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
        } else {
            context.startActivity(intent);
        }
    }

    public static void launcher(Fragment fragment) {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), FieldSearchActivity.class);
        fragment.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_search);
        initCustomeHeader(R.drawable.navigation_back, "添加场地", null);
        initData();
        initUi();
    }

    /**
     * Sets up the search box and list, then fills the list with saved search records if any exist.
     */
    private void initUi() {
        btnSearch = (ImageView) findViewById(R.id.image_search);
        btnSearch.setOnClickListener(this);

        mRecyclerView = (WrapRecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // editTextSearch
        mEditTextSearch = (ClearableEditText) findViewById(R.id.search_input);
        mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                }
                return false;
            }
        });
        mAdapter = new FieldSearchAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideInputMethod(mEditTextSearch);
                return false;
            }
        });

        ArrayList<Field> listRecord = ManageSharedPrefrence.getFieldSearchRecordList();
        // A null record list leaves the adapter empty and adds no header.
        if (listRecord != null) {
            mAdapter.updateItems(listRecord);
            mRecyclerView.addHeaderView(getHeaderRecord());
        }
    }

    /**
     * Header label for the recent-search list; doSearch removes it once results replace the
     * records.
     */
    private TextView getHeaderRecord() {
        TextView header = new TextView(this);
        header.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_list_header_with_bottom_line));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(params);
        header.setPadding(getResources().getDimensionPixelSize(R.dimen.spacing_large2), 0, 0, getResources().getDimensionPixelSize(R.dimen.default_ver_padding));
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        header.setTextColor(getResources().getColor(R.color.text_gray));
        header.setText(R.string.lately_search);
        return header;
    }

    /**
     * The keyboard is hidden first. An empty keyword only shows a toast and leaves the current
     * list unchanged; any other keyword refills listResult from a like-match on the local
     * database.
     */
    private void doSearch() {
        CommonUtils.hideInputMethod(mEditTextSearch);
        keyword = mEditTextSearch.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            AppToastUtil.showToast(R.string.search_keyword_empty);
        } else {
            listResult.clear();
            listResult.addAll(mFieldsDB.getLikeListWithKeyword(keyword));
            if (!TextUtils.isEmpty(keyword)) {
                // The typed keyword is appended as one more row with data type 1, after the
                // database matches. For example, "park" with two matches gives three rows, the
                // last being the typed text.
                Field field = new Field();
                field.setName(keyword);
                field.setDataType(1);
                listResult.add(field);
            }

            // After 100 ms the recent-search header is removed and the same listResult instance is
            // given to the adapter.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.resetHeaderView();
                    mAdapter.updateItems(listResult);
                }
            }, 100);
        }
    }

    /**
     * Creates the database helper and the reused result list before initUi wires any search
     * trigger.
     */
    private void initData() {
        mFieldsDB = new FieldsDB();
        listResult = new ArrayList<>();
    }

    @Override
    public void downloadEnd(IModel response) {

    }

    @Override
    public void onNetError() {

    }


    @Override
    public void onClick(View v) {
        // Back in the header closes the screen; the search icon logs a statistics event and then
        // runs doSearch.
        if (v.getId() == R.id.header_left_menu) {
            finish();
        } else if (v.getId() == R.id.image_search) {
            QHStatAgentHelper.onEvent(FieldSearchActivity.this, "clk_" + getActivityTag() + "_search");
            doSearch();
        }
    }
}
