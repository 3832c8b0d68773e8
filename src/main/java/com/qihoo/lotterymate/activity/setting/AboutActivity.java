/*
 * Shows the About screen. It shows the app version and turns taps on its rows into actions: going
 * back, a manual upgrade check through UpgradeManager, or opening the version history or team page
 * in BrowserActivity. onCreate builds the header and then calls initUI, which finds the views and
 * registers the activity itself as their click listener. onClick then switches on the tapped
 * view's id.
 */
package com.qihoo.lotterymate.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.activity.BrowserActivity;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.UpgradeManager;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.AppUtils;

/**
 * 关于页
 */
public class AboutActivity extends BaseActivity {

    private TextView tvPraisLotterymate;
    /**
     * 团队介绍
     */
    private TextView tvTeamIntroduce;
    /**
     * 版本记录
     */
    private TextView tvVersionRecord;
    private TextView tvCheckVersion;

	private RelativeLayout layoutCheckVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		initCustomeHeader(R.drawable.navigation_back,
				getString(R.string.about_lotterymate), null);
		
		initUI();
	}
	
	/**
	 * A null context is ignored, so calling this with no context starts nothing and does not
	 * throw.
	 */
	public static void launcher(Context context){
		if(context != null){
			Intent intent = new Intent();
			intent.setClass(context, AboutActivity.class);
			context.startActivity(intent);
		}
	}

    private void initUI() {
        tvCheckVersion = (TextView) findViewById(R.id.tv_version_name);
        // Fills the version_format string resource with the name returned by
        // AppUtils.getVersionName().
        tvCheckVersion.setText(String.format(getString(R.string.version_format), AppUtils.getVersionName()));
        tvPraisLotterymate = (TextView) findViewById(R.id.tv_praise_lotterymate);
        // Each of these views passes clicks to onClick through this activity, so any view without
        // a matching case in the switch falls to the default branch.
        tvPraisLotterymate.setOnClickListener(this);
        tvTeamIntroduce = (TextView) findViewById(R.id.tv_team_info);
        tvTeamIntroduce.setOnClickListener(this);
        tvVersionRecord = (TextView) findViewById(R.id.tv_version_record);
        tvVersionRecord.setOnClickListener(this);
        
        layoutCheckVersion = (RelativeLayout) findViewById(R.id.layout_check_version);
        layoutCheckVersion.setOnClickListener(this);
    }


	/**
	 * Both response callbacks are left empty, so any result that reaches this activity is ignored.
	 */
	@Override
	public void downloadEnd(IModel response) {
		
	}

	@Override
	public void onNetError() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_menu:
			finish();
			break;
		case R.id.layout_check_version:
			//手动更新
			UpgradeManager.getInstance().checkUpgrade(this, false);
			break;
		case R.id.tv_version_record:
			// Opens the in-app browser on the server's version history URI, with the page title
			// given as the literal string.
			BrowserActivity.launch(this, ServerUri.URI_ZQB_VERSION, "版本记录");
			break;
		case R.id.tv_team_info:
			BrowserActivity.launch(this, ServerUri.URI_ZQB_DESC, "团队介绍");
			break;
		default:
			break;
		}
	}
    
}
