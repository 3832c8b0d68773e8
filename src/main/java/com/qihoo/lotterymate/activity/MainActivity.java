package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.RadioGroup;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.fragment.DefaultMainPageFragment;
import com.qihoo.lotterymate.fragment.FindFragment;
import com.qihoo.lotterymate.fragment.FootballTeamHomeFragment;
import com.qihoo.lotterymate.fragment.LoadingHomeFragment;
import com.qihoo.lotterymate.fragment.NewsContainerFragment;
import com.qihoo.lotterymate.fragment.UserCenterFragment;
import com.qihoo.lotterymate.match.fragment.MatchFragment;
import com.qihoo.lotterymate.model.UserInfoInTeam;
import com.qihoo.lotterymate.utils.MemberInfoTools;

/**
 * 主界面: news, match, team, find and me tabs. The team tab loads the user's team first, then shows
 * the team home, or the no-team page.
 */
public class MainActivity extends BaseNotificationActivity implements RadioGroup.OnCheckedChangeListener,
        MemberInfoTools.OnMemberInfoChageListener {
    public static final String KEY_TAB = "tab";
    public static final String KEY_TEAM_ID = "team_id";
    public static final String KEY_MANAGE_TAB = "manage_tab";
    public static final String TAB_MAIN = "main";
    public static final String TAB_MATCH = "match";
    public static final String TAB_MANAGE = "manage";
    public static final String TAB_FIND = "find";
    public static final String TAB_USER = "user";

    private static final String[] TABS = {TAB_MAIN, TAB_MATCH, TAB_MANAGE, TAB_FIND, TAB_USER};
    private static final int[] TAB_IDS = {R.id.main_tab_main, R.id.main_tab_match, R.id.main_tab_manage,
            R.id.main_tab_find, R.id.main_tab_user};

    private final Fragment[] mFragments = new Fragment[TABS.length];
    private RadioGroup mTabGroup;
    private int mCurTab = -1;
    private String mTeamId;
    private int mManageTab = 4;
    private static MainActivity sListenerOwner;

    public static void launch(Context context) {
        launch(context, null);
    }

    public static void launch(Context context, String tab) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(KEY_TAB, tab);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the main page as the only screen of a new task, as after a change of account.
     */
    public static void launchClearAll(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTabGroup = (RadioGroup) findViewById(R.id.main_tabs);
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < TABS.length; i++) {
            mFragments[i] = fm.findFragmentByTag(TABS[i]);
        }
        mTabGroup.setOnCheckedChangeListener(this);
        MemberInfoTools.getInstance().setOnMemberInfoChageListener(this);
        sListenerOwner = this;
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String teamId = intent.getStringExtra(KEY_TEAM_ID);
        if (!TextUtils.isEmpty(teamId)) {
            mTeamId = teamId;
            mManageTab = intent.getIntExtra(KEY_MANAGE_TAB, mManageTab);
            if (mFragments[2] instanceof FootballTeamHomeFragment) {
                replaceTeamPage(FootballTeamHomeFragment.newInstance(mTeamId, mManageTab));
            }
        }
        int index = indexOf(intent.getStringExtra(KEY_TAB));
        if (index < 0) {
            index = mCurTab < 0 ? 0 : mCurTab;
        }
        if (mTabGroup.getCheckedRadioButtonId() == TAB_IDS[index]) {
            showTab(index);
        } else {
            mTabGroup.check(TAB_IDS[index]);
        }
    }

    private static int indexOf(String tab) {
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i].equals(tab)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == checkedId) {
                showTab(i);
            }
        }
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new NewsContainerFragment();
            case 1:
                return new MatchFragment();
            case 2:
                return new LoadingHomeFragment();
            case 3:
                return new FindFragment();
            default:
                return new UserCenterFragment();
        }
    }

    private void showTab(int index) {
        if (index == mCurTab && mFragments[index] != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i != index && mFragments[i] != null) {
                transaction.hide(mFragments[i]);
            }
        }
        if (mFragments[index] == null) {
            mFragments[index] = createTab(index);
            transaction.add(R.id.main_content, mFragments[index], TABS[index]);
        } else {
            transaction.show(mFragments[index]);
        }
        mCurTab = index;
        transaction.commitAllowingStateLoss();
    }

    private void replaceTeamPage(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (mFragments[2] != null) {
            transaction.remove(mFragments[2]);
        }
        mFragments[2] = fragment;
        transaction.add(R.id.main_content, fragment, TAB_MANAGE);
        if (mCurTab != 2) {
            transaction.hide(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * The team tab follows the user's team: the team home when there is one, else the no-team page.
     */
    @Override
    public void onChange(UserInfoInTeam info, boolean isUpdateDb) {
        String teamId = info.getTeamId();
        if (TextUtils.isEmpty(teamId)) {
            if (!(mFragments[2] instanceof DefaultMainPageFragment)) {
                replaceTeamPage(DefaultMainPageFragment.instances(info.getOrigImg(), info.getNickInTeam()));
            }
        } else if (!(mFragments[2] instanceof FootballTeamHomeFragment) || !teamId.equals(mTeamId)) {
            int tab = teamId.equals(mTeamId) ? mManageTab : 4;
            mTeamId = teamId;
            replaceTeamPage(FootballTeamHomeFragment.newInstance(teamId, tab));
        }
    }

    @Override
    protected void onDestroy() {
        if (sListenerOwner == this) {
            MemberInfoTools.getInstance().setOnMemberInfoChageListener(null);
            sListenerOwner = null;
        }
        super.onDestroy();
    }
}
