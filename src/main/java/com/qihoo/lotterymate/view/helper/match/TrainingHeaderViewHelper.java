/*
 * Builds the header for training. The constructor inflates the layout, caches its views, and loads
 * the tab titles from a resource id that subclasses can override. updateHeadView binds the time,
 * location, home logo, memo and a suffixed team name. When the record has a map id, tapping the
 * location opens a field detail page in the browser. PartyHeaderViewHelper extends this class,
 * changing the titles, tabs and name suffix.
 */
package com.qihoo.lotterymate.view.helper.match;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BrowserActivity;
import com.qihoo.lotterymate.activity.MatchHomePageActivity;
import com.qihoo.lotterymate.api.LocationEventManager;
import com.qihoo.lotterymate.fragment.SignInListFragment;
import com.qihoo.lotterymate.fragment.TrainMemberSignFragment;
import com.qihoo.lotterymate.model.MatchListModel;
import com.qihoo.lotterymate.utils.CommonUtils;

public class TrainingHeaderViewHelper implements HeaderHelper{
    private Context mContext;
    private View mRootView;

    private TextView mScheduleTime,mScheduleLocation,mMatchMemo;
    protected TextView mTeamName;
    private SimpleDraweeView mTeamLogo;
    protected String[] tabTitle;
    protected SimpleDraweeView mHeaderBg;

    public TrainingHeaderViewHelper(Context context,ViewGroup mViewGrop){
        mContext = context;
        mRootView = LayoutInflater.from(context).inflate(R.layout.training_header, mViewGrop, false);
        initView();
        // The overridable getTabTitleResId is called from the constructor, so a subclass's
        // override decides which title array is loaded.
        tabTitle = CommonUtils.getResources().getStringArray(getTabTitleResId());
    }

    @ArrayRes
    protected int getTabTitleResId() {
        return R.array.training_tab_title;
    }

    /**
     * Also fills the protected mTeamName and mHeaderBg, which subclasses use after construction.
     */
    protected void initView(){
        mScheduleTime = (TextView) findViewById(R.id.match_time);
        mScheduleLocation= (TextView) findViewById(R.id.match_location);
        mTeamLogo = (SimpleDraweeView) findViewById(R.id.team_self_logo);
        mTeamName = (TextView) findViewById(R.id.team_self_name);
        mMatchMemo = (TextView) findViewById(R.id.tv_match_memo);
        mHeaderBg = (SimpleDraweeView) findViewById(R.id.header_bg);
    }

    private View findViewById(@IdRes int id){
        return mRootView.findViewById(id);
    }

    @Override
    public View getHeaderView(){
        return mRootView;
    }

    @Override
    public void updateHeadView(final MatchListModel.MatchRecord mMatchRecord){
        mScheduleTime.setText(mMatchRecord.getFormatMatchTime());
        mScheduleLocation.setText(mMatchRecord.getMatchPitch());

        // Besides removing the icon and listener, this resets clickable. Setting a non-null
        // listener on an earlier bind made the view clickable, and clearing the listener does not
        // undo that.
        if(TextUtils.isEmpty(mMatchRecord.getMapId())){
            mScheduleLocation.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            mScheduleLocation.setOnClickListener(null);
            mScheduleLocation.setClickable(false);
        }else{
            mScheduleLocation.setCompoundDrawablesWithIntrinsicBounds(CommonUtils.getResDrawable(R.drawable.location), null, null, null);
            mScheduleLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the match header, this opens a field detail page by map id, with no
                    // local database lookup and no start location.
                    BrowserActivity.launch(mContext,
                            LocationEventManager.getFieldDetailUrl(mMatchRecord.getMapId())
                            ,mMatchRecord.getMatchPitch());
                }
            });
        }

        mTeamLogo.setImageURI(Uri.parse(mMatchRecord.getHomeLogo()));
        // The memo row is hidden entirely when the memo is empty.
        if(!TextUtils.isEmpty(mMatchRecord.getMatchMemo())){
            mMatchMemo.setText(mMatchRecord.getMatchMemo());
            mMatchMemo.setVisibility(View.VISIBLE);
        }else {
            mMatchMemo.setVisibility(View.GONE);
        }

        mTeamName.setText(mMatchRecord.getHomeName() + " | " + "训练");
    }


    @Override
    public String[] getTabTitls(){
        return tabTitle;
    }

    @Override
    public void setTabsAdapter(MatchHomePageActivity.TabsAdapter mTabsAdapter,Bundle argument){
        // Uses indexes 0 and 1, so the title array needs at least two entries.
        mTabsAdapter.addTab(tabTitle[0], TrainMemberSignFragment.class,argument);
        mTabsAdapter.addTab(tabTitle[1], SignInListFragment.class,argument);
    }
}
