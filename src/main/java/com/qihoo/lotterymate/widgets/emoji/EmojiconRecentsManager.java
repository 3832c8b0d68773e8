/*
 * Keeps recently used emoji in one shared list. The list is loaded once from SharedPreferences as
 * a single delimiter-joined string and rewritten in full on each push.
 */
package com.qihoo.lotterymate.widgets.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.lotterymate.widgets.emoji.data.Emojicon;

import java.util.ArrayList;

/**
 * 最近使用的表情，最新的在前，最多MAX_SIZE个，保存在SharedPreferences中
 */
public class EmojiconRecentsManager extends ArrayList<Emojicon> {

    private static final long serialVersionUID = 1L;
    private static final String PREFERENCE_NAME = "emojicon";
    private static final String PREF_RECENTS = "recent_emojis";
    private static final String DELIMITER = "~";
    private static final int MAX_SIZE = 40;

    private static EmojiconRecentsManager sInstance;

    private final Context mContext;

    private EmojiconRecentsManager(Context context) {
        // Keeps the application context so the long-lived instance does not hold on to an
        // activity.
        mContext = context.getApplicationContext();
        String saved = getPreferences().getString(PREF_RECENTS, "");
        // Empty pieces are skipped, so when nothing has been saved the list starts empty.
        for (String emoji : saved.split(DELIMITER)) {
            if (!TextUtils.isEmpty(emoji)) {
                add(Emojicon.fromChars(emoji));
            }
        }
    }

    public static synchronized EmojiconRecentsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EmojiconRecentsManager(context);
        }
        return sInstance;
    }

    /**
     * 放到最前面；已有的先移除，超出上限的从末尾丢弃
     */
    public void push(Emojicon emojicon) {
        // remove relies on Emojicon.equals comparing the emoji string, so a repeated emoji moves
        // to the front instead of appearing twice. For example, [a, b, c] after pushing b becomes
        // [b, a, c].
        remove(emojicon);
        add(0, emojicon);
        while (size() > MAX_SIZE) {
            remove(size() - 1);
        }
        StringBuilder sb = new StringBuilder();
        for (Emojicon e : this) {
            if (sb.length() > 0) {
                sb.append(DELIMITER);
            }
            sb.append(e.getEmoji());
        }
        // apply writes to disk asynchronously, while the in-memory list is already updated.
        getPreferences().edit().putString(PREF_RECENTS, sb.toString()).apply();
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
