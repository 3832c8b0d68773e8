/*
 * Fills a grid menu from a MenuAdapterData holding titles, optional subtitles and a focus text.
 * getView marks a cell as focused when its title equals the trimmed part of the focus text after
 * its first "-". Focused cells use the focus color and the selected background; other cells use
 * color state lists and the normal background. setItemConfig and setFocusText affect only later
 * binds, since neither calls notifyDataSetChanged.
 */
package com.qihoo.lotterymate.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.utils.CommonUtils;

public class MenuGridAdapter extends BaseAdapter{

	/**
	 * A resolved color value, while mTextColorResId is a resource ID turned into a color state
	 * list at bind time.
	 */
	private int mTextColorFocus = CommonUtils.getResources().getColor(R.color.green_standard);
	private int mTextColorResId = R.color.textcolor_grid_item;
	private int mItemResIdSelected = R.drawable.grid_item_selected;
	private int mItemResIdNormal = R.drawable.grid_item;
	
	public void setItemConfig(int textColorFocus, int textColorResId, int resIdBgSelected, int resIdBgNormal) {
		mTextColorFocus = textColorFocus;
		mTextColorResId = textColorResId;
		mItemResIdSelected = resIdBgSelected;
		mItemResIdNormal = resIdBgNormal;
	}

	/**
	 * Not static, so it reads the adapter's current color and background fields each time it
	 * binds.
	 */
	private class ViewHolder {
		View mViewRoot;
		TextView mTvTitle;
		TextView mTvSubTitle;
		
        public void setFocus(String title, String subTitle) {
	        if (title != null) {
		        mTvTitle.setText(title);
	        }
	        // The subtitle is shown only when present, and its visibility is set either way so a
	        // recycled cell does not keep the old state.
	        if (subTitle != null) {
	        	mTvSubTitle.setText(subTitle);
	        	mTvSubTitle.setVisibility(View.VISIBLE);
	        } else {
	        	mTvSubTitle.setVisibility(View.GONE);
	        }
        	
	        // Focused cells use one plain color for both texts; setNormal instead uses state
	        // lists, taking the subtitle's from a fixed resource.
	        mTvTitle.setTextColor(mTextColorFocus);
	        mTvSubTitle.setTextColor(mTextColorFocus);
	        mViewRoot.setBackgroundResource(mItemResIdSelected);
        }
        
        public void setNormal(String title, String subTitle) {
	         if (title != null) {
		        mTvTitle.setText(title);
	         }
	         if (subTitle != null) {
	        	mTvSubTitle.setText(subTitle);
	        	mTvSubTitle.setVisibility(View.VISIBLE);
	        } else {
	        	mTvSubTitle.setVisibility(View.GONE);
	        }
        	
	        mTvTitle.setTextColor(CommonUtils.getResources().getColorStateList(mTextColorResId));
	        mTvSubTitle.setTextColor(CommonUtils.getResources().getColorStateList(R.color.pk3_textcolor_grid_sub_title));
	        mViewRoot.setBackgroundResource(mItemResIdNormal);
        }
    }

	public static class MenuAdapterData{
		private int mLen = 0;
		private String[] mstrTitles;
		private String[] mStrSubTitles;
		private String mFocusText;
		
		/**
		 * Subtitles are optional: a missing resource leaves mStrSubTitles null, so getSubTitle
		 * returns null for every position.
		 */
		public MenuAdapterData(int arrayId, int subArrayId){
			mstrTitles = CommonUtils.getResources().getStringArray(arrayId);
			try {
				mStrSubTitles = CommonUtils.getResources().getStringArray(subArrayId);
			} catch (Resources.NotFoundException e) {
				mStrSubTitles = null;
			}
			if(mstrTitles != null){
				// mLen is fixed at construction and becomes getCount.
				mLen = mstrTitles.length;
			}
		}

		/**
		 * No subtitles are set here, so every cell built from this data hides its subtitle line.
		 */
		public MenuAdapterData(Context cxt, String[] strArray){
			mstrTitles = strArray;
			if(mstrTitles != null){
				mLen = mstrTitles.length;
			}
		}
		
		public void setFocusText(String str) {
			mFocusText = str;
		}
		
		public String getFocusText() {
			return mFocusText;
		}
		
		public int getLen(){
			return mLen;
		}
		
		public String getSubTitle(int pos) {
			// Positions at or past the array end return null instead of throwing.
			return (mStrSubTitles != null && pos < mStrSubTitles.length) ? mStrSubTitles[pos] : null;
		}
		
		public String getTitle(int pos){
			return (mstrTitles != null && pos < mstrTitles.length) ? mstrTitles[pos] : null;
		}
	}
	
	private MenuAdapterData mMenuData;
	
	public MenuGridAdapter(MenuAdapterData menuData){
		mMenuData = menuData;
	}

	public void setFocusText(String focusText) {
		mMenuData.setFocusText(focusText);
	}
	
	@Override
	public int getCount() {
		return (mMenuData != null) ? mMenuData.getLen() : 0;
	}
	@Override
	public Object getItem(int position){
		String s= null;
		// Any exception from the lookup, such as from a null mMenuData, is swallowed and the
		// method returns null.
		try{
			s = mMenuData.getTitle(position);
		}catch (Exception e) {
		}
		return s;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {	
			// Inflated with the application context and no parent.
			LinearLayout rLayout = (LinearLayout)LayoutInflater.from(App.getContext()).
					inflate(R.layout.menu_tab_item, null);
			convertView = rLayout;
			viewHolder = new ViewHolder();
			viewHolder.mTvTitle = (TextView) convertView.findViewById(R.id.itemText);
			viewHolder.mTvSubTitle = (TextView) convertView.findViewById(R.id.sub_title);
			viewHolder.mViewRoot = convertView.findViewById(R.id.item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String focusText = mMenuData.getFocusText();
		String title = mMenuData.getTitle(position);
		String subTitle = mMenuData.getSubTitle(position);
		// With a null title the cell is not rebound, so a recycled cell keeps its previous text
		// and colors.
		if (title != null) {
			String subStr = null;// 如果没有获取到正确的内容，默认不给其设置焦点
			if (focusText != null) {
				// Example: for the focus text "Group - Win", indexOf gives 6, substring(7) gives "
				// Win" and trim gives "Win". Without a "-", indexOf returns -1 and the whole text,
				// trimmed, is compared.
				int index = focusText.indexOf("-");
				subStr = focusText.substring(index + 1).trim();
			}
			if (subStr != null && subStr.equals(title)) {
				viewHolder.setFocus(title, subTitle);
			} else {
				viewHolder.setNormal(title, subTitle);
			}
		}
		return convertView;
	}
}
