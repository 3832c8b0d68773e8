/*
 * Base for the bottom-anchored wheel picker dialogs. The constructor only sets up the window:
 * bottom gravity, full width and a slide animation. Subclasses then set their content view and
 * call initTitle, which wires the cancel and confirm buttons to onClick. Each subclass overrides
 * onClick to handle those buttons. PickerAdapter is the shared list-backed wheel adapter, and
 * OnItemSelectedListener reports the chosen positions.
 */
package com.qihoo.lotterymate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.widgets.wheelview.WheelAdapter;

import java.util.List;

/**
 * 基础滚轮弹出框
 */
public class PickerDialog extends Dialog implements android.view.View.OnClickListener{

    protected TextView tvTitle;
    protected TextView btnCancel;
    protected TextView btnConfirm;

	public PickerDialog(Context context) {
		// Uses the app's Dialog style; layoutInit touches only the window, so it runs before any
		// content view exists.
		super(context, R.style.Dialog);
        
		//布局初始化
        layoutInit();
	}
	
    /**
     * Adapts a list to the wheel; a null list counts as zero items, and subclasses supply the
     * display text and the item length.
     */
    public static abstract class PickerAdapter<T> implements WheelAdapter {  
        protected List<T> mList;

		public PickerAdapter(List<T> mList){
			this.mList = mList;
		}
		
		public T getOriginalItem(int index){
			return mList.get(index);
		}
		
        @Override
        public int getItemsCount() {  
            return mList == null ? 0: mList.size();  
        }  

        @Override 
        public int getMaximumLength() {
        	// Returns the largest getLen over all items, or 0 for a null or empty list. For
        	// example, lengths 2, 4 and 3 give 4.
        	int length = 0;
        	if(mList != null && !mList.isEmpty()){
	            for(T item: mList){
	            	int size = getLen(item);
	                length = Math.max(length, size);
	            }
        	}
            return length;  
        }
        
        /**
         * 获取item长度
         */
        protected abstract int getLen(T item);
    } 

    /**
     * 事件监听
     */
    public interface OnItemSelectedListener {
    	/**
    	 * Varargs lets the single-wheel and multi-wheel dialogs report through one listener type.
    	 */
    	void onItemSelected(int... pos);
    }
	
	//监听
	protected OnItemSelectedListener mListener = null;
	    
    /**
     * 设置监听
     */
    public void setOnItemSelectedListener(OnItemSelectedListener l) {
    	mListener = l;
    }

	/**
	 * 布局初始化
	 */
	private void layoutInit(){
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		
		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.Animation_Dialog_Bottom);

		// Width MATCH_PARENT makes the dialog span the screen, and WRAP_CONTENT keeps its height
		// to its content.
		android.view.WindowManager.LayoutParams lp = window.getAttributes();  
		lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;  
		// set the dialog size  
		window.setAttributes(lp);  
	}
	
	/**
	 * 布局初始化
	 */
	protected void initTitle(){
        // This must run after setContentView with a layout holding these ids. Until it runs
        // tvTitle is null, so setTitle has to come later.
        tvTitle = (TextView) findViewById(R.id.tv_picker_title);
        btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnConfirm = (TextView) findViewById(R.id.btn_confirm);
        
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
	}

	/**
	 * 设置Title文本
	 */
	public void setTitle(int resId){
		tvTitle.setText(resId);
	}
	
	public void setTitle(String title){
		tvTitle.setText(title);
	}
	
	@Override
	public void onClick(View v) {
	}
}
