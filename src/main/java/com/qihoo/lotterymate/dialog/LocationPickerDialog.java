/*
 * Presents two linked wheels for picking a province and one of its cities. The data is read once
 * from the area.json asset into static fields shared by every dialog and by the static lookups.
 * Loading fills areaData sorted by id, plus two maps for lookup by id, with cities keyed by
 * province id times 1000 plus city id. The constructor matches the given province and city by name
 * to find the starting positions, then binds the wheels. Turning the province wheel swaps in that
 * province's city list and resets to its first city, and confirm hands the current pair to the
 * listener.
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
import com.qihoo.lotterymate.utils.NumberFormatUtil;
import com.qihoo.lotterymate.utils.StringUtil;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.lotterymate.widgets.wheelview.OnWheelChangedListener;
import com.qihoo.lotterymate.widgets.wheelview.WheelStyleFractory;
import com.qihoo.lotterymate.widgets.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationPickerDialog extends PickerDialog {

    /**
     * These are declared before areaData so they already exist when getAreaData fills them during
     * static initialisation. Static initialisers run in text order, so moving these below areaData
     * would leave them null at that moment.
     */
    private static SparseArray<Province> mProvices = new SparseArray<>();
    private static SparseArray<City> mCitys = new SparseArray<>();

    private OnAreaChoosedListener listener;

    private WheelView wheelProvince;

    /**
     * These are positions in areaData and in the current province's city list.
     */
    private int curIndexProvince = 0;
    private int curIndexCity = 0;
    /**
     * Built once when the class loads. getAreaData always returns a list, which is empty when the
     * asset is empty.
     */
    public static ArrayList<Province> areaData = getAreaData();

    private Province curProvince;
    private ArrayList<City> curCityList;
    private City curCity;
    private WheelView wheelCity;

    public LocationPickerDialog(Context context, Province curProvince, City curCity) {
        super(context);
        setContentView(R.layout.dialog_location_picker);

        this.curProvince = curProvince;
        this.curCity = curCity;

        dataInit();
        uiInit();
        wheelInit();
    }

    /**
     * Start positions are found by comparing names, not object identity, so Province and City
     * objects built elsewhere still select the right rows. When no name matches, the index stays
     * 0. With no data at all, it shows a toast and dismisses.
     */
    private void dataInit() {
        if(areaData!=null&&areaData.size()>0){
            if(curProvince!=null){
                for(int i=0;i<areaData.size();i++){
                    if(areaData.get(i).name.equals(curProvince.name)){
                        curIndexProvince = i;
                        break;
                    }
                }
            } else {
                curIndexProvince = 0;
                curProvince = areaData.get(curIndexProvince);
            }
            // The city list always comes from areaData, not from the Province object that was
            // passed in.
            curCityList = areaData.get(curIndexProvince).citys;
            if(curCity!=null){
                for(int i=0;i<curCityList.size();i++){
                    if(curCityList.get(i).name.equals(curCity.name)){
                        curIndexCity = i;
                        break;
                    }
                }
            } else {
                curIndexCity = 0;
                curCity = curCityList.get(curIndexCity);
            }
        }else{
            AppToastUtil.showToast(R.string.error_no_data);
            dismiss();
        }
    }

    private void uiInit() {
        initTitle();
        setTitle(R.string.choose_area);

        wheelProvince = (WheelView)findViewById(R.id.wheelview_province);
        wheelCity = (WheelView)findViewById(R.id.wheelview_city);
    }

    private void wheelInit() {
        WheelStyleFractory.WheelStyle mStyle = WheelStyleFractory.getMyStyle();
        mStyle.isCycle = false;
        mStyle.sizeHorPadding =0;
        wheelProvince.setWheelStyle(mStyle);
        wheelProvince.setAdapter(new ProvinceDialogAdapter(areaData));
        wheelProvince.setCurrentItem(curIndexProvince);
        // A province change resets the city to the first entry of the new list and gives the city
        // wheel a new adapter, which keeps curCity and the wheel in step.
        wheelProvince.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                curIndexProvince = newValue;
                curIndexCity = 0;
                curProvince = areaData.get(curIndexProvince);
                curCityList = areaData.get(curIndexProvince).citys;
                curCity = curCityList.get(curIndexCity);

                wheelCity.setAdapter(new CityDialogAdapter((curCityList)));
                wheelCity.setCurrentItem(curIndexCity);
            }
        });

        mStyle = WheelStyleFractory.getMyStyle();
        mStyle.isCycle = false;
        mStyle.sizeHorPadding =0;
        wheelCity.setWheelStyle(mStyle);
        wheelCity.type = 2;
        wheelCity.setAdapter(new CityDialogAdapter((curCityList)));
        wheelCity.setCurrentItem(curIndexCity);
        wheelCity.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                curCity = curCityList.get(newValue);
                // A city with the name compared here is reported as no city: curCity becomes null,
                // and confirm then passes null for the city.
                if ("无".equals(curCity.name)) {
                    curCity = null;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                // Passes the province and city as currently selected, and the city may be null.
                // The dialog is dismissed whether or not a listener is set.
                if(listener!=null){
                    listener.onAreaChoosed(curProvince,curCity);
                }
                dismiss();
                break;
        }
    }

    public void setOnAreaChoosedListener(OnAreaChoosedListener lisetener){
        this.listener = lisetener;
    }

    public interface OnAreaChoosedListener{
        void onAreaChoosed(Province province, City city);
    }

    /**
     * Both adapters show each entry's name and report its length through
     * StringUtil.getStringWordLength.
     */
    private static class CityDialogAdapter extends PickerAdapter<City> {

        public CityDialogAdapter(ArrayList<City> mList) {
            super(mList);
        }

        @Override
        public String getItem(int index) {
            return getOriginalItem(index).name;
        }

        @Override
        protected int getLen(City item) {
            return StringUtil.getStringWordLength(item.name);
        }

    }

    private static class ProvinceDialogAdapter extends PickerAdapter<Province> {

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

    /**
     * id is the province's key in mProvices and the first part of a location string; citys is
     * sorted by city id.
     */
    public static class Province{
        public String name;
        public int id;
        public ArrayList<City> citys;

        @Override
        public String toString() {
            return name+"-"+id;
        }
    }

    public static class City{
        public String name;
        public int id;

        @Override
        public String toString() {
            return name+"-"+id;
        }
    }

    /**
     * Reads the asset as a JSON array of provinces. Each has a pro name, an id and a cities object
     * that maps city-id keys to names. Any exception is logged and the list built so far is
     * returned.
     */
    private static ArrayList<Province> getAreaData() {
        ArrayList<Province> areaData = new ArrayList<Province>();
        //从资源文件中获取json字符串
        String dataString = AppUtils.getFromAssets("area.json");
        try {
            //初始化省份数据
            if (!TextUtils.isEmpty(dataString))
            {
                JSONArray jaData = new JSONArray(dataString);
                for (int i = 0; i < jaData.length(); i++) {

                    JSONObject joProvince = jaData.getJSONObject(i);
                    Province province = new Province();
                    province.name = JsonUtils.getJsonString(joProvince,"pro");
                    province.id =JsonUtils.getJsonInt(joProvince,"id");
                    mProvices.put(province.id,province);

                    JSONObject joCitys = JsonUtils.getJsonObject(joProvince,"cities");
                    Iterator<String> keys = joCitys.keys();
                    ArrayList<City> cityList = new ArrayList<>();
                    if(keys!=null&&keys.hasNext()) {
                        while (keys.hasNext()) { //初始化城市数据
                            City city = new City();
                            String key = keys.next();

                            city.name = joCitys.getString(key);
                            city.id = NumberFormatUtil.ParseIntegerDefaultMinus(key);
                            // Keys that do not parse to a non-negative id are left out of both the
                            // map and the list.
                            if (city.id >= 0) {
                                // For example, province 11 and city 5 give the key 11005. Keys
                                // stay distinct only while city ids are below 1000.
                                mCitys.put(province.id*1000+city.id,city);//生成所有的城市
                                cityList.add(city);
                            }
                        }
                    }
                    // Cities are sorted in ascending id order, so wheel order does not depend on
                    // key order.
                    Collections.sort(cityList, new Comparator<LocationPickerDialog.City>() {
                        @Override
                        public int compare(City lhs, City rhs) {
                            return lhs.id-rhs.id;
                        }
                    });
                    province.citys = cityList;//把城市数据添加到对应的省份数据中

                    areaData.add(province);
                }
                // Provinces are sorted by id only after all of them are read, while mProvices is
                // filled as each one is parsed.
                Collections.sort(areaData, new Comparator<LocationPickerDialog.Province>() {
                    @Override
                    public int compare(Province lhs, Province rhs) {
                        return lhs.id-rhs.id;
                    }
                });
            }
        } catch (Exception e) {
            Log.d(LocationPickerDialog.class, e.getCause());
        }

        return areaData;
    }

    /**
     * For example, "11_5" finds province 11 and city key 11005 and returns the two names joined by
     * a space. If either is missing, the result is empty.
     */
    public static String getLocationName(String location) {
        Province province = getProviceById(location);
        City city = getCityById(province, location);

        String name = "";
        if(province!=null&&city!=null){
            name = province.name+" "+city.name;
        }
        return name;
    }

    public static Province getProviceById(String location) {
        // areaData is set when the class loads, so this branch runs only if it was cleared.
        // getAreaData then refills the two static maps used below.
        if (areaData == null) {
            getAreaData();
        }
        Province province = null;
        try{
            // A null location, a part that is not a number or an unknown id yields null instead of
            // throwing.
            int proviceId = Integer.parseInt(location.split("_")[0]);
            province =mProvices.get(proviceId);
        } catch (Exception ignored){
        }
        return province;
    }

    public static City getCityById(Province province, String location) {
        City city = null;
        if(province==null){
            city = null;
        } else {
            try{
                // This needs the part after the underscore; "11" on its own throws inside the try,
                // and the method returns null.
                int key = province.id*1000+Integer.parseInt(location.split("_")[1]);
                city = mCitys.get(key);
            }catch (Exception ignored){
            }
        }
        return city;
    }

    /**
     * Linear search by exact name; null or empty input returns null.
     */
    public static Province getProvinceWithName(String province) {
        if(!TextUtils.isEmpty(province)){
            for(Province p:areaData){
                if(p.name.equals(province)){
                    return p;
                }
            }
        }
        return null;
    }
    /**
     * Searches only the given province's cities, so the same name in another province is not
     * matched.
     */
    public static City getCityWithName(Province province,String cityName) {
        if(province!=null&&!TextUtils.isEmpty(cityName)){
            for(City p:province.citys){
                if(p.name.equals(cityName)){
                    return p;
                }
            }
        }
        return null;
    }
}
