/*
 * Hosts the private-message contact list: it inflates a container layout, places a
 * FriendListFragment in it, reloads that fragment's first page whenever a new intent arrives, and
 * on back makes sure a MainActivity exists before finishing. The network and click callbacks from
 * the base class do nothing here.
 */
package com.qihoo.lotterymate.privatechat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.activity.MainActivity;
import com.qihoo.lotterymate.privatechat.fragment.FriendListFragment;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.AppUtils;

/**
 * <p>说明: 私信联系人列表界面</p>
 */
public class FriendListActivity extends BaseActivity {
    /**
     * Set only in initView. onNewIntent casts it back to FriendListFragment, so it must keep
     * holding that type.
     */
    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    protected void initView() {
        setContentView(R.layout.activity_show_fragment);
        mFragment = Fragment.instantiate(this, FriendListFragment.class.getName());
        // replace swaps out any fragment already in R.id.content, so running onCreate again leaves
        // a single list fragment rather than stacking them.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, mFragment).commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent means this existing instance was reused rather than created, so the list is
        // refreshed from its first page.
        super.onNewIntent(intent);
        ((FriendListFragment) mFragment).loadFirstPage();
    }

    @Override
    public void downloadEnd(IModel response) {
    }

    @Override
    public void onNetError() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Builds the intent from the fragment's host activity, so the fragment must be attached when
     * this is called.
     */
    public static void start(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), FriendListActivity.class);
        fragment.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // When no MainActivity is running, one is started first with NEW_TASK and CLEAR_TOP and no
        // transition animation, so leaving this screen lands on the main screen instead of leaving
        // the app.
        if (!AppUtils.isActivityRunning(this, MainActivity.class)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        super.onBackPressed();
    }
}
