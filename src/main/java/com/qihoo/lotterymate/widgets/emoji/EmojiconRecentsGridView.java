/*
 * Shows recently used emojis in a grid whose data is the recents manager itself. newInstance
 * builds the view, sets the system-default flag and then calls initAdapter. addRecentEmoji pushes
 * into the manager and refreshes the adapter once it exists.
 */
package com.qihoo.lotterymate.widgets.emoji;

import android.content.Context;
import android.widget.GridView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.widgets.emoji.data.Emojicon;

public class EmojiconRecentsGridView extends EmojiconGridView implements EmojiconRecents {

    private EmojiAdapter mAdapter;

    public EmojiconRecentsGridView(Context context, Emojicon[] emojicons, EmojiconRecents recents,
            EmojiconBoard emojiBoard) {
        super(context, emojicons, recents, emojiBoard);
    }

    /**
     * The shared recents manager is the adapter's data, so a push followed by notifyDataSetChanged
     * shows the new entry. Built once the system-default flag is set.
     */
    private void initAdapter(EmojiconBoard emojiBoard, EmojiconRecentsManager recentsManager) {
        mAdapter = new EmojiAdapter(rootView.getContext(), emojiBoard, recentsManager,
                mUseSystemDefault);

        // Taps are forwarded to the board's emoji listener, when one is set, instead of being
        // recorded as recents here.
        mAdapter.setEmojiClickListener(new OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (mEmojiconBoard.mOnEmojiListener != null) {
                    mEmojiconBoard.mOnEmojiListener.onEmojiconClicked(emojicon);
                }
                
            }
        });

        GridView gridView = (GridView) rootView.findViewById(R.id.Emoji_GridView);
        gridView.setAdapter(mAdapter);
    }

    @Override
    public void addRecentEmoji(Context context, Emojicon emojicon) {
        EmojiconRecentsManager recents = EmojiconRecentsManager.getInstance(context);
        recents.push(emojicon);
        // Before initAdapter has run, the push is still stored but no refresh happens.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public static EmojiconRecentsGridView newInstance(EmojiconBoard emojiBoard,
            boolean mUseSystemDefault) {
        // Null emojicons and recents are passed here because the data comes from the recents
        // manager in initAdapter.
        EmojiconRecentsGridView gridView = new EmojiconRecentsGridView(emojiBoard.getContext(),
                null, null, emojiBoard);
        gridView.mUseSystemDefault = mUseSystemDefault;
        gridView.initAdapter(emojiBoard,
                EmojiconRecentsManager.getInstance(gridView.rootView.getContext()));
        return gridView;
    }
}
