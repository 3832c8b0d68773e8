/*
 * Reuses the team search as a picker started for a result: it opens on saved search history
 * instead of making a request, hides the location controls and requires a keyword. When a search
 * finds nothing, or its last page arrives, an AddTeamItem built from the keyword is shown in the
 * list. A tapped item is saved to history and returned to the caller under "data".
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.dao.ManageSharedPrefrence;
import com.qihoo.lotterymate.model.TeamInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 寻找一个球队。
 */
public class GetFindTeamInfoActivity extends FindTeamActivity {
    private List<TeamInfoModel> mHistoryModel = new ArrayList<>();


    public static void start(Activity activity, int requestCode) {
        Intent starter = new Intent(activity, GetFindTeamInfoActivity.class);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate makes no request here, because isLoadListAtFirstIn returns false.
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.add_partner));

        ArrayList<TeamInfoModel> history = ManageSharedPrefrence.getTeamSearchHistroyList();
        if (history != null) {
            mHistoryModel.addAll(history);
            if (mHistoryModel.size() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mAdapter.updateItems(mHistoryModel);
                mRecyclerView.scrollToPosition(0);
                // The header labels the list as recent searches and is added only when the history
                // is not empty.
                mRecyclerView.addHeaderView(getHeaderRecord());
            }
        }

        // With the location controls hidden, no province can be chosen, so every search sends
        // "-1".
        mTvLocation.setVisibility(View.GONE);
        mLocationArrow.setVisibility(View.GONE);
        mLocationLine.setVisibility(View.GONE);
        mAdapter.setShowRightArrow(false);
    }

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

    @Override
    public void onItemClick(TeamInfoModel item) {
        Intent intent = new Intent();
        // The item is saved to history before being returned as the "data" extra with RESULT_OK.
        ManageSharedPrefrence.addTeamInfoSearchHistory(item);
        intent.putExtra("data", item);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected boolean isLoadListAtFirstIn() {
        return false;
    }

    @Override
    protected void setEmptyLayout() {
        // Replaces the parent's empty tip: the list becomes a single AddTeamItem for the keyword;
        // with no keyword the list is left as it was.
        if (!TextUtils.isEmpty(getSearchWord())) {
            List<TeamInfoModel> mDatas = new ArrayList<>();
            mDatas.add(new AddTeamItem(getSearchWord()));
            mAdapter.updateItems(mDatas);
        }
    }

    @Override
    protected void setNoMoreLayout() {
        setPullLayoutFooter(false);
        if (!TextUtils.isEmpty(getSearchWord())) {
            // E.g. a one-page result shows its teams and then this item at the end.
            mAdapter.addItem(new AddTeamItem(getSearchWord()));
        }
    }

    @Override
    protected boolean isSupportEmptySearch() {
        // Blank keywords get a toast in doSearch instead of a request.
        return false;
    }
}
