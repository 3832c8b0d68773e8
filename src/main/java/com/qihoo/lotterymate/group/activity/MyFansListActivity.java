/*
 * Shows the signed-in user's fans in a fragment placed in the container. As the fragment's
 * fans-number listener, it puts the count into the title.
 */
package com.qihoo.lotterymate.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.group.fragment.FansFragment;
import com.qihoo.lotterymate.server.model.IModel;

import de.greenrobot.event.EventBus;

public class MyFansListActivity extends BaseActivity implements FansFragment.FansNumRefreshListener{

	private String qid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_me);
		initCustomeHeader(R.drawable.navigation_back,
				getString(R.string.fans), null);
		Bundle bundle = new Bundle();
		// The session user id is passed as the fragment's "qid" argument and kept in the field.
		qid = UserSessionManager.getInstance().getQID();
		bundle.putString("qid", qid);
		FansFragment fragment = new FansFragment();
		fragment.setArguments(bundle);
		ensureTransaction();
		mFragmentTransaction.replace(R.id.fragment_container, fragment,
				"my_attention");//TODO 这个参数应该改下吧。
		commitTransactionsAllowingStateLoss();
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
		// Unregisters from the default EventBus before teardown.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public static void launch(Context context) {
		Intent i = new Intent();
		i.setClass(context, MyFansListActivity.class);
		context.startActivity(i);
	}

	
	
	/**
	 * This is the callback from FansFragment's listener interface. The count fills the format
	 * string's placeholder, so a value of 12 becomes the 12 shown in the title.
	 */
	@Override
	public void refreshFansNum(int fansNum) {
		setTitleText(String.format(
				getString(R.string.fans_count_format),fansNum));
	}
}
