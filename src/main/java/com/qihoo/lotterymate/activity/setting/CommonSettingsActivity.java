/*
 * Settings screen with a no-picture switch and a clear-cache action. The switch starts from the
 * stored preference, and each change writes the new value back. Clearing the cache asks for
 * confirmation, then wipes the application data, quits the app and restarts it.
 */
package com.qihoo.lotterymate.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.api.DataCleanManager;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.sharedPref.AppSharedPrefrence;
import com.qihoo.lotterymate.utils.AppUtils;
import com.qihoo.lotterymate.widgets.SlideCheckBox;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

public class CommonSettingsActivity extends BaseActivity {

	private SlideCheckBox checkBoxNoPic;
	private TextView tvClearCache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_commen);
		initCustomeHeader(R.drawable.navigation_back, getString(R.string.commen), null);
		
		initUi();
	}

	public static void launcher(Context mContext) {
		if (null == mContext) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(mContext, CommonSettingsActivity.class);
		mContext.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		// The header back button closes the screen; only the clear-cache text is handled
		// otherwise.
		if(v.getId() == R.id.header_left_menu){
			finish();
		}else if(v.getId() == R.id.text_clear_cache){
			QHStatAgentHelper.onEvent(this,"clk_"+getActivityTag()+"_clean");
			CustomDialog.showCustomDialog(this, getString(R.string.clear_cache), getString(R.string.is_sure_to_clean_cache),getString(R.string.dialog_btn_confirm),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					clearAppCache();
					dialog.dismiss();
				}
			},getString(R.string.dialog_btn_cancle), null);
			
		}
	}

	/**
	 * The listener is attached before updateState sets the initial state, so if setting it fires
	 * the listener, the listener only writes back the stored value.
	 */
	private void initUi(){
		checkBoxNoPic = (SlideCheckBox) findViewById(R.id.cbx_nopic_switch);
		checkBoxNoPic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppSharedPrefrence.setDisplayNopic(isChecked);
			}
		});
		
		tvClearCache = (TextView) findViewById(R.id.text_clear_cache);
		tvClearCache.setOnClickListener(this);
		
		updateState();
	}

	/**
	 * Runs its three steps in this order after the user confirms: clean the data, quit, restart.
	 */
	private void clearAppCache(){
		//清除应用程序占用缓存
		DataCleanManager.cleanApplicationData(this);
		//退出应用程序
		AppUtils.quitAPP();
		//重新启动
		AppUtils.rebootApp();
	}
	
	@Override
	public void downloadEnd(IModel response) {
		
	}
	
	@Override
	public void onNetError() {
		
	}
	
	/**
	 * Reads the stored no-picture flag into the switch.
	 */
	private void updateState(){
		checkBoxNoPic.setChecked(AppSharedPrefrence.isDisplayNopic());
	}
	
}
