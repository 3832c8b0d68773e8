/*
 * EditText that keeps at most one TextWatcher added through addTextChangedListener, replacing the
 * previous watcher on each call.
 */
package com.qihoo.lotterymate.view.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表行里复用的输入框：每次绑定都会addTextChangedListener，这里只保留最后加入的监听，
 * 以免复用后旧行数据的监听还在响应
 */
public class CustomEditText extends EditText {

    /**
     * Holds the watchers added through this class; it has no initialiser and is created on first
     * use.
     */
    private List<TextWatcher> mWatchers;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (mWatchers == null) {
            mWatchers = new ArrayList<TextWatcher>();
        }
        // After this loop, only the new watcher stays attached; adding the same watcher twice
        // still leaves it attached once.
        for (TextWatcher old : mWatchers) {
            removeTextChangedListener(old);
        }
        mWatchers.clear();
        mWatchers.add(watcher);
        super.addTextChangedListener(watcher);
    }
}
