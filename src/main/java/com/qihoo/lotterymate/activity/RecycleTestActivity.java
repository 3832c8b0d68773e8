/*
 * Bare screen that shows activity_recycle_test under a header with a back icon and the
 * message-center title, and closes when the header's left button is tapped; launch starts it from
 * a Context.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.server.model.IModel;

/**
 * Recycle Test
 */
public class RecycleTestActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle_test);
        initCustomeHeader(R.drawable.navigation_back, getString(R.string.message_center), null);
    }

    /**
     * Both network callbacks stay empty because nothing is requested here.
     */
    @Override
    public void onNetError() {

    }

    @Override
    public void downloadEnd(IModel response) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_menu:
                finish();
                break;
            default:
                break;
        }
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, RecycleTestActivity.class);
        context.startActivity(intent);
    }
}
