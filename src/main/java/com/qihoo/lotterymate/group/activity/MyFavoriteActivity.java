/*
 * Shows the user's favorites from a fixed layout under a back header. Each favorite-count event
 * received on the main thread rewrites the title with its count.
 */
package com.qihoo.lotterymate.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.server.model.IModel;

public class MyFavoriteActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favorite);
		initCustomeHeader(R.drawable.navigation_back,
				getString(R.string.my_favorite_title), null);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_menu:
			finish();
			break;
		}
	}

	@Override
	public void downloadEnd(IModel model) {
	}

	@Override
	public void onNetError() {
		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * Unlike the other list screens, this handler does not check the event against any user id.
	 * Every favorite-count event it receives retitles the screen.
	 */
	public void onEventMainThread(MyEvent.FavoriteCountEvent event) {
	
			setTitleText(String.format(
					getString(R.string.my_favorite_title_format),
					event.count));
	}

	public static void launch(Context context) {
		Intent i = new Intent();
		i.setClass(context, MyFavoriteActivity.class);
		context.startActivity(i);
	}
}
