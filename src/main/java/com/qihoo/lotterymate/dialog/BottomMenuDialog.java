/*
 * Shows a full-width list of menu labels at the bottom of the screen, together with a cancel text.
 * showMenu builds the dialog and sets the labels, the label to mark as current and the listener,
 * then shows it. Tapping an item dismisses the dialog and passes that label to the listener;
 * tapping cancel only dismisses.
 */
package com.qihoo.lotterymate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.lotterymate.R;

public class BottomMenuDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	private String[] menus;
	private OnMenuClickListener onMenuClickListener;
	
	private TextView tvCancle;
	private ListView menuListView;
	private BottomMenuDialogAdapter menuAdapter;
	private String curSelectedMenus = "";
	
	public BottomMenuDialog(Context context) {
		super(context, R.style.Dialog_Theme);
		setContentView(R.layout.dialog_bottom_menu);
		initLayout();
		init();
	}

	private void initLayout() {
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.Animation_Dialog_Bottom);
		
		// The width matches the screen and the height wraps the list, so the window spans the
		// bottom edge.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}
	
	private void init() {
		tvCancle = (TextView) findViewById(R.id.tv_cancle);
		tvCancle.setOnClickListener(this);
		
		menuListView = (ListView) findViewById(R.id.listview_menu);
		// The inner adapter reads curSelectedMenus from the dialog each time a row is drawn.
		menuAdapter = new BottomMenuDialogAdapter(getContext());
		menuListView.setAdapter(menuAdapter);
		menuListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancle:
			cancle();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog closes before the listener runs. The position indexes the same menus array
		// that the adapter displays.
		cancle();
		if (onMenuClickListener != null) {
			onMenuClickListener.onMenuClicked(menus[position]);
		}
	}
	
	private void cancle() {
		dismiss();
	}
	
	public void setMenu(String[] menus) {
		this.menus = menus;
		// The dialog and the adapter share this array, and notifyDataSetChanged redraws the list.
		menuAdapter.setMenuList(menus);
		menuAdapter.notifyDataSetChanged();
	}
	
	public void setOnMenuClickListener(OnMenuClickListener listener) {
		this.onMenuClickListener = listener;
	}
	
	public void setSelectedMenu(String menu) {
		// No redraw follows, so the value takes effect when rows are next drawn. Call it before
		// show, as showMenu does.
		this.curSelectedMenus = menu;
	}
	
	public static void showMenu(Context context, String[] menus, OnMenuClickListener listener) {
		showMenu(context, menus, null, listener);
	}
	
	public static void showMenu(Context context, String[] menus, String curSelectedMenu, OnMenuClickListener listener) {
		BottomMenuDialog dialog = new BottomMenuDialog(context);
		dialog.setMenu(menus);
		dialog.setSelectedMenu(curSelectedMenu);
		dialog.setOnMenuClickListener(listener);
		dialog.show();
	}
	
	public interface OnMenuClickListener {
		public void onMenuClicked(String menu);
	}
	
	private class BottomMenuDialogAdapter extends BaseAdapter {
		private Context context;
		private String[] menuList;
		
		public BottomMenuDialogAdapter(Context context) {
			this.context = context;
		}
		
		public void setMenuList(String[] menuList) {
			this.menuList = menuList;
		}
		
		@Override
		public int getCount() {
			// A null list counts as zero rows, so the dialog can be shown before setMenu without
			// failing on the count.
			return menuList == null ? 0 : menuList.length;
		}

		@Override
		public Object getItem(int position) {
			return menuList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_menu, parent, false);
			}
			CheckedTextView tvMenu = (CheckedTextView) convertView.findViewById(R.id.tv_menu);
			tvMenu.setText(menuList[position]);
			ImageView imgMarkFlag = (ImageView) convertView.findViewById(R.id.img_mark_flag);
			View viewMarkHeader = convertView.findViewById(R.id.view_mark_header);
			// Rows are marked only when a current label is set. The matching label gets the check,
			// the flag and the header mark, and every other row has them hidden. With no current
			// label, each row keeps whatever state its view already had.
			if (!TextUtils.isEmpty(curSelectedMenus)) {
				if (curSelectedMenus.equals(menuList[position])) {
					tvMenu.setChecked(true);
					imgMarkFlag.setVisibility(View.VISIBLE);
					viewMarkHeader.setVisibility(View.VISIBLE);
				} else {
					tvMenu.setChecked(false);
					imgMarkFlag.setVisibility(View.GONE);
					viewMarkHeader.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		
	}

}
