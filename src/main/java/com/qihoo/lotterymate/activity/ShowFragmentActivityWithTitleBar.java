/*
 * Hosts any Fragment under the standard header bar. The lunch helpers put the fragment class name
 * and the title into the intent. initView, a hook from ShowFragmentActivity, creates that class by
 * name, hands it every intent extra as arguments and places it in R.id.content.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.qihoo.lotterymate.R;

/**
 * 展示使用传统titlebar的fragment Activity
 *
 */
public class ShowFragmentActivityWithTitleBar extends ShowFragmentActivity {
    public static final int ACTIVITY_REQUEST_CODE = 10017;
    public static final String KEY_TITLE_NAME = "titleName";

    public static void lunch(Context ctx, String fragmentName, String titleName) {
        lunch(ctx, fragmentName, titleName, null);
    }

    public static void lunch(Context ctx, String fragmentName, String titleName,
                             Bundle bundle) {
        Intent i = new Intent(ctx, ShowFragmentActivityWithTitleBar.class);
        // initView reads this key back and passes it to Fragment.instantiate, so fragmentName must be a
        // full Fragment class name.
        i.putExtra("fragment_name", fragmentName);
        i.putExtra(KEY_TITLE_NAME, titleName);
        // The optional bundle is merged after the two fixed extras, so a key named fragment_name
        // or titleName inside it replaces them.
        if (bundle != null) {
            i.putExtras(bundle);
        }
        ctx.startActivity(i);
    }

    /**
     * Same extras as lunch, but started for a result with ACTIVITY_REQUEST_CODE, which the
     * caller's onActivityResult can match.
     */
    public static void lunchForResult(Activity ctx, String fragmentName,
                                      String titleName, Bundle bundle) {
        Intent i = new Intent(ctx, ShowFragmentActivityWithTitleBar.class);
        i.putExtra("fragment_name", fragmentName);
        i.putExtra(KEY_TITLE_NAME, titleName);
        if (bundle != null) {
            i.putExtras(bundle);
        }
        ctx.startActivityForResult(i, ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_show_fragment_with_titlebar);
        String title = getIntent().getStringExtra(KEY_TITLE_NAME);
        String fragmentName = getIntent().getStringExtra("fragment_name");
        initCustomeHeader(R.drawable.navigation_back, title, null);

        Fragment mFragment = Fragment.instantiate(this, fragmentName);
        // The fragment receives the whole extras bundle, including fragment_name and titleName
        // alongside the caller's own keys.
        mFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, mFragment).commit();
    }

    @Override
    public void onClick(View v) {
        // The parent's click handling runs first; the back button then closes the screen.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.header_left_menu:
                finish();
                break;
        }
    }


}
