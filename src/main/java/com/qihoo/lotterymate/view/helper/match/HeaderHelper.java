/*
 * Contract for the match home page header: it supplies the header view, fills it from a match
 * record, and provides the tab titles and the fragments added to the tabs adapter.
 */
package com.qihoo.lotterymate.view.helper.match;

import android.os.Bundle;
import android.view.View;

import com.qihoo.lotterymate.activity.MatchHomePageActivity;
import com.qihoo.lotterymate.model.MatchListModel;

public interface HeaderHelper {
    View getHeaderView();
    void updateHeadView(MatchListModel.MatchRecord model);
    String[] getTabTitls();
    void setTabsAdapter(MatchHomePageActivity.TabsAdapter tabsAdapter, Bundle argument);
}
