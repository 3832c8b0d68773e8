/*
 * Base class for ViewPager child fragments that show data for one league: setLeague stores the
 * league and then calls the subclass hook, and a host can register a listener for refresh
 * requests.
 */
package com.qihoo.lotterymate.fragment;

import com.qihoo.lotterymate.model.LeagueProperty;
import com.qihoo.lotterymate.widgets.StatusView;

public abstract class DataFragment extends BaseFragment {

    protected StatusView mFooterView;
    protected LeagueProperty mLeague;
    protected DataEventListener dataEventListener;

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.VIEWPAGER_CHILD;
    }

    /**
     * mLeague is already set by the time onLeagueChanged runs.
     */
    public void setLeague(LeagueProperty league) {
        this.mLeague = league;
        onLeagueChanged();
    }

    protected abstract void onLeagueChanged();

    public void setDataEventListener(DataEventListener dataEventListener) {
        this.dataEventListener = dataEventListener;
    }

    public static interface DataEventListener {

        public void onRefresh();
    }
}
