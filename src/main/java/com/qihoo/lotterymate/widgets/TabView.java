/*
 * Builds a tab widget from a strip of buttons and a ViewFlipper that holds one content view per
 * tab, both keyed by a caller-chosen tag. addTab appends a button and its content in step, so the
 * i-th button and the i-th flipper child belong to the same tab, and it makes the new tab current.
 * showTab and removeTabView move the selection by restyling the buttons and changing the flipper's
 * displayed child, keeping currentTag, buttonMap and subViewMap in agreement. RelativeLayout rules
 * place the strip and the flipper through the fixed ids 100 and 101.
 */
package com.qihoo.lotterymate.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.qihoo.lotterymate.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TabView extends RelativeLayout {
	protected static final int MAX_MENU_OVERLAY_ALPHA = 0xb9;
	private Context	mContext = null;
	private ViewFlipper mViewFlipper = null;
	private LinearLayout mBtnLayout = null;
	private HashMap<String, Button> buttonMap = null;
	private HashMap<String, View> subViewMap = null;
	private String currentTag = null;
	/**
	 * Fixed ids let the RelativeLayout rules in init, setLayoutParams and setOrientation refer to
	 * the strip and the flipper.
	 */
	public static final int  ID_BUTTON_LAYOUT = 100;
	public static final int  ID_VIEW_FLIPPER = 101;
	/**
	 * Styling for the selected button versus the others; init loads the defaults, and setConfig
	 * may replace them and then restyles the existing buttons.
	 */
	private int mTvColorFocus;
	private int mTvColorNormal;
	private int mResIdTabSelected;
	private int mResIdTabUnSelected;
	/**
	 * Orientation 1 is LinearLayout.VERTICAL, so this constructor lays the buttons out in a column
	 * to the left of the content.
	 */
	public TabView(Context ctx)
	{
		super(ctx);
		init(ctx, 1);
	}
	public TabView(Context ctx, int orientation)
	{
		super(ctx);
		init(ctx, orientation);
	}
	/**
	 * attrs go only to the superclass, so inflated instances also get the vertical layout.
	 */
	public TabView(Context ctx, AttributeSet attrs)
	{
		super(ctx, attrs);
		init(ctx, 1);
	}

	/**
	 * orientation should be LinearLayout.VERTICAL or HORIZONTAL; any other value gives the flipper
	 * no rule relative to the strip, so both start at the top-left.
	 */
	public void init(Context ctx, int orientation)
	{
		mContext = ctx;
		mTvColorFocus = getContext().getResources().getColor(R.color.text_black);
		mTvColorNormal = getContext().getResources().getColor(R.color.textcolor_griditem_disable);
		mResIdTabSelected = R.drawable.tab_selected;
		mResIdTabUnSelected = R.drawable.tab_unselected_middle;
		
		buttonMap = new HashMap<String, Button>();
		subViewMap = new HashMap<String, View>();
		
		mViewFlipper =  new ViewFlipper(mContext);
		mViewFlipper.setId(ID_VIEW_FLIPPER);
		mBtnLayout =  new LinearLayout(mContext);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Stretches a vertical strip down to the flipper's bottom edge. The id rule is resolved at layout
		// time, so the flipper can be added afterwards.
		if( orientation == LinearLayout.VERTICAL){
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, ID_VIEW_FLIPPER);
		}
		
		mBtnLayout.setId(ID_BUTTON_LAYOUT);
		mBtnLayout.setOrientation(orientation);
		mBtnLayout.setBackgroundResource(R.drawable.tab_menu_bg);
		addView(mBtnLayout, lp);
		LayoutParams vfLp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		if( orientation == LinearLayout.VERTICAL){
			// Vertical puts the content to the right of the button column; horizontal puts it
			// under the button row.
			vfLp.addRule(RelativeLayout.RIGHT_OF, ID_BUTTON_LAYOUT);
		}else if ( orientation == LinearLayout.HORIZONTAL){
			vfLp.addRule(RelativeLayout.BELOW, ID_BUTTON_LAYOUT);
		}
		addView(mViewFlipper, vfLp);
		

	}
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
	}
	
	/**
	 * Runs after each addTab and decides whether the vertical button column should stretch. Both
	 * views are measured unconstrained. If the column is at least as tall as the flipper, it gets
	 * plain wrap-content params, which drops init's ALIGN_BOTTOM; otherwise it is pinned from the
	 * parent top to the flipper's bottom. Example: a 240 px column against a 600 px flipper is
	 * stretched, while 700 against 600 keeps its own height. If either view measures 0, the
	 * current params stay.
	 */
	private void setLayoutParams(){
		if( mBtnLayout.getOrientation() == LinearLayout.VERTICAL ){
			mBtnLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			mViewFlipper.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int btnLyHeight = mBtnLayout.getMeasuredHeight();
			int viewFliperHeight = mViewFlipper.getMeasuredHeight();
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			if( btnLyHeight > 0 && viewFliperHeight > 0 ){
				if( btnLyHeight >= viewFliperHeight   )
				{
					mBtnLayout.setLayoutParams(lp);
				}else{
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					lp.addRule(RelativeLayout.ALIGN_BOTTOM, ID_VIEW_FLIPPER);
					mBtnLayout.setLayoutParams(lp);
				}
			}
		}
	}
	/**
	 * Switches the strip's direction after construction, paints it dark gray, and gives the
	 * flipper fresh params to the right of or below the strip. For horizontal, a 0 anchor clears
	 * init's ALIGN_BOTTOM on the strip, so the row keeps its own height.
	 */
	public void setOrientation(int orientation){
		mBtnLayout.setOrientation(orientation);
		mBtnLayout.setBackgroundColor(Color.DKGRAY);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		if( orientation == LinearLayout.VERTICAL){
			lp.addRule(RelativeLayout.RIGHT_OF, ID_BUTTON_LAYOUT);
		}else if ( orientation == LinearLayout.HORIZONTAL){
			lp.addRule(RelativeLayout.BELOW, ID_BUTTON_LAYOUT);
			((LayoutParams) mBtnLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_BOTTOM, 0);
		}
		mViewFlipper.setLayoutParams(lp);
	}
	/**
	 * Returns false and changes nothing when the tag is already used. Otherwise the button and the
	 * content are appended at the same index in the strip and the flipper, earlier buttons get the
	 * unselected background, and the new tab is displayed and becomes currentTag.
	 */
	public boolean addTab(final String tag, String title, View contentView)
	{
		final Button button =  new Button(mContext);
		int padding = getContext().getResources().getDimensionPixelSize(R.dimen.spacing);
		button.setText(title);
		button.setPadding(padding, padding, padding, padding);
		Set<String> tags = buttonMap.keySet();
		if(tags.contains(tag)){
			return false;
		}
		for( int i=0; i< mBtnLayout.getChildCount(); i++ ){
			mBtnLayout.getChildAt(i).setBackgroundResource(mResIdTabUnSelected);
		}
		buttonMap.put(tag, button);
		mBtnLayout.addView(button);
		// Called after the button is in the strip, so the measured column height includes it.
		setLayoutParams();

		// The listener captures the tag, so clicking the already-current tab does nothing, because
		// showTab ignores the current tag.
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				showTab(tag);
			}
		});
		button.setTextColor( mTvColorFocus);
		button.setBackgroundResource(mResIdTabSelected);
		subViewMap.put(tag, contentView);
		mViewFlipper.addView(contentView);
		mViewFlipper.setDisplayedChild(mViewFlipper.indexOfChild(contentView));
		currentTag =  tag;
		return true;
	}
	public void setInAnimation(Animation ani)
	{
		mViewFlipper.setInAnimation(ani);
	}
	public void setOutAnimation(Animation ani)
	{
		mViewFlipper.setOutAnimation(ani);
	}
	public void setInAnimation(int resourceID)
	{
		mViewFlipper.setInAnimation(mContext, resourceID);
	}
	public void setOutAnimation(int resourceID)
	{
		mViewFlipper.setOutAnimation(mContext, resourceID);
	}
	/**
	 * Returns true only when the tag is known and differs from currentTag; an unknown tag or the
	 * current one returns false without restyling. The strip is hidden while it holds one button
	 * or none, and this check runs even for the current tag. The Button cast holds because addTab
	 * puts only Buttons in the strip.
	 */
	public boolean showTab(String tag)
	{
		if(buttonMap.containsKey(tag))
		{
			int index = mBtnLayout.getChildCount();
			if(index <= 1){
				mBtnLayout.setVisibility(View.GONE);
			}else{
				mBtnLayout.setVisibility(View.VISIBLE);
			}
			
			if(!currentTag.equals(tag)){
				currentTag = tag;
				Button selectButton = buttonMap.get(tag);
				for( int i=0; i< index; i++ ){
					Button button = (Button)mBtnLayout.getChildAt(i);
					if( button  != selectButton ){
						button.setTextColor(mTvColorNormal);
						button.setBackgroundResource(mResIdTabUnSelected);
					}else{
						button.setTextColor(mTvColorFocus);
						button.setBackgroundResource(mResIdTabSelected);
					}
				}
				// The content is found by identity through subViewMap, not by the button's
				// position.
				mViewFlipper.setDisplayedChild(mViewFlipper.indexOfChild(subViewMap.get(tag)));
				return true;
			}
		}
		return false;
	}
	/**
	 * Unknown tags yield null rather than throwing.
	 */
	public String getTabTitle(String tag)
	{
		if(buttonMap.containsKey(tag))
			return buttonMap.get(tag).getText().toString();
		else
			return null;
	}
	public View getTabView(String tag)
	{
		if(subViewMap.containsKey(tag))
			return subViewMap.get(tag);
		else
			return null;
	}
	public String getCurrentTag()
	{
		return currentTag;
	}
	/**
	 * Requires currentTag to name an existing tab, since the looked-up button is used without a
	 * null check.
	 */
	public String getCurrentTitle()
	{
		return buttonMap.get(currentTag).getText().toString();
	}
	/**
	 * Reads the flipper directly, so the result is whatever child is displayed, not necessarily
	 * currentTag's view.
	 */
	public View getCurrentTabView()
	{
		return mViewFlipper.getCurrentView();
	}
	/**
	 * Returns false for unknown tags. When the current tab is removed, showNext advances the
	 * flipper, wrapping from the last child to the first, and the tag whose view is now displayed
	 * becomes currentTag with its button restyled. For example, with tabs A, B, C and C current,
	 * removing C selects A. Then the button and the content are detached and dropped from both
	 * maps.
	 */
	public boolean removeTabView(String tag)
	{
		
		if(!buttonMap.containsKey(tag))
		{
			return false;
		}
		else if(tag.equals(currentTag))
		{
			mViewFlipper.showNext();
			View current = mViewFlipper.getCurrentView();

			// subViewMap has no order, so the newly displayed tab is found by scanning its values
			// for the flipper's current view.
			Set<Map.Entry<String, View>> sets = subViewMap.entrySet();			
			Iterator<Map.Entry<String, View>> it = sets.iterator();
			while(it.hasNext())
			{
				Map.Entry<String, View> entry = it.next();
				View v = entry.getValue();
				if(v.equals(current))
				{
					currentTag = entry.getKey();
					Button button = buttonMap.get(currentTag);
					for( int i =0; i < mBtnLayout.getChildCount(); i++ ){
						Button tmpButton = (Button)mBtnLayout.getChildAt(i);
						if( button ==  tmpButton){
							tmpButton.setTextColor(mTvColorFocus);
							tmpButton.setBackgroundResource( mResIdTabSelected);
						}else{
							tmpButton.setTextColor(mTvColorNormal);
							tmpButton.setBackgroundResource(mResIdTabUnSelected);
						}
					}
				}
			}
		}
		mBtnLayout.removeView(buttonMap.get(tag));
		mViewFlipper.removeView(subViewMap.get(tag));
		subViewMap.remove(tag);
		buttonMap.remove(tag);
		return true;
	}

	/**
	 * Non-positive resource ids keep the current drawables and strip background, while both text
	 * colours are always replaced. Afterwards the strip's visibility and every button's style are
	 * reapplied around currentTag; with no tabs, the loop simply does not run.
	 */
	public void setConfig(int resIdTabSelected, int resIdTabUnselected, int resIdTabBg,
			int textFocus, int textNormal) {
		if(resIdTabSelected > 0){
			mResIdTabSelected = resIdTabSelected;
		}
		if( resIdTabUnselected > 0){
			mResIdTabUnSelected = resIdTabUnselected;
		}
		
		mTvColorFocus = textFocus;
		mTvColorNormal = textNormal;
		if( resIdTabBg > 0 ){
			mBtnLayout.setBackgroundResource(resIdTabBg);
		}

		int childCount = mBtnLayout.getChildCount();
		if(childCount <= 1){
			mBtnLayout.setVisibility(View.GONE);
		}else{
			mBtnLayout.setVisibility(View.VISIBLE);
		}

		Button selectButton = buttonMap.get(currentTag);
		for( int i=0; i< childCount; i++ ){
			Button button = (Button)mBtnLayout.getChildAt(i);
			if( button  != selectButton ){
				button.setTextColor(mTvColorNormal);
				button.setBackgroundResource(mResIdTabUnSelected);
			}else{
				button.setTextColor(mTvColorFocus);
				button.setBackgroundResource(mResIdTabSelected);
			}
		}
		
	}
}
