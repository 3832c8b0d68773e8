/*
 * Shows the match push switches, one master and four per-event toggles, backed by flags in
 * LiveSharedPrefrence. onCreate draws the stored state with updateSwitch before attaching
 * listeners, so those first setChecked calls never reach onCheckedChanged. The master switch
 * writes all five flags at once and registers or unregisters the live provider under id 2. Each
 * sub-switch is stored only while the master flag is on, and the provider is registered again
 * after each change. updateSwitch enables the sub-switches only while the master flag is on.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.qihoo.lottery.pushsdk.api.ProviderManager;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.push.LiveSharedPrefrence;
import com.qihoo.lotterymate.push.PushSettings;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.widgets.SlideCheckBox;

public class LivePushSettingActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private SlideCheckBox cbxPushMatch;
	private SlideCheckBox cbxPushMatch30BF;
	private SlideCheckBox cbxPushMatchStart;
	private SlideCheckBox cbxPushMatchGoal;
	private SlideCheckBox cbxPushMatchEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_push_setting);

		initUI();
		updateSwitch();

		cbxPushMatch.setOnCheckedChangeListener(this);
		cbxPushMatch30BF.setOnCheckedChangeListener(this);
		cbxPushMatchStart.setOnCheckedChangeListener(this);
		cbxPushMatchGoal.setOnCheckedChangeListener(this);
		cbxPushMatchEnd.setOnCheckedChangeListener(this);
	}

	@Override
	public void downloadEnd(IModel response) {

	}

	@Override
	public void onNetError() {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cbx_matchpush_switch:

			// All five flags take the master's value, so turning it on enables every event and
			// turning it off clears them; updateSwitch then redraws the switches.
			LiveSharedPrefrence.setPushMatch(isChecked);
			LiveSharedPrefrence.setPushMatch30BF(isChecked);
			LiveSharedPrefrence.setPushMatchEnd(isChecked);
			LiveSharedPrefrence.setPushMatchGoal(isChecked);
			LiveSharedPrefrence.setPushMatchStart(isChecked);
			updateSwitch();

			// Off unregisters id 2; on registers the live message provider under the same id.
			if (!isChecked) {
				ProviderManager.getInstance().unregisterProvider(2);
			} else {
				ProviderManager.getInstance().registerProvider(2, PushSettings.getLiveMessageProvider());
			}

			break;

		case R.id.cbx_matchstart_30_switch:

			// Changes are stored only while the master flag is on; otherwise the stored flag is
			// left as it was.
			if (LiveSharedPrefrence.isPushMatch()) {
				LiveSharedPrefrence.setPushMatch30BF(isChecked);
				ProviderManager.getInstance().registerProvider(2, PushSettings.getLiveMessageProvider());
			}

			break;

		case R.id.cbx_matchstart_switch:

			if (LiveSharedPrefrence.isPushMatch()) {
				LiveSharedPrefrence.setPushMatchStart(isChecked);
				ProviderManager.getInstance().registerProvider(2, PushSettings.getLiveMessageProvider());
			}

			break;

		case R.id.cbx_matcscore_switch:

			if (LiveSharedPrefrence.isPushMatch()) {
				LiveSharedPrefrence.setPushMatchGoal(isChecked);
				ProviderManager.getInstance().registerProvider(2, PushSettings.getLiveMessageProvider());
			}
			break;

		case R.id.cbx_matchend_switch:

			if (LiveSharedPrefrence.isPushMatch()) {
				LiveSharedPrefrence.setPushMatchEnd(isChecked);
				ProviderManager.getInstance().registerProvider(2, PushSettings.getLiveMessageProvider());
			}

			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_menu:
			finish();
			break;

		}
	}

	private void initUI() {
		initCustomeHeader(R.drawable.navigation_back, getString(R.string.match_push), null);
		cbxPushMatch = (SlideCheckBox) findViewById(R.id.cbx_matchpush_switch);
		cbxPushMatch30BF = (SlideCheckBox) findViewById(R.id.cbx_matchstart_30_switch);
		cbxPushMatchStart = (SlideCheckBox) findViewById(R.id.cbx_matchstart_switch);
		cbxPushMatchGoal = (SlideCheckBox) findViewById(R.id.cbx_matcscore_switch);
		cbxPushMatchEnd = (SlideCheckBox) findViewById(R.id.cbx_matchend_switch);

	}

	private void updateSwitch() {
		cbxPushMatch.setChecked(LiveSharedPrefrence.isPushMatch());
		cbxPushMatch30BF.setChecked(LiveSharedPrefrence.isPushMatch30BF());
		cbxPushMatchEnd.setChecked(LiveSharedPrefrence.isPushMatchEnd());
		cbxPushMatchGoal.setChecked(LiveSharedPrefrence.isPushMatchGoal());
		cbxPushMatchStart.setChecked(LiveSharedPrefrence.isPushMatchStart());

		// Sub-switches are disabled whenever the master flag is off, matching the guard in
		// onCheckedChanged.
		cbxPushMatch30BF.setEnabled(LiveSharedPrefrence.isPushMatch());
		cbxPushMatchEnd.setEnabled(LiveSharedPrefrence.isPushMatch());
		cbxPushMatchGoal.setEnabled(LiveSharedPrefrence.isPushMatch());
		cbxPushMatchStart.setEnabled(LiveSharedPrefrence.isPushMatch());
	}

	public static void launch(Context context) {
		// A null context is ignored and nothing starts.
		if (context != null) {
			Intent intent = new Intent();
			intent.setClass(context, LivePushSettingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			context.startActivity(intent);
		}
	}
}
