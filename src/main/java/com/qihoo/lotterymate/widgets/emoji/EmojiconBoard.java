/*
 * Shows an emoji picker as a PopupWindow anchored to the bottom of the root view and sized to the
 * last measured soft keyboard height. Its pager holds a recents page followed by one grid page per
 * category, with a row of tabs that switch pages and highlight the current one. A global layout
 * listener on the root view compares the root height with the visible frame to detect the keyboard
 * opening and closing; it updates the stored height and notifies OnEmojiconBoardListener. Static
 * helpers insert or delete emoji text in an EditText and show or hide the keyboard.
 */
package com.qihoo.lotterymate.widgets.emoji;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.widgets.emoji.data.Emojicon;
import com.qihoo.lotterymate.widgets.emoji.data.Nature;
import com.qihoo.lotterymate.widgets.emoji.data.Objects;
import com.qihoo.lotterymate.widgets.emoji.data.People;
import com.qihoo.lotterymate.widgets.emoji.data.Places;
import com.qihoo.lotterymate.widgets.emoji.data.Symbols;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情板：在rootView底部弹出，高度与软键盘相同。第一页是最近使用，其后按分类分页。
 * 监听rootView的布局变化判断软键盘的弹出与收起。
 */
public class EmojiconBoard extends PopupWindow implements ViewPager.OnPageChangeListener {

    /**
     * Height used until a keyboard has been measured, converted from dp using the screen density.
     */
    private static final int DEFAULT_KEYBOARD_HEIGHT_DP = 250;
    /**
     * A visible-frame gap larger than this many dp counts as an open keyboard.
     */
    private static final int MIN_KEYBOARD_HEIGHT_DP = 100;

    /**
     * Package-visible so EmojiconGridView can forward clicks directly. It may be null, and each
     * caller checks it.
     */
    OnEmojiconBoardListener mOnEmojiListener;

    private final View mRootView;
    private final Context mContext;
    /**
     * Bottom padding captured at construction. Opening the board adds the board height to it and
     * dismiss restores it, so the padding never builds up.
     */
    private final int mRootPaddingBottom;
    private final float mDensity;
    private int mKeyBoardHeight;
    /**
     * Last detected keyboard state, so the open and close callbacks fire only on a change.
     */
    private boolean mKeyBoardOpen = false;
    private final List<TextView> mTabs = new ArrayList<TextView>();

    public interface OnEmojiconBoardListener {
        void onEmojiconClicked(Emojicon emojicon);

        void onEmojiconBackspaceClicked(View v);

        void onOpenKeyBoard(EmojiconBoard emojiboard, int keyboardHeight);

        void onCloseKeyBoard(EmojiconBoard emojiboard, int keyboardHeight);
    }

