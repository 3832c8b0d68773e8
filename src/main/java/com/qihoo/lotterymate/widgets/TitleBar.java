/*
 * Manages a header bar built inside a RelativeLayout, with a centred title and left and right
 * LinearLayout menu containers. Each TitleMenu's res type decides the view that is built: an
 * Integer or Drawable or Bitmap gives an ImageButton, and a CharSequence gives a white-text
 * Button. Clicks on menus go to either the constructor's listener or the Context when it
 * implements OnClickListener. The containers are looked up once in the constructor. init then
 * places the title first and the left and right menus after it.
 */
package com.qihoo.lotterymate.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.utils.DensityUtil;

public class TitleBar {
	private OnClickListener onClickListener = null;
	private RelativeLayout rootView;
	private LinearLayout linearMenuLeft;
	private LinearLayout linearMenuRight;
	private Context context;
	private View titleView;
	public static final int ID_ROOT_VIEW = R.id.header_root_view;
	public static final int DEFAULT_LEFT_ID = R.id.header_left_menu;
	public static final int DEFAULT_MID_ID = R.id.header_title;
	public static final int DEFAULT_RIGHT_ID = R.id.header_right_menu;

	public TitleBar(Context context, View rootView) {
		this.context = context;
		this.rootView = (RelativeLayout) rootView;
		// When the Context implements OnClickListener, it becomes the listener for every menu that
		// createMenu builds.
		if (context instanceof OnClickListener) {
			this.onClickListener = (OnClickListener) context;
		}
		// The containers are only found when both context and root are non-null. Otherwise they
		// stay null, and the isEnable guards in the other methods skip any work on them.
		if (isEnable()) {
			linearMenuLeft = (LinearLayout) rootView
					.findViewById(R.id.linear_left_menu_container);
			linearMenuRight = (LinearLayout) rootView
					.findViewById(R.id.linear_right_menu_container);
		}
	}

	public TitleBar(Context context, View rootView, OnClickListener onClickListener) {
		this.context = context;
		this.rootView = (RelativeLayout) rootView;
		this.onClickListener = onClickListener;
		if (isEnable()) {
			linearMenuLeft = (LinearLayout) rootView
					.findViewById(R.id.linear_left_menu_container);
			linearMenuRight = (LinearLayout) rootView
					.findViewById(R.id.linear_right_menu_container);
		}
	}

	public void setTitleBarBckground(int colorResId) {
		rootView.setBackgroundResource(colorResId);
	}
    
	public void setTitleBarBackgroundColor(int color) {
		rootView.setBackgroundColor(color);
	}
	
	/**
	 * Needs the right container to have been found at construction; otherwise linearMenuRight is
	 * null.
	 */
	public View getRightMemuView(int id){
		return linearMenuRight.findViewById(id);
	}
	
	private boolean isEnable() {
		return context != null && rootView != null;
	}

	/**
	 * A null root is ignored. GONE also removes the bar's space from the layout.
	 */
	public void setVisible(boolean isVisible) {
		if (rootView != null) {
			if (isVisible) {
				rootView.setVisibility(View.VISIBLE);
			} else {
				rootView.setVisibility(View.GONE);
			}
		}
	}

	public void setRootViewClickable(boolean clickable) {
		rootView.setClickable(clickable);
	}

	public boolean isVisible() {
		return rootView.getVisibility() == View.VISIBLE;
	}

	/**
	 * 请通过设置TitleMenu.res对象内容，来更改对应的按钮显示切图内容. 比如说设置为是字符串，则只显示字符串.
	 */
	public void initCustome(Object left, Object mid, Object right) {
		// Each side gets exactly one menu, with the fixed header ids. A null object builds no
		// view, because createMenu skips a null res.
		TitleMenu leftMenu = new TitleMenu(left, DEFAULT_LEFT_ID);
		TitleMenu title = new TitleMenu(mid, DEFAULT_MID_ID);
		TitleMenu rightMenu = new TitleMenu(right, DEFAULT_RIGHT_ID);
		this.init(new TitleMenu[] { leftMenu }, title,
				new TitleMenu[] { rightMenu });
	}

	public void init(TitleMenu[] left, TitleMenu mid, TitleMenu[] right) {
		if (isEnable()) {
			this.setTitle(mid);
			this.addLeftMenu(left);
			this.addRightMenu(right);
		}
	}

	public void setTitle(TitleMenu mid) {
		if (isEnable()) {
			// Marking the menu as the title makes createMenu use the larger, single-line,
			// end-ellipsized text style.
			mid.isTitle = true;
			// The old title view is removed first, so repeated calls replace the title instead of
			// stacking views.
			if (titleView != null) {
				rootView.removeView(titleView);
			}
			titleView = createMenu(mid);
			if (titleView != null) {
				// createMenu's setOnClickListener makes the view clickable, so this call has to
				// come after it. It also switches the title to the unclickable background.
				setTitleClickable(false);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				// The title is centred with wrap_content width and a 90dp margin on each side.
				int margin = DensityUtil.dip2px(90);
				lp.setMargins(margin, 0, margin, 0);
				rootView.addView(titleView, lp);
			}
		}
	}

