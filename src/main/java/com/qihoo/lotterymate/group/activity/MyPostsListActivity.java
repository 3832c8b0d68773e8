/*
 * Lists the signed-in user's posts in a fragment. The title and the count format can be passed in
 * the launch intent; when either is absent or empty, the matching string resource is used instead.
 * Every launch overload passes its arguments on to one of the two four-argument methods, which
 * start the screen for a result from a fragment or from a context. Post-count events carrying this
 * user's id rewrite the title through the chosen format.
 */
package com.qihoo.lotterymate.group.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseNotificationActivity;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.group.fragment.PostsListFragment;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;

import de.greenrobot.event.EventBus;

public class MyPostsListActivity extends BaseNotificationActivity {
	/**
	 * These intent extra keys are read back in onCreate. An empty value counts the same as a
	 * missing one.
	 */
	public static final String INTENT_KEY_TITLE = "title";
	public static final String INTENT_KEY_TITLE_FORMAT = "title_format";
	private String qid;
	private String title;
	private String titleFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_me);
		// Both null and "" fall back to the default title, which is why the short launch overloads
		// pass empty strings.
		title = getIntent().getStringExtra(INTENT_KEY_TITLE);
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.my_post_title);
		}
		// The format must accept the event's count as its argument, because the event handler
		// passes it straight to String.format.
		titleFormat = getIntent().getStringExtra(INTENT_KEY_TITLE_FORMAT);
		if (TextUtils.isEmpty(titleFormat)) {
			titleFormat = getString(R.string.my_post_title_format);
		}
		initCustomeHeader(R.drawable.navigation_back, title, null);
		Bundle bundle = new Bundle();
		qid = UserSessionManager.getInstance().getQID();
		bundle.putString("qid", qid);
		PostsListFragment fragment = new PostsListFragment();
		fragment.setArguments(bundle);
		ensureTransaction();
		mFragmentTransaction.replace(R.id.fragment_container, fragment,
				"my_posts");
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
		super.onNetError();
	}
	
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	
	
	public void onEventMainThread(MyEvent.PostListCountEvent event) {
		// A caller-supplied format that does not fit the count makes String.format throw. The
		// exception is caught and logged, so the title keeps its previous text.
		try {
			if (!TextUtils.isEmpty(event.qid) && event.qid.equals(qid)) {
				setTitleText(String.format(
						titleFormat,
						event.count));
			}
			
		} catch (Exception e) {
			Log.d(getClass(), e.getCause());
		}
	}

	public static void launch(Context context, int requestCode) {
		// The empty title and format make onCreate use the resource defaults.
		launch(context, "", "", requestCode);
	}

	public static void launch(Fragment fragment, int requestCode) {
		launch(fragment, "", "", requestCode);
	}

	public static void launch(Fragment fragment, String title,
			String titleFormat, int requestCode) {
		Intent i = new Intent();
		i.setClass(fragment.getActivity(), MyPostsListActivity.class);

		i.putExtra(INTENT_KEY_TITLE, title);
		i.putExtra(INTENT_KEY_TITLE_FORMAT, titleFormat);
		// Starting through the fragment sends the result back to that fragment's onActivityResult.
		fragment.startActivityForResult(i, requestCode);
	}

	public static void launch(Context context, String title,
			String titleFormat, int requestCode) {
		Intent i = new Intent();
		i.setClass(context, MyPostsListActivity.class);
		i.putExtra(INTENT_KEY_TITLE, title);
		i.putExtra(INTENT_KEY_TITLE_FORMAT, titleFormat);
		// Only an Activity can start for a result. For any other context, requestCode is dropped
		// and the screen is started plainly.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.startActivityForResult(i, requestCode);
		} else {
			context.startActivity(i);
		}
	}
}
