/*
 * Lets a view record an emoji that was just used as recent.
 */
package com.qihoo.lotterymate.widgets.emoji;

import android.content.Context;

import com.qihoo.lotterymate.widgets.emoji.data.Emojicon;

public interface EmojiconRecents {
    void addRecentEmoji(Context context, Emojicon emojicon);
}
