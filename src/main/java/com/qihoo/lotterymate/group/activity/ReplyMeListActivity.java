/*
 * Shows replies to the signed-in user in a fragment under a back header, and leaves through the
 * inherited onBack. Each reply-count event received on the main thread rewrites the title with its
 * count.
 */
package com.qihoo.lotterymate.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseNotificationActivity;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.group.fragment.PostsReplyFragment;
import com.qihoo.lotterymate.server.model.IModel;

public class ReplyMeListActivity extends BaseNotificationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_me);
		initCustomeHeader(R.drawable.navigation_back,
				getString(R.string.reply_me_title), null);
		Bundle bundle = new Bundle();
		// The user id is passed only as the fragment's "qid" argument and is not stored, so count
		// events here are not filtered by user.
		bundle.putString("qid", UserSessionManager.getInstance().getQID());
		PostsReplyFragment fragment = new PostsReplyFragment();
		fragment.setArguments(bundle);
		ensureTransaction();
		mFragmentTransaction.replace(R.id.fragment_container, fragment,
				"reply_me");
		commitTransactionsAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_menu:
			// Back goes through the inherited onBack rather than calling finish directly.
			onBack();
			break;
		}
	}

	@Override
	public void downloadEnd(IModel model) {
	}
	

	public void onEventMainThread(MyEvent.ReplyMeCountEvent event) {
		// Any reply-count event updates the title. Its count fills the format's placeholder.
		setTitleText(String.format(
				getString(R.string.reply_me_title_format),
				event.count));
	}

	public static void launch(Context context) {
		Intent i = new Intent();
		i.setClass(context, ReplyMeListActivity.class);
		context.startActivity(i);
	}
}
