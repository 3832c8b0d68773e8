package com.qihoo.lotterymate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.qihoo.lotterymate.R;

/**
 * Small waiting dialog: a spinner with a line of text. DownloadJob builds it by its Context
 * constructor for requests that show progress.
 */
public class CustomProgressDialog extends Dialog {

    private TextView tvTips;

    public CustomProgressDialog(Context context) {
        super(context, R.style.Dialog_Theme);
        setContentView(R.layout.dialog_custom_progress);
        tvTips = (TextView) findViewById(R.id.progress_tv_tips);
        setCanceledOnTouchOutside(false);
    }

    public void changeTips(CharSequence tips) {
        tvTips.setText(tips);
    }
}