	/**
	 * Only the first view with the same id is removed before the new one is appended at the end of
	 * the container. This is how a menu is replaced rather than duplicated.
	 */
	public void addRightMenu(TitleMenu right) {
		if (isEnable()) {
			View rightView = linearMenuRight.findViewById(right.id);
			if (rightView != null){
				linearMenuRight.removeView(rightView);
			}
			addRightMenu(new TitleMenu[]{right});
		}
	}
	
	public void setTitle(CharSequence text) {
		if (isEnable()) {
			// A text title is updated in place. An image title, or no title at all, is rebuilt
			// through setTitle(TitleMenu), and it keeps the existing view's id when there is one.
			if (titleView != null && titleView instanceof Button) {
				((Button) titleView).setText(text);
			} else {
				int titleId = titleView == null ? DEFAULT_MID_ID : titleView
						.getId();
				setTitle(new TitleMenu(text, titleId));
			}
		}
	}
	
	/**
	 * Returns null when there is no title or the title is an image.
	 */
	public CharSequence getTitleText(){
		if (titleView != null && titleView instanceof Button) {
			return ((Button) titleView).getText();
		} else {
			return null;
		}
	}

	public void setTitleClickable(boolean isClickable) {
		if (titleView != null) {
			titleView.setClickable(isClickable);
			// Only the Context is attached as the title's listener, not the listener given to the
			// constructor. Passing false leaves any earlier listener attached.
			if(isClickable && context instanceof OnClickListener){
				titleView.setOnClickListener((OnClickListener)context);
			}
			updateViewBackgroundResource(titleView);
		}
	}
	
	public View getTitleView(){
		return this.titleView;
	}

	private void addLeftMenu(TitleMenu[] menus) {
		if (isEnable() && menus != null && menus.length > 0) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			for (TitleMenu menu : menus) {
				View menuView = createMenu(menu);
				if (menuView != null) {
					linearMenuLeft.addView(menuView, lp);
				}
			}
		}
	}

	/**
	 * Has no isEnable check of its own; its only caller, the public addRightMenu, already checks.
	 */
	private void addRightMenu(TitleMenu[] menus) {
		if (menus != null && menus.length > 0) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			for (TitleMenu menu : menus) {
				View menuView = createMenu(menu);
				if (menuView != null) {
					linearMenuRight.addView(menuView, lp);
				}
			}
		}
	}

	/**
	 * Returns null when res is null, when the id is not positive, or when res is none of the four
	 * handled types. An Integer is treated as a drawable resource id.
	 */
	private View createMenu(TitleMenu menu) {
		View menuView = null;
		if (menu.res != null && menu.id > 0) {
			if (menu.res instanceof Integer) {
				menuView = new ImageButton(context);
				((ImageButton) menuView).setImageResource((Integer) menu.res);
			} else if (menu.res instanceof CharSequence) {
				menuView = new Button(context);
				((Button) menuView).setText((CharSequence) menu.res);
				((Button) menuView).setTextColor(context.getResources().getColor(R.color.white));
				if (menu.isTitle) {
					((Button) menuView).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textsize_xl));
					((Button) menuView).setEllipsize(TextUtils.TruncateAt.END);
					((Button) menuView).setSingleLine();
				} else {
					((Button) menuView).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textsize_m));
				}
			} else if (menu.res instanceof Drawable) {
				menuView = new ImageButton(context);
				((ImageButton) menuView).setImageDrawable((Drawable) menu.res);
			} else if (menu.res instanceof Bitmap) {
				menuView = new ImageButton(context);
				((ImageButton) menuView).setImageBitmap((Bitmap) menu.res);
			}

			if (menuView != null) {
				menuView.setId(menu.id);
				// The background is picked from whatever clickable state the freshly built view
				// has at this point.
				updateViewBackgroundResource(menuView);
				if(onClickListener != null){
					menuView.setOnClickListener(onClickListener);
				}
			}

		}

		return menuView;
	}
	
	private void updateViewBackgroundResource(View menuView){
		if(menuView.isClickable()){
			menuView.setBackgroundResource(R.drawable.bg_head_menu);
		}else{
			menuView.setBackgroundResource(R.drawable.bg_head_menu_unclickable);
		}
	}

	/**
	 * Describes one header item: res holds the content, and id becomes the view id, which must be
	 * positive for a view to be built.
	 */
	public static class TitleMenu {
		public Object res = null;
		public int id;
		public boolean isTitle = false;
		
		public TitleMenu() {
			super();
		}
		
		public TitleMenu(Object res, int id) {
			super();
			this.res = res;
			this.id = id;
		}
		
		
	}
}
