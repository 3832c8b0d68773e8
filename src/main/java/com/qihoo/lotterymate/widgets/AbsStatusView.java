/*
 * Serves as the base for a status panel whose content comes from the subclass's layout, inflated
 * into an inner FrameLayout at construction. attach links the panel to a real content view and can
 * add it as a list footer. show and hide then swap visibility between the panel and the real view.
 * In footer mode the list stays visible, and the panel is resized to the list's measured size on
 * the next layout instead.
 */
package com.qihoo.lotterymate.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qihoo.lotterymate.widgets.recycleviewwrap.WrapRecyclerView;

public abstract class AbsStatusView extends LinearLayout {
	protected View mRealView;
	protected boolean mAsListFooterView;
	protected FrameLayout mStatusView;

	protected abstract int getLayoutStyle();

	public AbsStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// getLayoutStyle is called from this constructor, before subclass fields are set, so it
		// must not depend on them.
		init(context);
	}

	public AbsStatusView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mStatusView = new FrameLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		addView(mStatusView, lp);
		LayoutInflater.from(context).inflate(getLayoutStyle(), mStatusView,
				true);
	}

	public void attach(View realView) {
		mRealView = realView;
		mAsListFooterView = false;
	}

	public void attach(WrapRecyclerView listView, boolean asListFooterView) {
		// A null list adds no footer but still clears mRealView.
		if (listView != null && asListFooterView) {
			listView.addFooterView(this);
		}
		mRealView = listView;
		mAsListFooterView = asListFooterView;
	}

	public void attach(ListView listView, boolean asListFooterView,
			boolean isSelectable) {
		if (listView != null && asListFooterView) {
			listView.addFooterView(this, null, isSelectable);
		}
		mRealView = listView;
		mAsListFooterView = asListFooterView;
	}

	public void attach(ListView listView, boolean asListFooterView) {
		attach(listView, asListFooterView, false);
	}

	public void detach() {
		// The footer is removed only when the real view is a ListView, and the link is cleared in
		// every case.
		if (isRealViewList() && mAsListFooterView && mRealView instanceof ListView) {
			((ListView) mRealView).removeFooterView(this);
		}
		mRealView = null;
		mAsListFooterView = false;
	}

	public void adjustUi() {
		if (isRealViewList() && mAsListFooterView) {
			ViewTreeObserver vto = mRealView.getViewTreeObserver();
			// This is a one-shot listener: after the first layout it copies the list's measured
			// width and height into the status frame, then unregisters itself.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					if (mStatusView == null || mRealView == null) {
						return;
					}
					ViewGroup.LayoutParams lp = mStatusView.getLayoutParams();
					lp.width = mRealView.getMeasuredWidth();
					lp.height = mRealView.getMeasuredHeight();
					mStatusView.setLayoutParams(lp);
					ViewTreeObserver vto = mRealView.getViewTreeObserver();
					if (vto.isAlive()) {
						vto.removeGlobalOnLayoutListener(this);
					}
				}
			});
		}
	}

	public void hide() {
		mStatusView.setVisibility(View.GONE);
		setVisibility(View.GONE);
		if (canSetRealViewsVisibility()) {
			mRealView.setVisibility(View.VISIBLE);
		}
	}

	protected void show() {
		if (canSetRealViewsVisibility()) {
			mRealView.setVisibility(View.GONE);
		}
		// The listener is registered before the panel turns visible, so the layout pass that
		// visibility change causes already sizes the frame.
		adjustUi();
		setVisibility(View.VISIBLE);
		mStatusView.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns false in footer mode, since the panel sits inside the list and hiding the list would
	 * hide the panel too.
	 */
	protected boolean canSetRealViewsVisibility() {
		return mRealView != null && !(isRealViewList() && mAsListFooterView);
	}

	protected boolean isRealViewList() {
		return mRealView instanceof ListView|| mRealView instanceof WrapRecyclerView;
	}
}
