/*
 * Hosts a single fragment picked at run time by its full class name. The static launchers build an
 * intent that carries that name plus any extras from a caller's bundle. On creation the activity
 * inflates its layout, instantiates the named fragment, hands it all the intent extras as
 * arguments and puts it into R.id.content. The group entry is the exception: it forwards to
 * ShowFragmentActivityWithTitleBar with the tab title instead of starting this activity.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.server.model.IModel;

/**
 * 展示单个fragment的Activity. The fragment is named by its full class name in the intent and gets
 * every intent extra as its arguments; it brings its own header.
 */
public class ShowFragmentActivity extends BaseActivity {
    /**
     * Intent extra holding the fragment's full class name; initView reads it back, and the
     * fragment also finds it among its own arguments.
     */
    private static final String KEY_FRAGMENT_NAME = "fragment_name";
    private static final String FRAGMENT_GROUP = "com.qihoo.lotterymate.group.fragment.PostsHotListFragment";
    private static final String FRAGMENT_DATA = "com.qihoo.lotterymate.fragment.JczqDatabaseFragment";
    /** JczqDatabaseFragment.INTENT_KEY_CANBACK: its header then gets a back button. */
    private static final String KEY_CAN_BACK = "can_back";

    public static void lunch(Context ctx, String fragmentName) {
        ctx.startActivity(newIntent(ctx, fragmentName, null));
    }

    /**
     * The fragment must be attached, because its activity is the intent's context; the result
     * comes back to this fragment's onActivityResult with requestCode.
     */
    public static void lunchForResult(Fragment fragment, String fragmentName, Bundle bundle, int requestCode) {
        fragment.startActivityForResult(newIntent(fragment.getActivity(), fragmentName, bundle), requestCode);
    }

    /**
     * 社区
     */
    public static void lunchGroup(Context ctx) {
        // Opens the title-bar variant, not this activity, with the tab_group string as its title.
        ShowFragmentActivityWithTitleBar.lunch(ctx, FRAGMENT_GROUP, ctx.getString(R.string.tab_group));
    }

    /**
     * 数据
     */
    public static void lunchData(Context ctx) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_CAN_BACK, true);
        ctx.startActivity(newIntent(ctx, FRAGMENT_DATA, bundle));
    }

    private static Intent newIntent(Context ctx, String fragmentName, Bundle bundle) {
        Intent i = new Intent(ctx, ShowFragmentActivity.class);
        i.putExtra(KEY_FRAGMENT_NAME, fragmentName);
        if (bundle != null) {
            // Extras are copied after the name, so a bundle key equal to fragment_name would
            // replace the fragment class name.
            i.putExtras(bundle);
        }
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    protected void initView() {
        setContentView(R.layout.activity_show_fragment);
        // The name must denote a Fragment class with a public no-argument constructor, or
        // Fragment.instantiate throws.
        Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(KEY_FRAGMENT_NAME));
        // The arguments are the whole extras bundle, e.g. fragment_name plus can_back=true when
        // started from lunchData.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    @Override
    public void downloadEnd(IModel response) {
    }
}
