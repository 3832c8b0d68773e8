/*
 * Shows a bottom dialog with a single wheel over a list or array of strings. selPos starts at 0,
 * follows the wheel through a change listener, and can be preset by string with setSelItem.
 * Confirm reports that one index to the listener and then dismisses.
 */
package com.qihoo.lotterymate.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.utils.StringUtil;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.lotterymate.widgets.wheelview.OnWheelChangedListener;
import com.qihoo.lotterymate.widgets.wheelview.WheelStyleFractory;
import com.qihoo.lotterymate.widgets.wheelview.WheelView;

import java.util.Arrays;
import java.util.List;

/**
 * 单级滚轮弹出框
 */
public class NormalPickerDialog extends PickerDialog{

	//滚轮
	private WheelView mWheelView = null;
	
	//数据
	private List<String> data = null;
	/**
	 * Index into data; this is what confirm reports.
	 */
	private int selPos = 0;
	
	//样式
	private WheelStyleFractory.WheelStyle mStyle = null;
	
	public NormalPickerDialog(Context context, List<String> data, boolean isCycle) {
		super(context);
		setContentView(R.layout.dialog_picker_normal);
		
		initData(data);
		initUi(isCycle);
	}
	
	/**
	 * The array is wrapped with Arrays.asList, which gives a fixed-size list backed by the same
	 * array.
	 */
	public NormalPickerDialog(Context context, String[] data, boolean isCycle) {
		super(context);
		setContentView(R.layout.dialog_picker_normal);
		
		initData(data);
		initUi(isCycle);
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
	private void initData(List<String> data){
		// On empty input data stays null, so the adapter receives null and reports zero items.
		if(data == null || data.isEmpty()){
			AppToastUtil.showToast(R.string.error_no_data);
			dismiss();
			return;
		}
		
		this.data = data;
	}
	
	private void initData(String[] data){
		if(data == null || data.length == 0){
			AppToastUtil.showToast(R.string.error_no_data);
			dismiss();
			return;
		}
		
		this.data = Arrays.asList(data);
	}
	
	/**
	 * 布局初始化
	 */
	private void initUi(boolean isCycle){
		initTitle();
		
		mWheelView = (WheelView) findViewById(R.id.wheelview_normal);
		
		// isCycle comes from the constructor and sizeHorPadding is cleared before the style is
		// applied to the wheel.
		mStyle = WheelStyleFractory.getMyStyle();
        
        //是否循环
        mStyle.isCycle = isCycle;
        mStyle.sizeHorPadding = 0;
        
        mWheelView.setWheelStyle(mStyle);
	    mWheelView.setAdapter(new DataPickerAdapter(data));
		// selPos is still 0 here, so the wheel starts on the first item.
		mWheelView.setCurrentItem(selPos, false);
		mWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (oldValue != newValue){
					selPos = newValue;
				}
			}
		});
	}
	
	/**
	 * 设置选中项
	 */
	public void setSelItem(String item) {
		// A null list or an empty item resets selPos to 0 but does not move the wheel.
		if(data == null || TextUtils.isEmpty(item)){
			selPos = 0;
			return;
		}
		
		// indexOf returns -1 for an absent item, and that case falls back to 0 below.
		selPos = data.indexOf(item);
		
		if(selPos < 0 || selPos > data.size())
			selPos = 0;
		
		mWheelView.setCurrentItem(selPos);
	}
	
	/**
	 * 数据适配器
	 */
    private static class DataPickerAdapter extends PickerAdapter<String>{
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
			if(mListener != null){
				// A single int goes into the varargs, so the listener receives an array of length
				// 1.
				mListener.onItemSelected(selPos);
			}
			dismiss();
			break;
		}
	}
}
