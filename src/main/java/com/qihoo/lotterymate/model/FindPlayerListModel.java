/*
 * Holds one page of player search results parsed by fastjson (current page, page count, total and
 * the record list) and builds the request parameters for fetching such a page. formatParms puts
 * the keyword and page number into a map. When a location has been saved, it also adds the
 * province id of the first field that the location query returns.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.dao.FieldsDB;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.sharedPref.AppSharedPrefrence;

import java.util.HashMap;
import java.util.List;

/**
 * 找搭档model
 */
public class FindPlayerListModel implements IModel {
    @JSONField(name = "curPage")
    private int mCurPage;
    @JSONField(name = "pages")
    private int mPages;
    @JSONField(name = "total")
    private int total;
    @JSONField(name = "record")
    private List<FindPlayerItemModel> mPlayerItemList;


    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getmPages() {
        return mPages;
    }

    public void setmPages(int mPages) {
        this.mPages = mPages;
    }

    public int getmCurPage() {
        return mCurPage;
    }

    public void setmCurPage(int mCurPage) {
        this.mCurPage = mCurPage;
    }

    public List<FindPlayerItemModel> getmPlayerItemList() {
        return mPlayerItemList;
    }

    public void setmPlayerItemList(List<FindPlayerItemModel> mPlayerItemList) {
        this.mPlayerItemList = mPlayerItemList;
    }


    /**
     * Both arguments go into the map exactly as given, as strings, so the page number must already
     * be formatted.
     */
    public static HashMap<String, String> formatParms(String keyword,String requestPage) {
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("name", keyword);
        parms.put("curPage", requestPage);

        if (AppSharedPrefrence.getAppLocation() != null) {
            AppLocation appLocation = AppSharedPrefrence.getAppLocation();
            FieldsDB mFieldsDB = new FieldsDB();
            // Queries FieldsDB with the saved latitude and longitude, passing the other three
            // arguments exactly as shown.
            List<Field> fieldList = mFieldsDB.getFieldListWithConditions("", "", "1", appLocation.getLatitude(), appLocation.getLongitude());

            // Only the first entry of the result supplies the wz value.
            Field field = fieldList.get(0);

            parms.put("wz", field.getProvId());

        }
        // With no saved location, the map holds just name and curPage.
        return parms;
    }
}
