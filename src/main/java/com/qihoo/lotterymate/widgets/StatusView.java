/*
 * Status panel that shows one child of a view_switcher frame at a time: a tips text with an
 * optional compound drawable, or a progress bar. The layout resource comes from getLayoutStyle.
 */
package com.qihoo.lotterymate.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.lotterymate.R;

public class StatusView extends AbsStatusView {

	private FrameLayout mViewSwitcher;
	private TextView mTipsView;
	private ProgressBar mProgressBar;

	public StatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StatusView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		// These lookups need the view_status children to be in this view's hierarchy already when
		// the constructor runs.
		mViewSwitcher = (FrameLayout) findViewById(R.id.view_switcher);
		mTipsView = (TextView) findViewById(R.id.tips);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	protected int getLayoutStyle() {
		return R.layout.view_status;
	}
	
	/**
	 * Every switcher child is hidden first, so afterwards only the given view is visible, provided
	 * it is one of those children.
	 */
	protected void show(View view) {
		show();
		int count = mViewSwitcher.getChildCount();
		for (int i = 0; i < count; i++) {
			mViewSwitcher.getChildAt(i).setVisibility(GONE);
		}
		view.setVisibility(VISIBLE);
	}

	@Override
	public void hide() {
		super.hide();
	}
	
	/**
	 * The drawable arguments are resource ids; 0 leaves that side without a drawable.
	 */
	public void showTips(CharSequence tips,int left,int top,int right,int bottom){
		show(mTipsView);
		mTipsView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
		mTipsView.setText(tips);
	}
	
	public void showTipsWithDrawableLeft(CharSequence tips,int left){
		showTips(tips,left,0,0,0);
	}
	
	public void showTipsWithDrawableTop(CharSequence tips,int top){
		showTips(tips,0,top,0,0);
	}
	
	public void showTipsWithDrawableRight(CharSequence tips,int right){
		showTips(tips,0,0,right,0);
	}
	
	public void showTipsWithDrawableBottom(CharSequence tips,int bottom){
		showTips(tips,0,0,0,bottom);
	}
	
	public void showTips(CharSequence tips) {
		showTips(tips, 0, 0, 0, 0);
	}
	
	/**
	 * Empty-state tips always use a fixed icon above the text.
	 */
	public void showEmptyTips(CharSequence tips){
		showTipsWithDrawableTop(tips,R.drawable.icon_tableview_empty);
	}

	public void showLoading() {
		show(mProgressBar);
	}
}
