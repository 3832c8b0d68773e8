/*
 * Shows a dark floating menu whose items run in a row or a column, chosen by the orientation
 * passed at construction. The constructor inflates the layout for that orientation and sets popup
 * behaviour. setMenuItem then fills mContent with one centred TextView per label, adds dividers
 * between them, and attaches a click handler that reports the item's index to the listener.
 * showAsDropDown and showAttachAnchor place the popup above an anchor view using its screen
 * position.
 */
package com.qihoo.lotterymate.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.DensityUtil;
import com.qihoo.lotterymate.utils.ViewConfig;

public class BlackBubblePopWindow extends PopupWindow {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	protected Context mContext;
	private int orientation = HORIZONTAL;
	private View mRootView;
	private LinearLayout mContent;
	private LinearLayout.LayoutParams mDividerHori;
	private LinearLayout.LayoutParams mDividerVerti;
	private onSelectListener mListener = null;

	/**
	 * Padding and the minimum item size are converted from dp to pixels. textSize is passed
	 * straight to setTextSize.
	 */
	private int padding = DensityUtil.dip2px(14);
	private int textColor = CommonUtils.getResColor(R.color.white);
	private int textSize = 14;// 默认的字体大小
	private int minDinstance = DensityUtil.dip2px(55);
	private int screenHight;
	private int screenWidth;

	public interface onSelectListener {
		public void onClick(int index);
	}

	public BlackBubblePopWindow(Context ctx) {
		this(ctx, HORIZONTAL);
	}

	public BlackBubblePopWindow(Context ctx, int orientation) {
		super(ctx);
		mContext = ctx;
		this.orientation = orientation;
		initUI();
		initConfig();
		mDividerHori = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
		mDividerVerti = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		screenHight = CommonUtils.getScreenHeight();
		screenWidth = CommonUtils.getScreenWidth();
	}

	/**
	 * Only HORIZONTAL and VERTICAL inflate a layout. Any other value dismisses the popup and
	 * leaves mContent unset.
	 */
	private void initUI() {
		if (orientation == HORIZONTAL) {
			mRootView = LayoutInflater.from(mContext).inflate(R.layout.pop_black_bubble_horizontal, null);
		} else if (orientation == VERTICAL) {
			mRootView = LayoutInflater.from(mContext).inflate(R.layout.pop_black_bubble_vertical, null);
		} else {
			dismiss();
			return;
		}

		mContent = (LinearLayout) mRootView.findViewById(R.id.pop_content);
		setContentView(mRootView);
	}

	private void initConfig() {
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	private void addViews(String[] menus) {
		// Items are appended after any already present. n labels give n-1 dividers, so three
		// labels yield item, divider, item, divider, item.
		for (int i = 0; i < menus.length; i++) {
			String item = menus[i];
			addTextView(i, item);
			if (i != menus.length - 1) {
				addDivider();
			}
		}
	}

	private void addTextView(int pos, String title) {
		TextView tv = new TextView(mContext);
		// The click handler reads this tag back, so the listener receives the label's index in the
		// array that was passed in.
		tv.setTag(pos);
		tv.setText(title);
		tv.setPadding(padding, padding, padding, padding);
		tv.setTextColor(textColor);
		tv.setTextSize(textSize);

		if (orientation == HORIZONTAL) {
			// The minimum size applies along the menu's direction: width for a row, height for a
			// column.
			tv.setMinWidth(minDinstance);
		} else {
			tv.setMinHeight(minDinstance);
		}
		tv.setGravity(Gravity.CENTER);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int tag = (Integer) v.getTag();
					if (mListener != null)
						mListener.onClick(tag);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mContent.addView(tv);
	}

	private void addDivider() {
		View view = new View(mContext);
		if (orientation == HORIZONTAL) {
			view.setLayoutParams(mDividerHori);
			view.setBackgroundResource(R.color.divider_gray);
		} else if (orientation == VERTICAL) {
			view.setLayoutParams(mDividerVerti);
		}
		view.setBackgroundResource(R.color.divider_gray);
		mContent.addView(view);
	}

	public void setMenuItem(final int arrayId, onSelectListener listener) {
		this.mListener = listener;
		String[] menus = CommonUtils.getAppResource().getStringArray(arrayId);
		addViews(menus);
	}

	public void setMenuItem(final String[] menuStrs, onSelectListener listener) {
		this.mListener = listener;
		addViews(menuStrs);
	}

	@Override
	public void showAsDropDown(View anchor) {
		Rect r = new Rect();
		anchor.getWindowVisibleDisplayFrame(r);
		int[] location = {0, 0};
		anchor.getLocationOnScreen(location);
		// The vertical offset is the anchor's screen top minus half its height and the status bar
		// height. A top of 500, height of 100 and status bar of 50 give 400. This method places
		// the popup with showAtLocation rather than the drop-down placement its name suggests.
		int yoff = (location[1] - anchor.getHeight() / 2) - ViewConfig.getStatusHeight();
		int xoff = 0;
		super.setAnimationStyle(android.R.style.Animation_Toast);
		super.showAtLocation(anchor, Gravity.TOP, xoff, yoff);
	}

	public void showAttachAnchor(View anchor) {
		Rect r = new Rect();
		anchor.getWindowVisibleDisplayFrame(r);// 获取窗口的可见区域
		int[] location = {0, 0};
		anchor.getLocationOnScreen(location);
		int top = anchor.getTop();// anchorview相对父布局的顶部位置
		int yOff = (location[1] - DensityUtil.dip2px(40)) - ViewConfig.getStatusHeight();
		// The horizontal offset is the anchor's centre minus half the screen width: left 600 and
		// width 200 on a 1080-pixel screen give 160. The vertical offset puts the popup 40 dp
		// above the anchor's top, less the status bar.
		int xOff = (location[0] + anchor.getMeasuredWidth() / 2) - screenWidth / 2;
		super.setAnimationStyle(android.R.style.Animation_Toast);
		super.showAtLocation(anchor, Gravity.TOP, xOff, yOff);
	}
}
