/*
 * Shows a bottom dialog with one wheel per supplied string list, placed side by side with thin
 * dividers between them and no linkage between the wheels. The constructor copies the lists into
 * data, and initUi then builds one WheelView per list. Every wheel shares one style object and one
 * set of layout params. Each wheel's change listener writes its own slot of selPos. setSelItem can
 * preset the wheels by matching strings, and confirm hands the whole selPos array to the listener
 * inherited from PickerDialog.
 */
package com.qihoo.lotterymate.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.StringUtil;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.lotterymate.widgets.wheelview.OnWheelChangedListener;
import com.qihoo.lotterymate.widgets.wheelview.WheelStyleFractory;
import com.qihoo.lotterymate.widgets.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 多级滚轮弹出框，不做通用联动
 * 
 */
public class MultiNormalPickerDialog extends PickerDialog{
	
    private Context context;
	//滚轮
	private List<WheelView> mWheelViews = new ArrayList<WheelView>();
	private LinearLayout mContent; 
	//布局
	private LinearLayout.LayoutParams mWheelParams;
	private LinearLayout.LayoutParams mDividerParams;
	
	//数据
	private List<List<String>> data = new ArrayList<List<String>>();
	/**
	 * One entry per wheel, sized in initUi; slot i holds wheel i's current position.
	 */
	private int selPos[] = null;
	
	//样式
	private WheelStyleFractory.WheelStyle mStyle = null;
	
	//资源
	private int mDividerRes;
	
	/**
	 * The order of the lists becomes the left-to-right order of the wheels. initData must run
	 * before initUi, because initUi takes the wheel count and the size of selPos from data.
	 */
	public MultiNormalPickerDialog(Context context, List<String>...data) {
		super(context);
		this.context = context;
		setContentView(R.layout.dialog_picker_normal_multi);
		
		initData(data);
		initUi();
	}
	
	/**
	 * 设置滚轮是否可循环
	 */
	public void setIsRecycle(boolean isRecycle){
		if(mStyle != null){
			mStyle.isCycle = isRecycle;
		}
	}
	
	/**
	 * 数据初始化
	 */
	private void initData(List<String>...data){
		// On null or zero lists the toast is shown and dismiss is called, but data stays empty, so
		// initUi then creates no wheels and selPos gets length 0.
		if(data != null && data.length != 0){
			for(List<String> item: data){
				this.data.add(item);
			}
		}else{
			AppToastUtil.showToast(R.string.error_no_data);
			dismiss();
		}
	}
	
	/**
	 * 布局初始化
	 */
	private void initUi(){
		initTitle();
		
		mContent = (LinearLayout) findViewById(R.id.content);
        // Width 0 with weight 1 splits the row evenly, so three wheels each take a third of the
        // width left after the dividers.
        mWheelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        mWheelParams.weight = 1;
        // A divider is 1 pixel wide and spans the full height of the row.
        mDividerParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        mDividerRes = CommonUtils.getResColor(R.color.divider_gray);
        
        // This single style instance is handed to every wheel, and setIsRecycle changes that
        // shared object.
        mStyle = WheelStyleFractory.getMyStyle();
        
        //默认循环
        mStyle.isCycle = true;
        mStyle.sizeHorPadding = 0;
        
        selPos = new int[data.size()];
        
        // Dividers go only between wheels, so n lists give n wheels and n-1 dividers.
        for(int i=0; i<data.size(); i++){
        	WheelView mWheelView = newWheelView(i);
        	mWheelViews.add(mWheelView);
        	mContent.addView(mWheelView);
        	
        	//添加分割线
        	if(i < data.size()-1)
        		mContent.addView(newDivider());
        }
	}
	
	/**
	 * 新建WheelView
	 */
	private WheelView newWheelView(final int i){
		WheelView mWheelView = new WheelView(context);
        mWheelView.setLayoutParams(mWheelParams);
		mWheelView.setWheelStyle(mStyle);
		mWheelView.setAdapter(new DataPickerAdapter(data.get(i)));
		// The listener captures i, so each wheel updates only its own slot in selPos.
		mWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (oldValue != newValue){
					selPos[i] = newValue;
				}
			}
		});
		return mWheelView;
	}
	
	/**
	 * 新建分割线视图
	 */
	private View newDivider(){
		View divider = new View(context);
		divider.setLayoutParams(mDividerParams);
		divider.setBackgroundColor(mDividerRes);
		
		return divider;
	}

	/**
	 * 设置选中项
	 */
	public void setSelItem(String...item) {
		// Exactly one string per wheel is required; on a count mismatch or null the dialog is
		// dismissed and the current selection is left unchanged.
		if(data == null || item == null || data.size() != item.length){
			dismiss();
			return;
		}
		
		selPos = new int[data.size()];
		for(int i=0; i<data.size(); i++){
			int tempPos = 0;
			// A null or empty string, or one not found in its list, selects position 0. For
			// example, "b" in ["a","b"] gives 1.
			if(!TextUtils.isEmpty(item[i])){
				tempPos = data.get(i).indexOf(item[i]);
				if(tempPos < 0 || tempPos > data.get(i).size())
					tempPos = 0;
			}
			
			// The wheel is moved and the slot recorded together, so selPos matches the wheels even
			// if no change event fires.
			mWheelViews.get(i).setCurrentItem(tempPos);
			selPos[i] = tempPos;
		}
	}
	
	/**
	 * 数据适配器
	 */
    private static class DataPickerAdapter extends PickerAdapter<String>{
    	/**
    	 * Item width for getMaximumLength comes from StringUtil.getStringWordLength, and the wheel
    	 * shows the raw string.
    	 */
    	public DataPickerAdapter(List<String> mList) {
    		super(mList);
		}
    	
        @Override
        protected int getLen(String item) {
            return StringUtil.getStringWordLength(item);
        }

        @Override
        public String getItem(int index){
            return getOriginalItem(index);
        }
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.btn_confirm:
			// The whole selPos array is passed as the varargs, one position per wheel in
			// left-to-right order.
			if(mListener != null){
				mListener.onItemSelected(selPos);
			}
			dismiss();
			break;
		}
	}
}
