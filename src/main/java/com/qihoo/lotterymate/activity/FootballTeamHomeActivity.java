package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.fragment.FootballTeamHomeFragment;
import com.qihoo.lotterymate.server.model.IModel;

/**
 * A team's home opened from another screen: FootballTeamHomeFragment as a sub page.
 */
public class FootballTeamHomeActivity extends BaseActivity {
    private static final String KEY_TEAM_ID = "team_id";
    private static final String KEY_TAB_POSITION = "tab_position";

    public static void startActivity(Context context, String teamId, int tabPosition) {
        context.startActivity(createIntent(context, teamId, tabPosition));
    }

    public static void startActivityForResult(Activity activity, String teamId, int requestCode) {
        activity.startActivityForResult(createIntent(activity, teamId, 4), requestCode);
    }

    private static Intent createIntent(Context context, String teamId, int tabPosition) {
        Intent intent = new Intent(context, FootballTeamHomeActivity.class);
        intent.putExtra(KEY_TEAM_ID, teamId);
        intent.putExtra(KEY_TAB_POSITION, tabPosition);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_fragment);
        if (savedInstanceState == null) {
            FootballTeamHomeFragment fragment = FootballTeamHomeFragment.newInstance(
                    getIntent().getStringExtra(KEY_TEAM_ID), getIntent().getIntExtra(KEY_TAB_POSITION, 4));
            fragment.getArguments().putBoolean("sub_page", true);
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
        }
    }

    @Override
    public void downloadEnd(IModel response) {
    }
}
