/*
 * Shows a list screen under the plain support-me title until a SupportCountEvent reaches
 * onEventMainThread, which reformats the title with that event's count. The header back button
 * calls onBack, and launch starts the screen from any Context.
 */
package com.qihoo.lotterymate.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseNotificationActivity;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.server.model.IModel;

public class SupportMeListActivity extends BaseNotificationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support_me_list);
		initCustomeHeader(R.drawable.navigation_back,
				getString(R.string.support_me_title), null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_menu:
			onBack();
			break;
		}
	}

	@Override
	public void downloadEnd(IModel responseModel) {

	}

	public void onEventMainThread(MyEvent.SupportCountEvent sce) {
        setTitleText(String.format(getString(R.string.support_me_title_format),sce.count));
	}

	public static void launch(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, SupportMeListActivity.class);
		context.startActivity(intent);
	}
}
