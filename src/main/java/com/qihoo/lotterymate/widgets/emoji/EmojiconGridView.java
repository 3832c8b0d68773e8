/*
 * Inflates one grid page of the emoji board for a given emoji array and wires its adapter. Each
 * click goes to the board's listener and, when a recents object is given, is recorded there too. A
 * null array leaves the grid without an adapter.
 */
package com.qihoo.lotterymate.widgets.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.widgets.emoji.data.Emojicon;

/**
 * 表情板的一页：一组表情的网格。点击交给表情板的监听，并记入最近使用
 */
public class EmojiconGridView {

    /**
     * 每页显示的行数
     */
    public static final int ROWS = 3;

    View rootView;
    EmojiconBoard mEmojiconBoard;
    EmojiconRecents mRecents;
    boolean mUseSystemDefault = false;

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    public EmojiconGridView(Context context, Emojicon[] emojicons, EmojiconRecents recents,
            EmojiconBoard emojiBoard) {
        mEmojiconBoard = emojiBoard;
        mRecents = recents;
        rootView = LayoutInflater.from(context).inflate(R.layout.emojicon_grid, null);
        if (emojicons != null) {
            EmojiAdapter adapter = new EmojiAdapter(context, emojiBoard, emojicons, mUseSystemDefault);
            adapter.setEmojiClickListener(new OnEmojiconClickedListener() {
                @Override
                public void onEmojiconClicked(Emojicon emojicon) {
                    // The board's listener is read at click time, so a listener set after this
                    // page was built is still used.
                    if (mEmojiconBoard.mOnEmojiListener != null) {
                        mEmojiconBoard.mOnEmojiListener.onEmojiconClicked(emojicon);
                    }
                    if (mRecents != null) {
                        // Recording happens after the listener has been called, using the page
                        // view's context.
                        mRecents.addRecentEmoji(rootView.getContext(), emojicon);
                    }
                }
            });
            ((GridView) rootView.findViewById(R.id.Emoji_GridView)).setAdapter(adapter);
        }
    }
}
