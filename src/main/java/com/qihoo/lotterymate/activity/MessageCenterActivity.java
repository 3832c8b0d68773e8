/*
 * Shows the message center layout under a back-arrow header with a title from resources. It starts
 * no downloads, so both network callbacks do nothing, and the header's left button closes the
 * screen.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.server.model.IModel;

public class MessageCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        initCustomeHeader(R.drawable.navigation_back, getString(R.string.message_center), null);
    }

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

    /**
     * Opens this screen from any context with a plain explicit intent.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        context.startActivity(intent);
    }

}
