/*
 * Presents a single-line checked text that opens a popup list of options directly below its parent
 * and shows the chosen option as its text. The parent must be a FrameLayout holding only this
 * view; it anchors the popup and sets its width. setOptions fills OptionsAdapter, setSelectedValue
 * resolves a value against it with fallbacks, and onOptionSelected turns the result into text
 * through SelectorCallback when one is set. showInListView also scrolls an enclosing ListView so
 * the popup fits on screen before showing it.
 */
package com.qihoo.lotterymate.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.utils.delegate.TouchDelegateUtils;

import java.util.ArrayList;
import java.util.List;

public class Selector extends CheckedTextView {

	/**
	 * Supplies the text for list rows and for the selector itself, and receives picks made by
	 * tapping a row.
	 */
	public interface SelectorCallback {
		void onOptionSelected(Object value);

		String formatOptionValue(Object value);

		String formatSelectedOptionValue(Object value);
	}

	private SelectorCallback mCallback;

	protected ListView mListView;
	protected View mRootView;
	protected PopupWindow mPopupWindow;
	protected FrameLayout mParent;

	protected OptionsAdapter mOptionsAdapter;

	private Object mSelectedValue;
	private Object mDefaultValue;

	public Selector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public Selector(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Selector(Context context) {
		super(context);
		init();
	}

	protected int getLayoutId() {
		return R.layout.selector;
	}

	protected int getListViewId() {
		return R.id.selector_list;
	}

	/**
	 * Builds the popup once per instance; its width and height start at 0 and are set each time it
	 * opens. The background drawable together with outside-touchable lets a touch outside close
	 * it.
	 */
	public void init() {
		setSingleLine();
		LayoutInflater inflater = LayoutInflater.from(getContext());

		mRootView = inflater.inflate(getLayoutId(), null, false);
		mPopupWindow = new PopupWindow(mRootView, 0, 0, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		// Opening sets a collapse label as the text, so dismissing unchecks the view and restores
		// the selected value's text.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setChecked(false);
				onOptionSelected(getSelectedValue());
			}
		});

		mListView = (ListView) mRootView.findViewById(getListViewId());
		mOptionsAdapter = new OptionsAdapter();
		mListView.setAdapter(mOptionsAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap stores the item, notifies the callback, then dismisses, which rewrites the
				// text again through the dismiss listener.
				setSelectedValue(mOptionsAdapter.getItem(position));
				if (mCallback != null) {
					mCallback.onOptionSelected(mOptionsAdapter.getItem(position));
				}
				mPopupWindow.dismiss();
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		final ViewParent vp = getParent();
		// Fails at attach time, since show and showInListView anchor the popup on mParent and size
		// it from it.
		if (vp instanceof FrameLayout) {
			final FrameLayout parent = (FrameLayout) vp;
			if (parent.getChildCount() == 1) {
				mParent = parent;
			} else {
				throw new RuntimeException(FrameLayout.class.getName() + " should have only one child.");
			}
		} else {
			throw new RuntimeException(getClass().getName() + "'s parent must be " + FrameLayout.class.getName() + ".");
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// With no parent, show and showInListView return without opening the popup.
		mParent = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		TouchDelegateUtils.expandViewTouchableArea(this);
	}

	public void setDefaultValue(Object def) {
		mDefaultValue = def;
	}

	/**
	 * Resolution order: the value itself if it is among the options, else mDefaultValue if
	 * present, else the first option; with no options the selection becomes null. Matching uses
	 * equals, so KeyValueOption matches by key. Only the text is updated here;
	 * SelectorCallback.onOptionSelected is not called.
	 */
	public void setSelectedValue(Object value) {
		int position = mOptionsAdapter.findPosition(value);
		if (position == -1) {// not found
			if (mOptionsAdapter.getCount() == 0) {// no value
				mSelectedValue = null;
			} else {
				position = mOptionsAdapter.findPosition(mDefaultValue);
				if (position == -1) {
					mSelectedValue = mOptionsAdapter.getItem(0);
					mListView.setSelection(0);
				} else {
					mSelectedValue = mDefaultValue;
					mListView.setSelection(position);
				}
			}
		} else {// found
			mSelectedValue = value;
			mListView.setSelection(position);
		}

		onOptionSelected(mSelectedValue);
	}

	protected void onOptionSelected(Object value) {
		if (mCallback != null) {
			setText(mCallback.formatSelectedOptionValue(value));
		} else {
			setText((value == null) ? "" : value.toString());
		}
	}

	public void setDividerHeight(int height) {
		mListView.setDividerHeight(height);
	}

	public void setDivider(Drawable divider) {
		mListView.setDivider(divider);
	}

	public Object getSelectedValue() {
		return mSelectedValue;
	}

	public void setCallback(SelectorCallback l) {
		mCallback = l;
	}

	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}

	/**
	 * Popup height is every row measured plus dividers and the padding of both the list and the
	 * root layout; yOffset -1 pulls the popup one pixel up over the parent's bottom edge.
	 */
	public void show() {
		if (mParent == null) {
			return;
		}
		final int yOffset = -1;
		int height = getListViewHeight();
		height += mRootView.getPaddingTop() + mRootView.getPaddingBottom();
		mPopupWindow.setWidth(mParent.getWidth());
		mPopupWindow.setHeight(height);
		mPopupWindow.showAsDropDown(mParent, 0, yOffset);
		setChecked(true);
		setText("收起");
	}

