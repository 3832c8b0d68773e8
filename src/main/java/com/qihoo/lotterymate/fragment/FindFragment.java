/*
 * Builds the discovery tab: six menu entries, each an item view given an icon and a label and
 * routed through onClick to its own screen. The view ids, icon ids and the find_menu_name string
 * array are read in parallel by index in initView. The root view is inflated once and reused on
 * later onCreateView calls, and the league entry is hidden when its debug switch is off.
 */
package com.qihoo.lotterymate.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.AmateurLeagueListActivity;
import com.qihoo.lotterymate.activity.FieldDiscoverActivity;
import com.qihoo.lotterymate.activity.FindPlayerActivity;
import com.qihoo.lotterymate.activity.FindTeamActivity;
import com.qihoo.lotterymate.activity.ShowFragmentActivity;
import com.qihoo.lotterymate.api.DebugSwitch;

public class FindFragment extends BaseFragment {

    private View mRootView;
    private LayoutInflater mInflater;

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.HIDE_CHILD;
    }

    public FindFragment() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The first call inflates; later calls detach the cached view from its old parent, since a
        // view with a parent cannot be added to another one.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_find, container, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the header title only, with no left or right content.
        initCustomeHeader(null,getString(R.string.tab_find),null);

        initView();
    }

    /**
     * Read in parallel with menuIconIds and nameList by index, so all three must stay in the same
     * order, and the string array needs at least six entries or the loop runs past its end.
     */
    private final static int[] mViewIds = new int[]{
            R.id.menu_item_group,
            R.id.menu_item_data,
            R.id.menu_item_team_list,
            R.id.menu_item_League,
            R.id.menu_item_player,
            R.id.menu_item_field
    };

    private final static int[] menuIconIds = new int[]{
            R.drawable.tab_icon_social_s,
            R.drawable.tab_icon_data_s,
            R.drawable.team_search_list,
            R.drawable.league,
            R.drawable.find_player,
            R.drawable.ic_field_location
    };


    private void initView() {
        String[] nameList = getResources().getStringArray(R.array.find_menu_name);

        // Position i binds view mViewIds[i] to icon menuIconIds[i] and label nameList[i].
        for (int i = 0; i < mViewIds.length; i++) {
            View view = getView().findViewById(mViewIds[i]);
            initMenuItem(view,menuIconIds[i],nameList[i]);
        }
        // Hides both the league entry and its separator line, so its click case is not reached
        // while the switch is off.
        if (!DebugSwitch.IS_SHOW_AMATEUR_LEAGUE) {
            getView().findViewById(R.id.menu_item_league_line).setVisibility(View.GONE);
            getView().findViewById(R.id.menu_item_League).setVisibility(View.GONE);
        }
    }

    /**
     * Each item layout must contain imgv_menu_icon and tv_menu_text; the fragment itself is the
     * click listener.
     */
    private void initMenuItem(View view, int iconId, String text) {
        view.setOnClickListener(this);
        ImageView imgIcon = (ImageView) view.findViewById(R.id.imgv_menu_icon);
        TextView tvName = (TextView) view.findViewById(R.id.tv_menu_text);

        imgIcon.setImageResource(iconId);
        tvName.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_item_group:
                ShowFragmentActivity.lunchGroup(getActivity());
                break;
            case R.id.menu_item_data:
                ShowFragmentActivity.lunchData(getActivity());
                break;
            case R.id.menu_item_team_list:
                FindTeamActivity.launch(getActivity());
                break;
            case R.id.menu_item_League:
                AmateurLeagueListActivity.launch(getActivity());
                break;
            case R.id.menu_item_player:
                FindPlayerActivity.launch(getActivity());
                break;
            case R.id.menu_item_field:
                FieldDiscoverActivity.launcher(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onNetError() {

    }

    @Override
    public void onResponseIntercept() {

    }
}
