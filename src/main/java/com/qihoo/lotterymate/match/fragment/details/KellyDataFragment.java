/*
 * Shows odds companies' Kelly data in a pull-to-refresh list, with a header view that opens a
 * Kelly lesson when tapped. The adapter is made in onCreate, before any view exists, and is
 * attached to the list in initUi. A parent pushes data in with setOddsType and then
 * setOddsCompanyList, because the list call passes the odds type stored at that moment to the
 * adapter along with the companies.
 */
package com.qihoo.lotterymate.match.fragment.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.fragment.BaseFragment;
import com.qihoo.lotterymate.match.LessonHelper;
import com.qihoo.lotterymate.match.adapter.KellyDataAdapter;
import com.qihoo.lotterymate.match.model.old.OddsModel;
import com.qihoo.lotterymate.utils.ListViewHelper;
import com.qihoo.lotterymate.widgets.pulltorefresh.pullableview.PullableListView;

import java.util.List;

/**
 * Kelly数据
 */
public class KellyDataFragment extends BaseFragment {

    protected View mRootView;
    protected PullableListView mListView;
    protected View mKellyView;
    protected int mOddsType;

    protected KellyDataAdapter mAdapter;

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.VIEWPAGER_CHILD;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate rather than onCreateView, so it exists before the view does and is kept
        // when the view is rebuilt.
        mAdapter = new KellyDataAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_kelly_data, container, false);
        initUi();
        return mRootView;
    }

    private void initUi() {
        if (mRootView != null) {
            mKellyView = mRootView.findViewById(R.id.kelly_kelly);
            mListView = (PullableListView) mRootView.findViewById(R.id.kelly_list_view);
            mListView.setAdapter(mAdapter);

            // Taps go to this fragment's onClick, which checks the view id.
            mKellyView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kelly_kelly:
                LessonHelper.showKelly(getActivity());
                break;
        }
    }

    /**
     * Only stores the type; the adapter gets it at the next setOddsCompanyList call.
     */
    public void setOddsType(int type) {
        mOddsType = type;
    }

    public void setOddsCompanyList(List<OddsModel.OddsCompany> list) {
        if (mAdapter != null) {
            // The type is set before the list so the adapter already knows the odds type when it
            // receives the new rows.
            mAdapter.setOddsType(mOddsType);
            mAdapter.setOddsCompanyList(list);
        }
    }

    public boolean canPullDown() {
        return mListView.canPullDown();
    }

    public boolean canPullUp() {
        return ! ListViewHelper.canPullUp(mListView);
    }

    @Override
    public void onNetError() {

    }

    @Override
    public void onResponseIntercept() {

    }

}
