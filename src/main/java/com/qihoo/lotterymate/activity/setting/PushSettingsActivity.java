/*
 * Shows on/off switches for push alerts, saves each change to the app's preference stores and
 * updates push provider registrations to match. onCreate builds the screen, and initUi attaches
 * this activity as the listener on every switch and then loads saved values through updateState.
 * Toggling a switch goes to onCheckedChanged, which writes the preference and registers or
 * unregisters a provider on ProviderManager. Tapping the live-match row opens a separate settings
 * screen.
 */
package com.qihoo.lotterymate.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.qihoo.lottery.pushsdk.api.ProviderManager;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.activity.LivePushSettingActivity;
import com.qihoo.lotterymate.push.InformationSharedPrefrence;
import com.qihoo.lotterymate.push.LiveSharedPrefrence;
import com.qihoo.lotterymate.push.PushSettings;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.sharedPref.AppSharedPrefrence;
import com.qihoo.lotterymate.widgets.SlideCheckBox;

public class PushSettingsActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	private RelativeLayout layoutMatchPush;

	private SlideCheckBox checkBoxNoTrouble;

	private SlideCheckBox checkBoxPraise;

	private SlideCheckBox checkBoxReplyPush;

	private SlideCheckBox checkBoxInfoPush;

	private SlideCheckBox checkBoxTeamPush;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_push);
		initCustomeHeader(R.drawable.navigation_back,
				getString(R.string.push_remind), null);
		initUi();
	}

	/**
	 * Does nothing when context is null; otherwise starts this screen with an explicit intent and
	 * no extras.
	 */
	public static void launcher(Context context) {
		if (context != null) {
			Intent intent = new Intent();
			intent.setClass(context, PushSettingsActivity.class);
			context.startActivity(intent);
		}
	}

	@Override
	public void downloadEnd(IModel response) {
	}

	@Override
	public void onNetError() {
	}

	/**
	 * Handles the live-match row, wired in initUi, and the header back button; other ids are
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.relative_live_push_setting) {
			LivePushSettingActivity.launch(this);

		} else if (v.getId() == R.id.header_left_menu) {
			finish();
		}
	}

	private void initUi() {
		layoutMatchPush = (RelativeLayout) findViewById(R.id.relative_live_push_setting);
		layoutMatchPush.setOnClickListener(this);

		checkBoxInfoPush = (SlideCheckBox) findViewById(R.id.cbx_information_switch);
		checkBoxInfoPush.setOnCheckedChangeListener(this);

		checkBoxPraise = (SlideCheckBox) findViewById(R.id.cbx_praiseme_switch);
		checkBoxPraise.setOnCheckedChangeListener(this);

		checkBoxNoTrouble = (SlideCheckBox) findViewById(R.id.cbx_quietmode_switch);
		checkBoxNoTrouble.setOnCheckedChangeListener(this);

		checkBoxReplyPush = (SlideCheckBox) findViewById(R.id.cbx_repalyme_switch);
		checkBoxReplyPush.setOnCheckedChangeListener(this);

		checkBoxTeamPush = (SlideCheckBox) findViewById(R.id.cbx_team_msg_switch);
		checkBoxTeamPush.setOnCheckedChangeListener(this);

		// Listeners are attached before the saved values load, so any change event a switch fires
		// while being restored reaches onCheckedChanged and writes back the value just read.
		updateState();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Each case writes its own preference first, so a provider that reads the settings sees
		// the new value.
		switch (buttonView.getId()) {
		// Praise and reply both re-register the provider in slot 4 whether the switch turns on or
		// off, so one provider covers both settings.
		case R.id.cbx_praiseme_switch:
			AppSharedPrefrence.setPushSocialPraise(isChecked);
			ProviderManager.getInstance().registerProvider(4,
					PushSettings.getSocialMessageProvider());
			break;

		case R.id.cbx_repalyme_switch:
			AppSharedPrefrence.setPushSocialReply(isChecked);
			ProviderManager.getInstance().registerProvider(4,
					PushSettings.getSocialMessageProvider());
			break;

		// This is the only switch that removes its provider: off unregisters slot 5, on registers
		// it again.
		case R.id.cbx_information_switch:
			InformationSharedPrefrence.setPushInformation(isChecked);
			if (isChecked) {
				ProviderManager.getInstance().registerProvider(5,
						PushSettings.getInformationProvider());
			} else {
				ProviderManager.getInstance().unregisterProvider(5);
			}
			break;

		// Quiet mode only saves the flag and touches no provider.
		case R.id.cbx_quietmode_switch:
			LiveSharedPrefrence.setPushMode(isChecked);
			break;

		// Registers the team-message provider in slot 6 on every toggle; control then reaches the
		// default break.
		case R.id.cbx_team_msg_switch:
			AppSharedPrefrence.setPushTeamMsg(isChecked);
			ProviderManager.getInstance().registerProvider(6,
					PushSettings.getTeamMsgProvider());
		default:
			break;

		}
	}

	/**
	 * Copies the five saved flags onto the switches.
	 */
	private void updateState() {
		checkBoxNoTrouble.setChecked(LiveSharedPrefrence.isQuietMode());
		checkBoxPraise.setChecked(AppSharedPrefrence.isPushSocialPraise());
		checkBoxReplyPush.setChecked(AppSharedPrefrence.isPushSocialReply());
		checkBoxInfoPush
				.setChecked(InformationSharedPrefrence.isPushInformation());
		checkBoxTeamPush.setChecked(AppSharedPrefrence.isPushTeamMsg());
	}
}
