/*
 * Shows a list of text rows in a dialog whose content is a vertical LinearLayout built in code,
 * with an optional title bar above the rows. setTitle only stores the text. setItems stores the
 * items and the listener, then rebuilds the whole content through updateContentView, which adds
 * the title bar first when a title is stored. So setTitle must come before setItems for the title
 * to appear. A row click becomes a call to the nested OnClickListener with the row's index, read
 * from the row's tag, and the row's text.
 */
package com.qihoo.lotterymate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.utils.ViewConfig;

public class ListDialog extends Dialog {

    private CharSequence[] mItems;

    private ListDialog.OnClickListener mDlgClickListener = null;

    private String title;

    public ListDialog(Context context) {
        super(context);
        // Starts with an empty array so mItems is not null before setItems runs.
        mItems = new String[0];
        mContentView = new LinearLayout(getContext());
        mContentView.setBackgroundResource(R.drawable.sdl_background_light);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        getContext().setTheme(R.style.dialog);
        setContentView(mContentView);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Width is the scaled size from ViewConfig, and height wraps the rows. setAttributes is
        // what hands the changed values back to the window.
        int dlgWidth = ViewConfig.getScaledSize(300); // 弹出列表宽度
        attributes.width = dlgWidth;
        getWindow().setAttributes(attributes);
    }

    /**
     * Null or empty titles are ignored and any earlier title is kept. A stored title only appears
     * on the next setItems call.
     */
    public void setTitle(String title) {
        if (title != null && !title.equals("")) {//防止title=null，调用此还是有标题，是一个空
            this.title = title;
        }
    }

    /**
     * Builds the title row: the text with a close icon at its right end, where a tap anywhere on
     * the row dismisses the dialog, followed by a red rule one pixel high.
     */
    private LinearLayout getTitleView() {
        int mContentPadding = ViewConfig.getScaledSize(12);
        LinearLayout linear = new LinearLayout(getContext());
        linear.setOrientation(LinearLayout.VERTICAL);
        WindowManager.LayoutParams linearlayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        linear.setLayoutParams(linearlayoutParams);

        TextView tv = new TextView(getContext());
        tv.setText(title);
        tv.setTextColor(getContext().getResources().getColor(R.color.textcolor_red));
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(tvparams);
        tv.setMinWidth(ViewConfig.getScaledSize(300));
        tv.setPadding(mContentPadding, mContentPadding, mContentPadding, mContentPadding);

        Drawable img = getContext().getResources().getDrawable(R.drawable.btn_close_black_normal);
        // The bounds come from the minimum size because setCompoundDrawables draws nothing without
        // bounds.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        tv.setCompoundDrawables(null, null, img, null);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ListDialog.this.dismiss();
            }
        });

        linear.addView(tv);
        View linerView = new View(getContext());
        linerView.setBackgroundResource(R.drawable.line_h_red);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        linerView.setLayoutParams(layoutParams);
        linear.addView(linerView);
        return linear;
    }


    /**
     * items must not be null, since updateContentView reads its length. The dialog does not
     * dismiss itself on a row click; that is left to the listener.
     */
    public void setItems(CharSequence[] items, ListDialog.OnClickListener listener) {
        mDlgClickListener = listener;
        mItems = items;
        updateContentView(mItems, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                // The tag holds the row position set in updateContentView. For example, a tap on
                // the third row gives which = 2 and that row's text.
                Integer index = (Integer) v.getTag();
                if (index != null && mDlgClickListener != null) {
                    mDlgClickListener.onClick(ListDialog.this, index.intValue(), tv.getText());
                }
            }
        });
    }

    public boolean isSetClickListener() {
        return (mDlgClickListener != null);
    }

    /**
     * Assigned in the constructor before any call to updateContentView.
     */
    private LinearLayout mContentView;

    private void updateContentView(CharSequence[] array, View.OnClickListener listener) {
        if (mContentView != null) {
            int count = array.length;
            // Removing all children first makes each call rebuild the title and rows from scratch
            // rather than append to them.
            mContentView.removeAllViews();
            if (title != null && !title.equals("")) {
                mContentView.addView(getTitleView());
            }

            int mContentPadding = ViewConfig.getScaledSize(12);
            for (int i = 0; i < count; i++) {
                TextView tv = new TextView(new ContextThemeWrapper(getContext(), R.style.Dlg_Btn));
                tv.setBackgroundResource(R.drawable.btn_dialog);
                tv.setText(array[i]);
                tv.setTextColor(getContext().getResources().getColor(R.color.text_black));
                tv.setTextAppearance(getContext(), R.style.LotteryTextAppearance_Medium);
                tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tv.setLayoutParams(tvparams);
                tv.setMinWidth(ViewConfig.getScaledSize(300));
                tv.setPadding(mContentPadding, mContentPadding, mContentPadding, mContentPadding);
                tv.setTag(Integer.valueOf(i));
                tv.setOnClickListener(listener);

                mContentView.addView(tv);
                // A gray divider goes between rows but not after the last one. Three items give
                // three rows and two dividers; an empty array adds no rows, only the title if one
                // is set.
                if (i != (count - 1)) {
                    View linerView = new View(getContext());
                    linerView.setBackgroundResource(R.color.share_order_gray_line);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewConfig.getScaledSize(1));
                    linerView.setLayoutParams(layoutParams);
                    mContentView.addView(linerView);
                }
            }
        }
    }


    /**
     * which is the row index and cs is the row's text.
     */
    public interface OnClickListener {
        public void onClick(DialogInterface dialog, int which, CharSequence cs);
    }
}