	public void showInListView() {
		if (mParent == null) {
			return;
		}

		final ListView listView = findListView();
		if (listView == null) {
			show();
		} else {
			final int yOffset = -1;

			int height = getListViewHeight();
			height += mRootView.getPaddingTop() + mRootView.getPaddingBottom();

			// The popup may not be taller than the enclosing list minus the selector's parent, and
			// never below zero.
			int maxHeight = listView.getHeight() - mParent.getHeight();
			maxHeight = maxHeight <= 0 ? 0 : maxHeight;

			if (height > maxHeight) {
				height = maxHeight;
			}

			mPopupWindow.setWidth(mParent.getWidth());
			mPopupWindow.setHeight(height);

			setChecked(true);
			setText("收起");

			// If the popup would run past the visible frame, the list scrolls by that much first
			// and the popup opens 100 ms later so it anchors to the moved parent.
			final int distance = getScrollDistance(mParent, height, yOffset);
			if (distance > 0) {
				listView.smoothScrollBy(distance, 0);
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPopupWindow.showAsDropDown(mParent, 0, yOffset);
					}
				}, 100);
			} else {
				mPopupWindow.showAsDropDown(mParent, 0, yOffset);
			}
		}
	}

	/**
	 * Reused by getScrollDistance to receive the anchor's screen position.
	 */
	private int[] mScreenLocation = new int[2];

	/**
	 * Returns how far the popup's bottom would fall below the visible display frame, or 0.
	 * Example: anchor top at 1500, 100 tall, yoff -1 gives 1599; a 400-pixel popup ends at 1999,
	 * so with a frame bottom of 1920 the distance is 79.
	 */
	private int getScrollDistance(View anchor, int height, int yoff) {
		final int anchorHeight = anchor.getHeight();

		anchor.getLocationOnScreen(mScreenLocation);

		Rect displayFrame = new Rect();
		anchor.getWindowVisibleDisplayFrame(displayFrame);

		int screenY = mScreenLocation[1] + anchorHeight + yoff;

		int distance = (screenY + height) - displayFrame.bottom;
		return distance > 0 ? distance : 0;
	}

	private ListView findListView() {
		// Walks up from above mParent to the nearest ListView ancestor, or null when there is
		// none.
		for (ViewParent p = mParent.getParent(); p != null; p = p.getParent()) {
			if (p instanceof ListView) {
				return (ListView) p;
			}
		}
		return null;
	}

	private int getListViewHeight() {
		int height = 0;
		final int count = mOptionsAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Each row is built fresh without a recycled view and measured with no size limit, so
			// the sum reflects the rows' natural heights.
			final View v = mOptionsAdapter.getView(i, null, mListView);
			final int ms = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			v.measure(ms, ms);
			height += v.getMeasuredHeight();
		}
		// Dividers sit only between rows, so there are count - 1 of them.
		height += (count - 1) * mListView.getDividerHeight();
		return height + (mListView.getPaddingTop() + mListView.getPaddingBottom());
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	/**
	 * Replaces all options, then reapplies the current selection so it falls back when the old
	 * value is gone.
	 */
	public void setOptions(List<?> options) {
		mOptionsAdapter.addItems(options);
		setSelectedValue(mSelectedValue);
	}

	public View onCreateOptionView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled through a ViewHolder kept in the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.selector_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (mCallback != null) {
			holder.mItemView.setText(mCallback.formatOptionValue(mOptionsAdapter.getItem(position)));
		} else {
			// Without a callback the row shows the item's toString.
			holder.mItemView.setText(mOptionsAdapter.getItem(position).toString());
		}
		return convertView;
	}

	public static class ViewHolder {
		public View mRootView;
		public TextView mItemView;

		public ViewHolder(View v) {
			mRootView = v;
			mItemView = (TextView) v.findViewById(R.id.selector_item);
		}
	}

	public class OptionsAdapter extends BaseAdapter {

		/**
		 * Cleared and refilled by addItems; getItem returns null for positions outside the list
		 * and findPosition returns -1 for an absent item.
		 */
		private final List<Object> options = new ArrayList<Object>();

		public void addItems(List<?> items) {
			options.clear();
			if (items != null) {
				options.addAll(items);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return (position >= 0 && position < options.size()) ? options.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public int findPosition(Object item) {
			return options.indexOf(item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return onCreateOptionView(position, convertView, parent);
		}
	}

	public static class KeyValueOption<K, V> {
		public K key;
		public V value;

		/**
		 * Hash and equality use only key, so options with the same key and different values count
		 * as the same option for findPosition; toString shows value, which becomes the text when
		 * no callback is set.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((key == null) ? 0 : key.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			@SuppressWarnings("rawtypes")
			KeyValueOption other = (KeyValueOption) obj;
			if (key == null) {
				if (other.key != null)
					return false;
			} else if (!key.equals(other.key))
				return false;
			return true;
		}

		@Override
		public String toString() {
			return String.valueOf(value);
		}
	}
}
