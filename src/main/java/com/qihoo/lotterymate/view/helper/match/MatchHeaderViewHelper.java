/*
 * Builds and fills the header for a match. The constructor inflates the layout once and caches its
 * views and tab titles. updateHeadView then binds a record's time, location, rule, both teams,
 * memo and score. Tapping the location opens a route in the browser, from the stored app location
 * to a field looked up by map id in the local fields database. Tapping the rival's logo or name
 * opens the rival team page when the record allows it. setTabsAdapter adds three tabs from the
 * cached titles.
 */
package com.qihoo.lotterymate.view.helper.match;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BrowserActivity;
import com.qihoo.lotterymate.activity.FootballTeamHomeActivity;
import com.qihoo.lotterymate.activity.MatchHomePageActivity;
import com.qihoo.lotterymate.api.LocationEventManager;
import com.qihoo.lotterymate.dao.FieldsDB;
import com.qihoo.lotterymate.fragment.MatchGoalLiveFragment;
import com.qihoo.lotterymate.fragment.MatchMemberSignFragment;
import com.qihoo.lotterymate.fragment.MatchStatisticsFragment;
import com.qihoo.lotterymate.model.AppLocation;
import com.qihoo.lotterymate.model.Field;
import com.qihoo.lotterymate.model.MatchListModel;
import com.qihoo.lotterymate.sharedPref.AppSharedPrefrence;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

public class MatchHeaderViewHelper implements HeaderHelper{
    private Context mContext;
    private View mRootView;

    private TextView mMatchTime,mMatchLocation,mMatchType,mTeamName,mRivalName,mMatchScore,mMatchMemo;
    private ImageView mRivalLogo;
    private SimpleDraweeView mTeamLogo;
    private FieldsDB mFieldsDB;
    private String[] tabTitle;

    public MatchHeaderViewHelper(Context context,ViewGroup viewGroup){
        mContext = context;
        // Inflating with attachToRoot false returns the header root without adding it to the
        // parent. The parent only supplies layout params, and the caller places the view.
        mRootView = LayoutInflater.from(context).inflate(R.layout.match_header, viewGroup, false);
        // Must run after mRootView is assigned, because the local findViewById searches the
        // inflated root.
        initView();
        tabTitle = CommonUtils.getResources().getStringArray(R.array.match_tab_title);
    }

    private void initView(){
        mMatchTime = (TextView) findViewById(R.id.match_time);
        mMatchLocation= (TextView) findViewById(R.id.match_location);
        mMatchType = (TextView) findViewById(R.id.match_type);
        mTeamLogo = (SimpleDraweeView) findViewById(R.id.team_self_logo);
        mTeamName = (TextView) findViewById(R.id.team_self_name);
        mRivalLogo = (ImageView) findViewById(R.id.team_rival_logo);
        mRivalName = (TextView) findViewById(R.id.team_rival_name);
        mMatchScore = (TextView) findViewById(R.id.match_score);
        mMatchMemo = (TextView) findViewById(R.id.tv_match_memo);
        mFieldsDB = new FieldsDB();
    }

    private View findViewById(@IdRes int id){
        return mRootView.findViewById(id);
    }

    @Override
    public View getHeaderView(){
        return mRootView;
    }

    @Override
    public void updateHeadView(final MatchListModel.MatchRecord matchRecord){
        mMatchTime.setText(matchRecord.getFormatMatchTime());
        mMatchLocation.setText(matchRecord.getMatchPitch());

        // Without a map id, the icon and the listener are removed, so an earlier record's location
        // click does not carry over.
        if(TextUtils.isEmpty(matchRecord.getMapId())){
            mMatchLocation.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            mMatchLocation.setOnClickListener(null);
        }else{
            mMatchLocation.setCompoundDrawablesWithIntrinsicBounds(CommonUtils.getResDrawable(R.drawable.location), null, null, null);
            mMatchLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is looked up when the user clicks, not when the header is bound.
                    // If the local database has no field with this id, a toast is shown instead of
                    // a route.
                    Field mEndField = mFieldsDB.getFieldById(matchRecord.getMapId());
                    AppLocation startLocation = AppSharedPrefrence.getAppLocation();
                    if(mEndField!=null){
                        BrowserActivity.launch(mContext,
                                LocationEventManager.getFieldRouteUrl(startLocation, mEndField)
                                ,matchRecord.getMatchPitch());
                    }else{
                        AppToastUtil.showToast(R.string.no_field_db_find);
                    }
                }
            });
        }

        mMatchType.setText(matchRecord.getFormatMatchRule());
        mTeamLogo.setImageURI(Uri.parse(matchRecord.getHomeLogo()));
        mTeamName.setText(matchRecord.getHomeName());
        mRivalName.setText(matchRecord.getAwayName());
        mRivalLogo.setImageURI(Uri.parse(matchRecord.getAwayLogo()));
        if(!TextUtils.isEmpty(matchRecord.getMatchMemo())){
            mMatchMemo.setText(matchRecord.getMatchMemo());
            mMatchMemo.setVisibility(View.VISIBLE);
        }else {
            mMatchMemo.setVisibility(View.GONE);
        }

        // The score is home + " - " + away. If both goal values render as empty text, the string
        // is just " - ", its trimmed form equals the trimmed separator, and "VS" is shown. For
        // example, "2" and "1" give "2 - 1".
        String split = " - ";
        String currentScore = matchRecord.getHomeWholeGoals() + split + matchRecord.getAwayWholeGoals();
        if(currentScore.trim().equals(split.trim())){
            mMatchScore.setText("VS");
        }else {
            mMatchScore.setText( currentScore);
        }

        // The rival logo and the rival name share the same jump behaviour.
        mRivalLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToFootballHomePage(matchRecord);
            }
        });
        mRivalName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToFootballHomePage(matchRecord);
            }
        });

    }

    private void jumpToFootballHomePage(MatchListModel.MatchRecord matchRecord){
        // Does nothing unless the record allows a jump. Otherwise it opens the team page for the
        // away team id.
        if(matchRecord.canJump()){
            FootballTeamHomeActivity.startActivity(mContext,matchRecord.getAwayId(),4);
        }
    }

    @Override
    public String[] getTabTitls(){
        return tabTitle;
    }

    @Override
    public void setTabsAdapter(MatchHomePageActivity.TabsAdapter mTabsAdapter,Bundle argument){
        // The titles are indexed 0 to 2, so the match_tab_title array needs at least three entries
        // or an ArrayIndexOutOfBoundsException is thrown.
        mTabsAdapter.setTabTitle(tabTitle);
        mTabsAdapter.addTab(tabTitle[0], MatchMemberSignFragment.class,argument);
        mTabsAdapter.addTab(tabTitle[1], MatchStatisticsFragment.class,argument);
        mTabsAdapter.addTab(tabTitle[2], MatchGoalLiveFragment.class,argument);
    }
}
