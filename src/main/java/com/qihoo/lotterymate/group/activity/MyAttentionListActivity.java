/*
 * Shows the signed-in user's attention list by placing a fragment, given the session's user id,
 * into the container. When an attention-count event for that same user arrives on the main thread,
 * it rewrites the title with the count.
 */
package com.qihoo.lotterymate.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.group.fragment.AttentionFragment;
import com.qihoo.lotterymate.server.model.IModel;

import de.greenrobot.event.EventBus;

public class MyAttentionListActivity extends BaseActivity {

	private String qid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_me);
		initCustomeHeader(R.drawable.navigation_back,
				getString(R.string.my_attention_title), null);
		// The user id goes to the fragment as its "qid" argument and is also kept in the field, so
		// count events can be matched against it later.
		Bundle bundle = new Bundle();
		qid = UserSessionManager.getInstance().getQID();
		bundle.putString("qid", qid);
		AttentionFragment fragment = new AttentionFragment();
		fragment.setArguments(bundle);
		ensureTransaction();
		mFragmentTransaction.replace(R.id.fragment_container, fragment,
				"my_attention");
		// Committing while allowing state loss means the replace does not throw if the activity's
		// state has already been saved.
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
		// Unregisters from the default EventBus before teardown, so count events stop reaching
		// this activity once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	
	public void onEventMainThread(MyEvent.AttentionCountEvent event) {
		// Only an event with a non-empty id equal to this screen's id changes the title. Events
		// for other users, or with a null id, are ignored.
		if (!TextUtils.isEmpty(event.qid) && event.qid.equals(qid)) {
			setTitleText(String.format(
					getString(R.string.my_attention_title_format),
					event.count));
		}
	}

	public static void launch(Context context) {
		Intent i = new Intent();
		i.setClass(context, MyAttentionListActivity.class);
		context.startActivity(i);
	}
}
