/*
 * Entry screen for account recovery that offers two ways, phone or email. Each opens
 * FindAccountDetailActivity with the matching mode constant, and the back header closes the
 * screen. Its download callbacks are empty because it issues no requests.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.server.model.IModel;

public class FindAccountActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_account);
		initCustomeHeader(R.drawable.navigation_back,
				getString(R.string.find_account_title), null);
		findViewById(R.id.find_account_phone).setOnClickListener(this);
		findViewById(R.id.find_account_email).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.header_left_menu:
			finish();
			break;
		case R.id.find_account_phone:
			FindAccountDetailActivity.launch(this, FindAccountDetailActivity.PHONE);
			break;
		case R.id.find_account_email:
			FindAccountDetailActivity.launch(this, FindAccountDetailActivity.EMAIL);
			break;
		default:
			break;
		}
	}

	public static void launch(Context ctx) {
		Intent intent = new Intent(ctx, FindAccountActivity.class);
		// SINGLE_TOP reuses an instance already at the top of the stack instead of stacking a
		// second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ctx.startActivity(intent);
	}
	
	@Override
	public void downloadEnd(IModel response) {
		
	}

	@Override
	public void onNetError() {
		
	}
}
