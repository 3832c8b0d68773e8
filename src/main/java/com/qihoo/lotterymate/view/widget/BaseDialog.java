/*
 * Dialog with a fixed frame of title, content area and cancel and OK buttons, filled in by a
 * Builder. The constructor installs the frame layout, then looks up its views; both setContentView
 * overrides then add into the content area rather than replacing the frame. The Builder creates
 * the dialog up front, records settings, and createDialog applies only those that differ from
 * their defaults before returning that same dialog.
 */
package com.qihoo.lotterymate.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.lotterymate.R;

public class BaseDialog extends Dialog {

  private TextView mTitleView;
  private FrameLayout mContentLayout;
  private Button mCancelBtn;
  private Button mOkBtn;
  private View mBtnSplitLine;

  public BaseDialog(Context context) {
    super(context, R.style.dialog);
    // Calls the superclass version because the overrides below add into mContentLayout, which does
    // not exist until this layout is set and initView has run.
    super.setContentView(R.layout.base_dialog);
    initView();
  }

  private void initView(){
    mTitleView = findView(R.id.title);
    mContentLayout = findView(R.id.content);
    mCancelBtn = findView(R.id.cancle_btn);
    mOkBtn = findView(R.id.ok_btn);
    mBtnSplitLine = findView(R.id.btn_split_line);
  }

  /**
   * Unchecked cast to whatever type the caller assigns to; a wrong type fails with
   * ClassCastException at that assignment.
   */
  @SuppressWarnings("unchecked")
  protected <T> T findView(@IdRes int id){
    View view = findViewById(id);
    if(view == null){
      view = null;
    }
    return (T)view;
  }

  @Override
  public void setContentView(@LayoutRes int layoutResID) {
    // Inflates against the content frame so the root's layout params come from it, but attaches
    // through addView; each call appends another child.
    View contentView = LayoutInflater.from(getContext()).inflate(layoutResID,mContentLayout,false);
    mContentLayout.addView(contentView);
  }

  @Override
  public void setContentView(View view) {
    mContentLayout.addView(view);
  }

  public static class Builder {

    private BaseDialog mBaseDialog;
    private String mTitleStr;
    /**
     * Each default here means unset: null, 0, empty and -1 are skipped by createDialog.
     */
    private Drawable mTitleBgDrawable = null;
    private int mTitleTextColor = 0;
    private String mCancel = "";
    private String mOk = "";
    private View.OnClickListener mOkListener;
    private View.OnClickListener mCancelListener;
    private int mLayoutResId = -1;
    private View mContentView = null;

    public Builder(Context context) {
      mBaseDialog = new BaseDialog(context);
    }

    public Builder setTitle(String title) {
        mTitleStr = title;
      return this;
    }

    public Builder setTitleBackground(Drawable bg) {
      mTitleBgDrawable = bg;
      return this;
    }

    public Builder setTitleTextColor(int color) {
      mTitleTextColor = color;
      return this;
    }

    public Builder setCancelBtn(String cancel, View.OnClickListener listener) {
      mCancel = cancel;
      mCancelListener = listener;
      return this;
    }

    /**
     * Keeps any label set earlier; an empty label leaves the layout's own button text.
     */
    public Builder setCancelBtn(View.OnClickListener listener) {
      mCancelListener = listener;
      return this;
    }

    public Builder setOkBtn(String ok, View.OnClickListener listener) {
      mOk = ok;
      mOkListener = listener;
      return this;
    }

    public Builder setContentView(View contentView) {
      mContentView = contentView;
      return this;
    }

    public Builder setContentView(@LayoutRes int layoutResId) {
      mLayoutResId = layoutResId;
      return this;
    }

    public Builder setOkBtn(View.OnClickListener listener) {
      mOkListener = listener;
      return this;
    }

    public BaseDialog createDialog() {
      if (!TextUtils.isEmpty(mTitleStr)) {
        mBaseDialog.mTitleView.setText(mTitleStr);
      }

      if (mTitleBgDrawable != null) {
        mBaseDialog.mTitleView.setBackgroundDrawable(mTitleBgDrawable);
      }

      // A colour of 0 counts as unset, so fully transparent black cannot be applied.
      if (mTitleTextColor != 0) {
        mBaseDialog.mTitleView.setTextColor(mTitleTextColor);
      }

      if (!TextUtils.isEmpty(mCancel)) {
        mBaseDialog.mCancelBtn.setText(mCancel);
      }

      if (!TextUtils.isEmpty(mOk)) {
        mBaseDialog.mOkBtn.setText(mOk);
      }

      // A missing listener hides its button and the divider between the buttons, so the divider
      // shows only when both buttons have listeners.
      if (mOkListener == null) {
        mBaseDialog.mOkBtn.setVisibility(View.GONE);
        mBaseDialog.mBtnSplitLine.setVisibility(View.GONE);
      } else {
        mBaseDialog.mOkBtn.setOnClickListener(mOkListener);
      }

      if (mCancelListener == null) {
        mBaseDialog.mCancelBtn.setVisibility(View.GONE);
        mBaseDialog.mBtnSplitLine.setVisibility(View.GONE);
      } else {
        mBaseDialog.mCancelBtn.setOnClickListener(mCancelListener);
      }

      // A layout resource wins over a content view if both were given.
      if (mLayoutResId > 0) {
        mBaseDialog.setContentView(mLayoutResId);
      } else if (mContentView != null) {
        mBaseDialog.setContentView(mContentView);
      }

      return mBaseDialog;
    }


  }

}
