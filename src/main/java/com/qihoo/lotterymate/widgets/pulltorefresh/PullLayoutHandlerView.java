/*
 * Abstract base for pull header and footer views: the constructor inflates the subclass layout
 * from getStyleLayout into this view, then calls onCreateView, both during construction and before
 * subclass fields initialize.
 */
package com.qihoo.lotterymate.widgets.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * 上下拉的视图
 * 
 */
public abstract class PullLayoutHandlerView extends FrameLayout implements PullHandler {

	public PullLayoutHandlerView(Context context) {
		this(context, null);
	}

	public PullLayoutHandlerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullLayoutHandlerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(getStyleLayout(), this, true);
		onCreateView();
	}

	protected abstract int getStyleLayout();

	protected abstract void onCreateView();
}
