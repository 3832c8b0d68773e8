/*
 * Pop-up menu with three entries that reports which one was tapped and then closes itself. The
 * constructor inflates the layout and wires the entries before setting size, background and touch
 * behaviour. The caller registers an onSelectListener and may hide the first entry.
 */
package com.qihoo.lotterymate.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.qihoo.lotterymate.R;

public class MoreMenuPopWindow extends PopupWindow {

    protected Context mContext;
    private LinearLayout mContent;
    private View mRootView;
    private View mAddMatch;
    private View mInvation;
    private View mFinance;
    private onSelectListener mListener = null;

    public MoreMenuPopWindow(Context context){
        super(context);
        this.mContext = context;
        initUI();
        initConfig();
    }

    private void initUI() {
        // Inflated without a parent and then set as the window content; the entries are looked up
        // inside it.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.more_menu_window, null);
        mContent = (LinearLayout) mRootView.findViewById(R.id.pop_content);
        setContentView(mRootView);
        mAddMatch = mRootView.findViewById(R.id.add_match);
        mInvation = mRootView.findViewById(R.id.invitation);
        mFinance = mRootView.findViewById(R.id.finance);
        // Each entry reports a fixed position, 0, 1 or 2, and dismisses the window whether or not
        // a listener is set.
        mAddMatch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onClick(0);
                }

                MoreMenuPopWindow.this.dismiss();
            }
        });

        mInvation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onClick(1);
                }
                MoreMenuPopWindow.this.dismiss();
            }
        });

        mFinance.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onClick(2);
                }
                MoreMenuPopWindow.this.dismiss();
            }
        });
    }

    private void initConfig() {
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置背景
        this.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
        // 弹出窗体可获得焦点
        this.setFocusable(true);
        // With focus and a background set, touching outside the window dismisses it.
        this.setOutsideTouchable(true);
    }

    public void setListener(onSelectListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Hides entry 0 only; the other entries still report 1 and 2.
     */
    public void hideAddMatchView() {
        mAddMatch.setVisibility(View.GONE);
    }

    public interface onSelectListener {

        public void onClick(int position);
    }
}
