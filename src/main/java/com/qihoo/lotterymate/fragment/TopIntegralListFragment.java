/*
 * Shows the standings table for the inherited mLeague in an expandable list with pull-to-refresh.
 * The league type chooses the mode: type 1 requests a LeagueIntegralRankModel shown as at most one
 * group, type 2 requests a CupIntegralRankModel with one group per sort name, and any other type
 * shows an error tip. onLeagueChanged clears the adapter and calls update, which sets the header
 * and adapter and then requests. onResume repeats this while no response is held. downloadEnded
 * stores the response in model, fills the adapter, expands every group and rebuilds a colour
 * legend footer, which in league mode reads the stored model.
 */
package com.qihoo.lotterymate.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.adapter.TopIntegralAdapter;
import com.qihoo.lotterymate.api.ServerUriDatabase;
import com.qihoo.lotterymate.model.CupIntegralRankModel;
import com.qihoo.lotterymate.model.LeagueIntegralRankModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.DensityUtil;
import com.qihoo.lotterymate.utils.ImageUtil;
import com.qihoo.lotterymate.utils.NumberFormatUtil;
import com.qihoo.lotterymate.widgets.IphoneTreeView;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class TopIntegralListFragment extends DataFragment {

    /**
     * 全部积分榜
     */
    public static final int TYPE_WHOLE_RANK = 1001;

    /**
     * 主队积分榜
     */
    public static final int TYPE_HOME_RANK = 1002;

    /**
     * 客队积分榜
     */
    public static final int TYPE_AWAY_RANK = 1003;

    /**
     * 联赛查询参数
     */
    private static final String REQUEST_KEY_LEAGUEID = "leagueid";

    /**
     * 赛季查询参数
     */
    private static final String REQUEST_KEY_SEASON = "season";


    private IphoneTreeView mExListView;
    private TopIntegralAdapter mAdapter;

    private DownloadJob mJob;
    private View colorTipFooterView;
    private PullLayout pullLayout;
    /**
     * The last response from downloadEnded. Null means data must be loaded again, which onResume
     * checks, and createColorTipView casts this to the league model in league mode.
     */
    private IModel model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mAdapter = new TopIntegralAdapter(mActivity);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_top_integral_list, container, false);
    }

    @Override
    public void onLeagueChanged() {
        if (mFooterView != null)
            mFooterView.showLoading();
        // Clearing the stored response makes onResume reload if this request does not complete
        // before the fragment is resumed again.
        model=null;
        // update is only reached once the adapter exists, and the old legend footer is taken off
        // before the list is refilled.
        if (mAdapter != null) {
            mAdapter.clear();
            if (colorTipFooterView != null) {
                mExListView.removeFooterView(colorTipFooterView);
            }
            update();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mFooterView.adjustUi();
        // mFooterView is created in init from onViewCreated, which runs before onResume, so
        // adjustUi has a view to act on.
        if (model == null && mLeague != null) {
            onLeagueChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void onResponseIntercept() {
        // Ends the pull with -1, the same value used for network errors and a missing or unknown
        // league, while downloadEnded passes 0.
        pullLayout.notifyPullHandled(-1);
    }

    @Override
    public void onCancelProgDlg() {
        // Only a job that is still running is cancelled. onDestroyView also calls this.
        if (mJob != null && mJob.isRunning()) {
            mJob.cancel();
        }
    }

    @Override
    public void downloadEnded(IModel model) {
        // The response is stored before the list is built, because createColorTipView reads
        // this.model rather than a parameter.
        this.model = model;
        pullLayout.notifyPullHandled(0);
        mFooterView.hide();
        if (model instanceof LeagueIntegralRankModel) {
            updateLeagueIntegralList((LeagueIntegralRankModel) model);
        } else if (model instanceof CupIntegralRankModel) {
            updateCupIntegralList((CupIntegralRankModel) model);
        }
    }

    public void onRefresh() {
        // With no league, the refresh is handed to dataEventListener when one is set. Otherwise
        // requestIntegralInfo ends the pull and shows the error tip.
        if(mLeague==null && dataEventListener!=null){
            dataEventListener.onRefresh();
        }else{
            requestIntegralInfo();
        }
    }


    private void init() {
        mExListView = (IphoneTreeView) getView().findViewById(R.id.top_integral_exlistview);

        pullLayout = (PullLayout) getView().findViewById(R.id.fragment_integral_pulllayout);
        pullLayout.setOnPullDownListener(new PullLayout.OnPullDownListener() {
            @Override
            public void onPullDown(PullLayout pullLayOut) {
                TopIntegralListFragment.this.onRefresh();
            }
        });

        // The inherited mFooterView is created only here, once the fragment's view exists, and it
        // is attached to the expandable list.
        mFooterView = new StatusView(getActivity());
        mFooterView.attach(mExListView, true);

        // Groups stay expanded; swallow group clicks
        mExListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so groups are only ever expanded, by
                // expandAllGroup.
                return true;
            }
        });
    }

    public void update() {
        if (mLeague != null) {
            // The type is parsed with a default of zero, so a missing or non-numeric type matches
            // neither branch. The header and adapter are then left unchanged, and
            // requestIntegralInfo shows the error tip.
            if (NumberFormatUtil.ParseIntegerDefaultZero(mLeague.getLeagueType()) == 2) {
                mExListView.setHeaderView(LayoutInflater.from(mActivity).inflate(R.layout.item_integral_group_cup, mExListView, false));
                mExListView.setAdapter(mAdapter);
            } else if (NumberFormatUtil.ParseIntegerDefaultZero(mLeague.getLeagueType()) == 1) {
                mExListView.setHeaderView(LayoutInflater.from(mActivity).inflate(R.layout.item_integral_group_league, mExListView, false));
                mExListView.setAdapter(mAdapter);
            }
        }
        requestIntegralInfo();

    }

    private void requestIntegralInfo() {
        if (mLeague == null) {
            pullLayout.notifyPullHandled(-1);
            mFooterView.showEmptyTips(CommonUtils.getResString(R.string.tip_request_error));
        } else {


            // A newer request cancels the older job, so only the latest job is held in mJob.
            if (mJob != null) {
                mJob.cancel();
            }

            IModel dataModel;
            if (NumberFormatUtil.ParseIntegerDefaultZero(mLeague.getLeagueType()) == 1) {
                dataModel = new LeagueIntegralRankModel();
            } else if (NumberFormatUtil.ParseIntegerDefaultZero(mLeague.getLeagueType()) == 2) {
                dataModel = new CupIntegralRankModel();
            } else {
                pullLayout.notifyPullHandled(-1);
                mFooterView.showEmptyTips(CommonUtils.getResString(R.string.tip_request_error));
                return;
            }

            HashMap<String, String> params = new HashMap<String, String>();
            // The league id is converted to a string by concatenation, and the season is always
            // sent empty.
            params.put(REQUEST_KEY_LEAGUEID, "" + mLeague.getLeagueID());
            params.put(REQUEST_KEY_SEASON, "");
            mJob = new DownloadJob(ServerUriDatabase.QUERY_INTEGRAL_RANK, dataModel, params);
            mJob.setDownloadJobListener(this);
            mJob.start();
        }
    }

    private void updateLeagueIntegralList(LeagueIntegralRankModel leagueIntegralModel) {
        // League mode puts the whole list into a single group. A null or empty list gives zero
        // groups, which leads to the no-data tip below.
        ArrayList<ArrayList<LeagueIntegralRankModel.IntegralInfo>> leagueChildList = new ArrayList<ArrayList<LeagueIntegralRankModel.IntegralInfo>>();
        ArrayList<LeagueIntegralRankModel.IntegralInfo> leagueChild = leagueIntegralModel.getMatchIntegralList();
        if (leagueChild != null && leagueChild.size() > 0) {
            leagueChildList.add(leagueChild);
        }

        // One empty group title is added per group, so here the list holds zero or one entry.
        ArrayList<String> groupList = new ArrayList<String>();
        if (leagueChildList.size() > 0) {
            for (int i = 0; i < leagueChildList.size(); i++) {
                groupList.add("");
            }
        }

        // League mode passes TYPE_WHOLE_RANK as the rank type, while cup mode passes 0.
        mAdapter.setData(NumberFormatUtil.ParseIntegerDefaultZero(mLeague.getLeagueType()), TYPE_WHOLE_RANK, groupList, leagueChildList);
        mAdapter.notifyDataSetChanged();
        expandAllGroup();

        if (mAdapter.getGroupCount() == 0) {
            mFooterView.showEmptyTips("暂无数据");
        } else {
            if (colorTipFooterView != null) {
                mExListView.removeFooterView(colorTipFooterView);
            }

            // The legend is rebuilt for every response rather than reused. It can be null when the
            // league has no qualification colours, hence the check.
            colorTipFooterView = createColorTipView();
            if (colorTipFooterView != null) {
                mExListView.addFooterView(colorTipFooterView, null, false);
            }
        }


    }

    private void updateCupIntegralList(CupIntegralRankModel cupIntegralModel) {
        ArrayList<String> nameList = new ArrayList<String>();
        // In cup mode, group titles come from getSortNameList and the children from
        // getCupIntegralList, both handed to setData.
        nameList.addAll(Arrays.asList(cupIntegralModel.getSortNameList()));

        mAdapter.setData(NumberFormatUtil.ParseIntegerDefaultZero(mLeague.getLeagueType()),
                0, nameList, cupIntegralModel.getCupIntegralList());

        mAdapter.notifyDataSetChanged();
        expandAllGroup();

        if (mAdapter.getGroupCount() == 0) {
            mFooterView.showEmptyTips("暂无数据");
        } else {
            if (colorTipFooterView != null) {
                mExListView.removeFooterView(colorTipFooterView);
            }

            colorTipFooterView = createColorTipView();
            mExListView.addFooterView(colorTipFooterView, null, false);
        }
    }

    private void expandAllGroup() {
        // Every group is expanded after each data change, because group clicks are swallowed and
        // cannot open them.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mExListView.expandGroup(i);
        }
    }

    private View createColorTipView() {
        // Returns no footer when the fragment has no activity.
        if (mActivity == null) return null;

        int paddingHor = DensityUtil.dip2px((int) CommonUtils.getResources().getDimension(R.dimen.spacing));
        int paddingVer = DensityUtil.dip2px((int) CommonUtils.getResources().getDimension(R.dimen.spacing_small));

        // Cup mode's legend is a single line of text on a white background.
        if (NumberFormatUtil.ParseIntegerDefaultZero(mLeague.getLeagueType()) == 2) {
            TextView v = new TextView(mActivity);
            v.setText("备注：红色球队表示已出线");
            v.setBackgroundColor(CommonUtils.getResColor(R.color.white));
            v.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            v.setTextColor(CommonUtils.getResColor(R.color.darkgray));
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.getResources().getDimension(R.dimen.textsize_s));
            v.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
            return v;
        } else if (NumberFormatUtil.ParseIntegerDefaultZero(mLeague.getLeagueType()) == 1) {
            // League mode builds the legend from the stored response's qualification colours. A
            // null or empty list gives no footer.
            ArrayList<LeagueIntegralRankModel.QualificationColor> list = ((LeagueIntegralRankModel) model).getQualificationColorList();
            if (list == null || list.isEmpty()) return null;

            LinearLayout lay = new LinearLayout(mActivity);
            lay.setBackgroundColor(CommonUtils.getResColor(R.color.white));
            lay.setOrientation(LinearLayout.VERTICAL);
            lay.setPadding(paddingHor, paddingVer, paddingHor, 0);
            // Placeholders needed to fill the last row of three
            int needEmptyCount = 0;
            // Counts the spacers needed to fill the last row of three. For example, 7 colours
            // leave 7 % 3 = 1 item in the last row, so 3 - 1 = 2 spacers are added, and 6 colours
            // need none.
            if (list.size() % 3 == 0) {
                needEmptyCount = 0;
            } else {
                needEmptyCount = 3 - list.size() % 3;
            }

            LinearLayout subLay = null;
            for (int i = 0; i < list.size(); i++) {
                // A new row starts at index 0, 3, 6 and so on. Each row is full width with a
                // bottom margin of paddingVer.
                if (i == 0 || i % 3 == 0) {
                    subLay = new LinearLayout(mActivity);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, 0, 0, paddingVer);
                    lay.addView(subLay, lp);
                }

                LeagueIntegralRankModel.QualificationColor item = list.get(i);
                // Color.parseColor throws IllegalArgumentException when the colour string cannot
                // be parsed.
                int colorValue = Color.parseColor(item.getColor());
                // Each item shows a coloured circle, sized from the spacing dimension, to the left
                // of its description.
                Bitmap imgBitmap = ImageUtil.createCircleWithColor(
                        DensityUtil.dip2px((int) CommonUtils.getResources()
                                .getDimension(R.dimen.spacing)), colorValue);

                TextView v = new TextView(mActivity);
                v.setTextColor(CommonUtils.getResColor(R.color.darkgray));
                v.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(imgBitmap).getCurrent(), null, null, null);
                v.setCompoundDrawablePadding(paddingVer / 2);
                v.setPadding(0, 0, paddingVer, 0);
                v.setSingleLine();
                v.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                v.setEllipsize(TextUtils.TruncateAt.END);
                v.setText(item.getDesc());
                v.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.getResources().getDimension(R.dimen.textsize_s));

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Items wrap their content and carry no weight. The weighted spacers added below
                // therefore take the leftover width in the last row.
                subLay.addView(v, lp);
            }

            if (needEmptyCount > 0) {
                // subLay still refers to the last row after the loop, so the zero-width, weight-1
                // spacers are added to that row. With 7 colours, the last row holds one item and
                // two spacers.
                for (int i = 0; i < needEmptyCount; i++) {
                    View v = new View(mActivity);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.weight = 1f;
                    subLay.addView(v, lp);
                }
            }
            return lay;
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onNetError() {
        // A network error keeps any rows already shown, ends the pull with -1 and shows the error
        // tip.
        pullLayout.notifyPullHandled(-1);
        mFooterView.showEmptyTips(CommonUtils.getResString(R.string.tip_request_error));
    }

    @Override
    public void onDestroyView() {
        // A running job is cancelled as the view goes away, because downloadEnded and the error
        // callbacks use pullLayout and the list.
        onCancelProgDlg();
        super.onDestroyView();
    }
}