    public EmojiconBoard(View rootView, Context context) {
        super(context);
        mRootView = rootView;
        mContext = context;
        mRootPaddingBottom = rootView.getPaddingBottom();
        mDensity = context.getResources().getDisplayMetrics().density;
        mKeyBoardHeight = (int) (DEFAULT_KEYBOARD_HEIGHT_DP * mDensity);

        View view = LayoutInflater.from(context).inflate(R.layout.emojicon_board, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(mKeyBoardHeight);
        setBackgroundDrawable(new ColorDrawable(0xfff5f5f5));
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);

        final List<View> pages = new ArrayList<View>();
        // Page 0 is the recents grid. It is also passed to each category grid so that clicks there
        // are recorded.
        EmojiconRecentsGridView recents = EmojiconRecentsGridView.newInstance(this, false);
        pages.add(recents.rootView);
        Emojicon[][] sets = {People.DATA, Nature.DATA, Objects.DATA, Places.DATA, Symbols.DATA};
        for (Emojicon[] set : sets) {
            pages.add(new EmojiconGridView(context, set, recents, this).rootView);
        }

        final ViewPager pager = (ViewPager) view.findViewById(R.id.emojis_pager);
        // The pages are built once and kept in the list; the adapter only attaches and detaches
        // those same views.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(this);

        LinearLayout tabsLayout = (LinearLayout) view.findViewById(R.id.emojis_tab);
        // One tab per page, in page order: the first icon stands for recents and the rest are the
        // first emoji of each category. The count must match the pages for tab indexes to line up.
        String[] tabIcons = {Emojicon.fromCodePoint(0x1f558).getEmoji(), People.DATA[0].getEmoji(),
                Nature.DATA[0].getEmoji(), Objects.DATA[0].getEmoji(), Places.DATA[0].getEmoji(),
                Symbols.DATA[0].getEmoji()};
        for (int i = 0; i < tabIcons.length; i++) {
            final int page = i;
            TextView tab = new TextView(context);
            tab.setText(tabIcons[i]);
            tab.setTextSize(18);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            mTabs.add(tab);
        }
        view.findViewById(R.id.emojis_backspace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEmojiListener != null) {
                    mOnEmojiListener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        // 没有最近使用的表情时从第一个分类开始
        int start = EmojiconRecentsManager.getInstance(context).isEmpty() ? 1 : 0;
        pager.setCurrentItem(start, false);
        // Highlights the starting tab directly rather than relying on a pager callback.
        onPageSelected(start);

        // Runs on every layout pass of the root view, which is how keyboard changes are noticed.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyBoard();
            }
        });
    }

    public void setOnEmojiBoardListener(OnEmojiconBoardListener listener) {
        mOnEmojiListener = listener;
    }

    public Context getContext() {
        return mContext;
    }

    public int getKeyBoardHeight() {
        return mKeyBoardHeight;
    }

    /**
     * 收起软键盘，在底部显示表情板，rootView底部留出表情板的高度
     */
    public void openEmojiBoard() {
        // The height is set again because checkKeyBoard may have measured a new keyboard since
        // construction.
        setHeight(mKeyBoardHeight);
        // Padding the root by the board height keeps its content above the popup.
        mRootView.setPadding(mRootView.getPaddingLeft(), mRootView.getPaddingTop(),
                mRootView.getPaddingRight(), mRootPaddingBottom + mKeyBoardHeight);
        showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Once the keyboard is hidden, the next layout makes checkKeyBoard report a close.
        imm.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
    }

    public void closeEmojiBoard() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // Overriding dismiss means every path that closes the popup, including closeEmojiBoard,
        // restores the original bottom padding.
        super.dismiss();
        mRootView.setPadding(mRootView.getPaddingLeft(), mRootView.getPaddingTop(),
                mRootView.getPaddingRight(), mRootPaddingBottom);
    }

    /**
     * 软键盘高度 = 根视图高度 - 可见区域底部；超过MIN_KEYBOARD_HEIGHT_DP视为弹出
     */
    private void checkKeyBoard() {
        Rect r = new Rect();
        mRootView.getWindowVisibleDisplayFrame(r);
        // Example: root height 1920 and visible bottom 1100 give 820. At density 3 the threshold
        // is 300, so the keyboard counts as open with height 820.
        int heightDiff = mRootView.getRootView().getHeight() - r.bottom;
        if (heightDiff > MIN_KEYBOARD_HEIGHT_DP * mDensity) {
            // The height updates on every layout while the keyboard is open, not only on opening,
            // so a later openEmojiBoard matches the latest keyboard.
            mKeyBoardHeight = heightDiff;
            if (!mKeyBoardOpen) {
                mKeyBoardOpen = true;
                if (mOnEmojiListener != null) {
                    mOnEmojiListener.onOpenKeyBoard(this, heightDiff);
                }
            }
        } else if (mKeyBoardOpen) {
            mKeyBoardOpen = false;
            if (mOnEmojiListener != null) {
                mOnEmojiListener.onCloseKeyBoard(this, mKeyBoardHeight);
            }
        }
    }

    /**
     * 在光标处插入表情，有选中文字时替换之
     */
    public static void input(EditText editText, Emojicon emojicon) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // The selection can run backwards, so min and max order the range. A negative start means
        // there is no cursor, and the emoji is appended.
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            editText.getText().replace(Math.min(start, end), Math.max(start, end),
                    emojicon.getEmoji(), 0, emojicon.getEmoji().length());
        }
    }

    /**
     * 退格：有选中文字时删除选中部分，否则删除光标前一个完整字符（表情占两个char时一并删除）
     */
    public static void onKeyDelete(EditText editText) {
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // With no cursor, behaves as if the cursor were at the end.
        if (start < 0) {
            start = end = text.length();
        }
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            // Stepping back by one code point removes a surrogate pair as a whole. For example,
            // with the cursor at 5 after a two-char emoji, chars 3 to 5 are deleted.
            text.delete(Character.offsetByCodePoints(text, start, -1), start);
        }
    }

    public static void openSoftKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void closeSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // Falls back to the decor view so a window token is available even when nothing has focus.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Tabs react only to selection, so the scroll callbacks are empty.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mTabs.size(); i++) {
            // The selected tab gets a background color and every other tab a fully transparent
            // one.
            mTabs.get(i).setBackgroundColor(i == position ? 0xffdddddd : 0x00000000);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
