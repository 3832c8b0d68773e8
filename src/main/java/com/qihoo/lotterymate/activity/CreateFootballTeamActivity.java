/*
 * Hosts CreateFootballTeamFragment, which is declared in the activity layout. When launched for
 * result with a TeamInfoModel extra, it hands the model to the fragment through updateTeamInfo.
 * The plain launcher passes no model, and the fragment is left as it is. Network callbacks and
 * clicks are not handled here.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.fragment.CreateFootballTeamFragment;
import com.qihoo.lotterymate.model.TeamInfoModel;
import com.qihoo.lotterymate.server.model.IModel;

public class CreateFootballTeamActivity extends BaseActivity {

    public static final String KEY_TEAM_INFO = "team_info";
    private TeamInfoModel mTeamInfoModel;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, CreateFootballTeamActivity.class);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, TeamInfoModel infoModel, int requestCode) {
        Intent intent = new Intent(activity, CreateFootballTeamActivity.class);
        // The model travels as a Serializable extra under KEY_TEAM_INFO, and initData reads it
        // back.
        intent.putExtra(KEY_TEAM_INFO, infoModel);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setContentView(R.layout.activity_create_football_team);
        // The fragment is looked up only after setContentView has inflated the layout that
        // declares it, and a null model skips the lookup.
        if (mTeamInfoModel != null) {
            CreateFootballTeamFragment fragment = (CreateFootballTeamFragment)getSupportFragmentManager().findFragmentById(R.id.create_footbal_team);
            fragment.updateTeamInfo(mTeamInfoModel);
        }
    }

    private void initData() {
        mTeamInfoModel = (TeamInfoModel) getIntent().getSerializableExtra(KEY_TEAM_INFO);
    }

    @Override
    public void downloadEnd(IModel response) {

    }

    @Override
    public void onNetError() {

    }

    @Override
    public void onClick(View view) {

    }
}
