/*
 * Reuses the training header for parties. It swaps in the party tab title array, a party
 * placeholder background, two party tabs and a party suffix on the team name, and leaves the rest
 * of the binding to the superclass.
 */
package com.qihoo.lotterymate.view.helper.match;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.MatchHomePageActivity;
import com.qihoo.lotterymate.fragment.PartyMemberSignFragment;
import com.qihoo.lotterymate.fragment.PartySignInListFragment;
import com.qihoo.lotterymate.model.MatchListModel;

public class PartyHeaderViewHelper extends TrainingHeaderViewHelper {

    public PartyHeaderViewHelper(Context context, ViewGroup mViewGrop) {
        super(context, mViewGrop);
        // The superclass constructor has already run initView, so mHeaderBg is set by this point.
        mHeaderBg.getHierarchy().setPlaceholderImage(R.drawable.party_bg);
    }

    @Override
    protected int getTabTitleResId() {
        return R.array.party_tab_title;
    }

    @Override
    public void setTabsAdapter(MatchHomePageActivity.TabsAdapter mTabsAdapter,Bundle argument){
        // Uses indexes 0 and 1, so party_tab_title needs at least two entries.
        mTabsAdapter.addTab(tabTitle[0], PartyMemberSignFragment.class,argument);
        mTabsAdapter.addTab(tabTitle[1], PartySignInListFragment.class,argument);
    }

    @Override
    public void updateHeadView(MatchListModel.MatchRecord mMatchRecord){
        super.updateHeadView(mMatchRecord);
        // Runs after the superclass binding so it overwrites the "训练" suffix set there.
        mTeamName.setText(mMatchRecord.getHomeName() + " | " + "活动");
    }
}
