/*
 * Shows a single-wheel province chooser. The province list is read once from the area.json asset
 * into the static areaData, sorted by id, and also indexed by id in mProvices. Each dialog adds or
 * removes a whole-country entry with id -1 at the front of that shared list, depending on its
 * flag. It then resolves the starting province by name, and the wheel keeps curIndexProvince and
 * curProvince in step. Confirm passes curProvince to OnAreaChoosedListener.
 */
package com.qihoo.lotterymate.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.server.utils.JsonUtils;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.AppUtils;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.StringUtil;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.lotterymate.widgets.wheelview.OnWheelChangedListener;
import com.qihoo.lotterymate.widgets.wheelview.WheelStyleFractory;
import com.qihoo.lotterymate.widgets.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 省份选择弹出框
 */
public class ProvincePickerDialog extends PickerDialog {
	// 必须在 areaData 之前初始化，getAreaData() 会用到
	private static SparseArray<Province> mProvices = new SparseArray<Province>();

    /**
     * Built once when the class loads; every dialog instance reads and changes this same list.
     */
    public static ArrayList<Province> areaData = getAreaData();

	private WheelView wheelProvince;
	
	private int curIndexProvince = 0;
	private Province curProvince;
	private boolean isShowWholeCountry = false; // 是否显示全国
	
	private OnAreaChoosedListener listener;
	
	/**
	 * A null province selects the first entry of the list.
	 */
	public ProvincePickerDialog(Context context, Province province,
			boolean isShowWholeCountry) {
		super(context);
		setContentView(R.layout.dialog_picker_normal);
		curProvince = province;
		this.isShowWholeCountry = isShowWholeCountry;
		
		dataInit();
		uiInit();
		wheelInit();
	}
	
	private void dataInit(){
		// On an empty list this returns before otherInit, so nothing indexes into the empty list.
		if(areaData == null || areaData.size() <= 0){
			AppToastUtil.showToast(R.string.error_no_data);
			dismiss();
			return;
		}
		
		otherInit();
		
		if(curProvince != null){
			for (int i = 0; i < areaData.size(); i++) {
				// Matched by name, not id. If no name matches, the index stays 0 and curProvince
				// becomes the entry at that index.
				if (areaData.get(i).name.equals(curProvince.name)) {
					curIndexProvince = i;
					break;
				}
			}
			curProvince = areaData.get(curIndexProvince);
		} else {
			curIndexProvince = 0;
			curProvince = areaData.get(curIndexProvince);
		}
	}
	
	private void otherInit(){
		// The whole-country entry is recognised only by id -1 at position 0.
		boolean isFirstWholeCountry = areaData.get(0).id == -1 ? true : false;
		
		// For example, with the flag true and the list starting at id 1, an entry is inserted at
		// 0. A later dialog with the flag false removes it again, and the change persists across
		// instances because the list is static.
		if (isShowWholeCountry && !isFirstWholeCountry) {
			// 默认没有全国选项，如果需要则在这里动态添加
			Province province = new Province();
			province.name = CommonUtils.getResString(R.string.whole_country);
			province.id = -1 ;
			
			mProvices.put(province.id, province);
			areaData.add(0, province);
		} else if(!isShowWholeCountry && isFirstWholeCountry){
			mProvices.remove(-1);
			areaData.remove(0);
		}
	}
	
	private void uiInit() {
		initTitle();
		
		setTitle(R.string.choose_area);
		
		wheelProvince = (WheelView) findViewById(R.id.wheelview_normal);
	}
	
	private void wheelInit() {
		WheelStyleFractory.WheelStyle mStyle = WheelStyleFractory.getMyStyle();
		mStyle.isCycle = false;
		mStyle.sizeHorPadding = 0;

		wheelProvince.setWheelStyle(mStyle);
		wheelProvince.setAdapter(new ProvinceDialogAdapter(areaData));
		// The wheel starts on the province resolved in dataInit.
		wheelProvince.setCurrentItem(curIndexProvince);
		wheelProvince.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Every change replaces curProvince, so confirm reports whatever the wheel shows
				// last.
				curIndexProvince = newValue;
				curProvince = areaData.get(curIndexProvince);
			}
		});
		
		mStyle = WheelStyleFractory.getMyStyle();
		mStyle.isCycle = false;
		mStyle.sizeHorPadding = 0;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.btn_confirm:
			// curProvince is never null here when the list had data, since dataInit always assigns
			// an entry.
			if(listener != null){
				listener.onAreaChoosed(curProvince);
			}
			dismiss();
			break;
		}
	}

	public interface OnAreaChoosedListener {

		public void onAreaChoosed(Province province);
	}

	private static class ProvinceDialogAdapter extends PickerAdapter<Province> {
		/**
		 * The wheel shows each province's name, and the width is measured on that name.
		 */
		public ProvinceDialogAdapter(ArrayList<Province> provinceList) {
			super(provinceList);
		}

		@Override
		public String getItem(int index) {
			return getOriginalItem(index).name;
		}

		@Override
		protected int getLen(Province item) {
            return StringUtil.getStringWordLength(item.name);
		}
	}

	public void setOnAreaChoosedListener(OnAreaChoosedListener lisetener) {
		listener = lisetener;
	}

	/**
	 * 省的实体类
	 */
	public static class Province {
		public String name;
		public int id;

		@Override
		public String toString() {
			// Renders the name, a hyphen and the id.
			return name + "-" + id;
		}
	}

	private static ArrayList<Province> getAreaData() {
		ArrayList<Province> areaData = new ArrayList<Province>();
		
		// A missing or empty asset leaves the list empty, which dataInit then treats as no data.
		String dataString = AppUtils.getFromAssets("area.json");
		if (!TextUtils.isEmpty(dataString)) {
			try {
				JSONArray jaData = new JSONArray(dataString);
				for (int i = 0; i < jaData.length(); i++) {
					JSONObject joProvince = jaData.getJSONObject(i);
					Province province = new Province();
					province.name = JsonUtils.getJsonString(joProvince, "pro");
					province.id = JsonUtils.getJsonInt(joProvince, "id");
					
					// Each province is indexed by id as well as appended to the list; a duplicate
					// id overwrites the earlier map entry.
					mProvices.put(province.id, province);
					areaData.add(province);
				}
				// An exception while parsing jumps past this sort, leaving the provinces read so
				// far in file order.
				Collections.sort(areaData, new Comparator<Province>() {

					@Override
					public int compare(Province lhs, Province rhs) {
						// Ascending by id, so the whole-country id -1 would come first.
						return lhs.id - rhs.id;
					}
				});
			} catch (Exception e) {
				Log.d(LocationPickerDialog.class, e.getCause());
			}
		}
		return areaData;
	}

}
