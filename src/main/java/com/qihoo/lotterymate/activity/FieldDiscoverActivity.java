/*
 * Shows sports fields from the local FieldsDB, filtered by a search keyword and an optional
 * province and sorted by distance. On startup it reads the saved location, takes a default
 * province from the first row of a location query, and runs the first search once the views are
 * built. Each search action, search-icon tap or province pick reruns doSearch, which refills the
 * shared mFieldArrayList and switches between the list and the empty status view. A pull-down asks
 * LocationEventManager for one new fix; the listener callbacks go through mHandler, which ends the
 * pull, refreshes the adapter's location and results, and shows or hides a header asking the user
 * to turn on GPS.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.LocationEventManager;
import com.qihoo.lotterymate.dao.FieldsDB;
import com.qihoo.lotterymate.dialog.ProvincePickerDialog;
import com.qihoo.lotterymate.match.interfaces.MoreResultInterface;
import com.qihoo.lotterymate.model.AppLocation;
import com.qihoo.lotterymate.model.Field;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.sharedPref.AppSharedPrefrence;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.view.adapter.FieldDiscoverAdapter;
import com.qihoo.lotterymate.widgets.ClearableEditText;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.recycleviewwrap.PullableRecyclerView;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FieldDiscoverActivity extends BaseActivity implements LocationEventManager.OnLocationRefreshListener, PullLayout.OnPullDownListener {
    /**
     * Opened once in initData and used by every later search, so initData must run before initUi
     * schedules the first doSearch.
     */
    private FieldsDB mFieldsDB;


    private ImageView btnSearch;
    private ClearableEditText mEditTextSearch;

    private PullableRecyclerView mRecyclerView;
    private FieldDiscoverAdapter mAdapter;
    /**
     * One list reused for every search: doSearch clears and refills it, then hands it to the
     * adapter.
     */
    private ArrayList<Field> mFieldArrayList;
    private StatusView mStatusView;

    /**
     * Starts as the location saved in shared preferences and is replaced on each successful
     * refresh; null means searches match by keyword only.
     */
    private AppLocation mAppLocation;
    private TextView tvProvince;
    private ProvincePickerDialog mDialog;
    /**
     * The province used to filter searches; it stays null when there is no saved location or the
     * startup query returns no rows.
     */
    private ProvincePickerDialog.Province mProvince;
    private PullLayout mPullLayout;
    /**
     * Built once in initUi so adjustHeader adds and removes the same view.
     */
    private TextView headerOpenGPS;

    public static void launcher(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FieldDiscoverActivity.class);
        context.startActivity(intent);
    }

    /**
     * Starts from the fragment rather than its activity, so the fragment is the caller of record.
     */
    public static void launcher(Fragment fragment) {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), FieldDiscoverActivity.class);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_discorver);
        initCustomeHeader(R.drawable.navigation_back, "发现球场", null);
        // Registered for the life of the screen and removed again in finish() or onDestroy().
        LocationEventManager.getInstance().registerOnLocationRefreshListener(this);
        initData();
        initUi();
    }


    /**
     * Wires the search box, province label, pull-to-refresh list and status view, then schedules
     * the first search.
     */
    private void initUi() {
        btnSearch = (ImageView) findViewById(R.id.image_search);
        btnSearch.setOnClickListener(this);
        // editTextSearch
        mEditTextSearch = (ClearableEditText) findViewById(R.id.search_input);
        mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a query, and returning false leaves
                // the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                }
                return false;
            }
        });
        tvProvince = (TextView) findViewById(R.id.tv_location);
        tvProvince.setOnClickListener(this);
        findViewById(R.id.image_search).setOnClickListener(this);

        mPullLayout = (PullLayout) findViewById(R.id.pull_layout);
        mStatusView = (StatusView) findViewById(R.id.status_view);
        // The empty tip is set once here; doSearch only toggles the status view's visibility after
        // that.
        mStatusView.showEmptyTips(getString(R.string.no_field_find));
        mStatusView.setVisibility(View.GONE);
        mRecyclerView = (PullableRecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Only pull-down is enabled, and it refreshes the location instead of loading more rows.
        mPullLayout.setPullUpable(false);
        mPullLayout.setPullDownable(true);
        mPullLayout.setPullable(mRecyclerView);
        mPullLayout.setOnPullDownListener(this);
        mAdapter = new FieldDiscoverAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        // Any touch on the list hides the keyboard; returning false lets scrolling and clicks go
        // through.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideInputMethod(mEditTextSearch);
                return false;
            }
        });

        // Posted on the list, so the default province label and first search run 100 ms after
        // onCreate returns, when the adapter and status view exist.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mProvince != null) {
                    tvProvince.setText(mProvince.name);
                }
                doSearch();
            }
        }, 100);

        headerOpenGPS = getHeaderOpenGPS();
    }

    /**
     * Adds the header only when GPS is off and the list has no header yet, so repeated refreshes
     * never stack duplicates; once GPS is on, every header is cleared.
     */
    private void adjustHeader() {
        if (!LocationEventManager.isGpsOPen(this) && mRecyclerView.getHeaderViewsCount() == 0) {
            mRecyclerView.addHeaderView(headerOpenGPS);
        } else if (LocationEventManager.isGpsOPen(this)) {
            mRecyclerView.resetHeaderView();
        }
    }

    private TextView getHeaderOpenGPS() {
        TextView header = new TextView(this);
        header.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_list_header_with_bottom_line));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(params);
        header.setPadding(getResources().getDimensionPixelSize(R.dimen.spacing_large2), 0, 0, getResources().getDimensionPixelSize(R.dimen.default_ver_padding));
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        header.setTextColor(getResources().getColor(R.color.text_gray));
        header.setText(getString(R.string.open_gps_tip));
        return header;
    }

    /**
     * Any visible picker is dismissed first so only one is shown; the current province is passed
     * in, and a pick stores the province, updates the label and searches again.
     */
    private void showLocationPickerDialog() {
        dismissDialog();
        mDialog = new ProvincePickerDialog(FieldDiscoverActivity.this, mProvince, true);
        mDialog.setOnAreaChoosedListener(new ProvincePickerDialog.OnAreaChoosedListener() {
            @Override
            public void onAreaChoosed(ProvincePickerDialog.Province province) {
                mProvince = province;
                tvProvince.setText(mProvince.name);
                doSearch();
            }
        });
        mDialog.show();
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Three query paths: no location means a keyword-only match; with a location and a province
     * whose id is not -1, rows are filtered by that id; otherwise only the keyword and coordinates
     * are passed. Results are then sorted by ascending distance, for example 3.2 and 0.5 become
     * 0.5, 3.2.
     */
    private void doSearch() {
        mFieldArrayList.clear();
        if (mAppLocation == null) {
            mFieldArrayList.addAll(mFieldsDB.getLikeListWithKeyword(mEditTextSearch.getText().toString()));
        } else {
            if (mProvince != null && mProvince.id != -1) {
                mFieldArrayList.addAll(mFieldsDB.getFieldListWithConditions(mEditTextSearch.getText().toString(),
                        Integer.toString(mProvince.id), "", mAppLocation.getLatitude(), mAppLocation.getLongitude()));
            } else {
                mFieldArrayList.addAll(mFieldsDB.getFieldListWithConditions(mEditTextSearch.getText().toString(),
                        "", "", mAppLocation.getLatitude(), mAppLocation.getLongitude()));
            }
        }

        Collections.sort(mFieldArrayList, new Comparator<Field>() {
            @Override
            public int compare(Field lhs, Field rhs) {
                return Double.compare(lhs.getDistance(), rhs.getDistance());
            }
        });
        mAdapter.updateItems(mFieldArrayList);
        // No rows hides the list and shows the empty tip; otherwise the list is scrolled back to
        // the top so the nearest field is visible.
        if (mFieldArrayList.size() == 0) {
            mStatusView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mStatusView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * With a saved location, the first row of a query with empty keyword and province and a third
     * argument of "1" gives the default province id and name. The two suffix characters are
     * stripped from the name before it is shown.
     */
    private void initData() {
        mAppLocation = AppSharedPrefrence.getAppLocation();
        mFieldsDB = new FieldsDB();
        if (mAppLocation != null) {
            List<?> fields = mFieldsDB.getFieldListWithConditions("",
                    "", "1", mAppLocation.getLatitude(), mAppLocation.getLongitude());
            if (!fields.isEmpty()) {
                Field field = (Field) fields.get(0);
                mProvince = new ProvincePickerDialog.Province();
                mProvince.id = Integer.parseInt(field.getProvId());
                mProvince.name = field.getProvince().replace("省", "").replace("市", "");
            }
        }
        mFieldArrayList = new ArrayList<>();
    }

    /**
     * Unregisters here as well as in onDestroy, so location callbacks stop as soon as the screen
     * starts closing.
     */
    @Override
    public void finish() {
        LocationEventManager.getInstance().unRegisterOnLocationRefreshListener(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        LocationEventManager.getInstance().unRegisterOnLocationRefreshListener(this);
        super.onDestroy();
    }

    @Override
    public void downloadEnd(IModel response) {

    }

    @Override
    public void onNetError() {

    }

    @Override
    public void onClick(View v) {
        // The header back button, the province label and the search icon all route here through
        // the listeners set in initUi.
        if (v.getId() == R.id.header_left_menu) {
            finish();
        } else if (v.getId() == R.id.tv_location) {
            // The statistics event name is built from the activity tag, for example "clk_" + tag +
            // "_loc".
            QHStatAgentHelper.onEvent(FieldDiscoverActivity.this, "clk_" + getActivityTag() + "_loc");
            showLocationPickerDialog();
        } else if (v.getId() == R.id.image_search) {
            QHStatAgentHelper.onEvent(FieldDiscoverActivity.this, "clk_" + getActivityTag() + "_search");
            CommonUtils.hideInputMethod(mEditTextSearch);
            doSearch();
        }
    }

    @Override
    public void onLocationRefreshed(AppLocation location) {
        mAppLocation = location;
        mHandler.sendEmptyMessageAtTime(0, 10);
    }


    @Override
    public void onLocationRefreshedError() {
        // what -1 ends the pull without a new search, but the GPS header is still adjusted.
        mHandler.sendEmptyMessageAtTime(-1, 10);
    }

    @Override
    public void onPullDown(PullLayout pl) {
        setPullLayoutFooter(true);
        LocationEventManager.getInstance().singleRequestLocation();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message code is passed to the pull layout so it can finish the refresh with a
            // success or error state.
            mPullLayout.notifyPullHandled(msg.what);
            if (msg.what == 0) {
                mAdapter.setAppLocation(mAppLocation);
                doSearch();
            }
            adjustHeader();
        }
    };
    /**
     * Only footers that implement MoreResultInterface are updated; any other footer is left as it
     * is.
     */
    private void setPullLayoutFooter(boolean moreFooter) {
        if (mPullLayout.getFooterView() != null && mPullLayout.getFooterView() instanceof MoreResultInterface) {
            ((MoreResultInterface)mPullLayout.getFooterView()).setHasMoreResult(moreFooter);
        }
    }
}
