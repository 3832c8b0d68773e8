/*
 * Keeps two recent-search histories, one of Field records and one of TeamInfoModel records, each
 * stored as a serialized list under its own key in one preferences file. Adding an entry moves any
 * same-named entry to the front, and the list is trimmed before being written back. The
 * preferences helper is created on first use from the application context and reused afterwards.
 */
package com.qihoo.lotterymate.dao;

import android.content.SharedPreferences;

import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.model.Field;
import com.qihoo.lotterymate.model.TeamInfoModel;
import com.qihoo.lotterymate.sharedPref.SharedPreferencesHelper;

import java.util.ArrayList;

public class ManageSharedPrefrence {


    private static final String NAME = "com.qihoo.lotterymate.manage";

    private static final String KEY_FIELD_SEARCH_RECORD = "field.search.record";

    private static final String KEY_TEAM_INFO_SEARCH_LIST = "teamInfoSearchList"; // 球队信息搜索历史列表

    private static SharedPreferencesHelper sHelper;


    /**
     * Built lazily on the first call; all reads and writes go through this one helper.
     */
    private static SharedPreferencesHelper getHelper() {
        if (sHelper == null) {
            SharedPreferences sharedPreferences = SharedPreferencesHelper.createSharedPreferences(App.getContext(), NAME);
            sHelper = new SharedPreferencesHelper(sharedPreferences);
        }
        return sHelper;
    }


    public static void setFieldSearchRecordList(ArrayList<Field> list) {
        ManageSharedPrefrence.getHelper().setSerializable(KEY_FIELD_SEARCH_RECORD, list);
    }

    public static ArrayList<Field> getFieldSearchRecordList() {
        // Returns null when nothing has been stored yet; the cast is unchecked, so a different
        // stored type would only fail where the elements are used.
        return (ArrayList<Field>) ManageSharedPrefrence.getHelper().getSerializable(KEY_FIELD_SEARCH_RECORD, null);
    }

    public static void addField2SearchRecordList(Field field) {
        if (field != null) {

            // The record is tagged with data type 2 before saving, so entries read back from this
            // history carry that tag.
            field.setDataType(2);
            ArrayList<Field> fieldList = getFieldSearchRecordList();
            if (fieldList == null) {
                fieldList = new ArrayList<>();
            }
            for (Field item : fieldList) {
                if (item.getName().equals(field.getName())) {
                    fieldList.remove(item);
                    // The break is required: continuing a for-each after removing from the list
                    // would throw ConcurrentModificationException.
                    break;
                }
            }
            fieldList.add(0, field);
            // A stored list holds at most ten, so the insert adds at most one extra: ten stored
            // plus the new one gives size 11, and remove(10) drops the oldest.
            if (fieldList.size() > 10) {
                for (int i = 10; i < fieldList.size(); i++) {
                    fieldList.remove(10);
                }

            }
            ManageSharedPrefrence.setFieldSearchRecordList(fieldList);
        }
    }

    /**
     * 获取球队信息搜索历史
     *
     * @return 球队搜索历史
     */
    public static ArrayList<TeamInfoModel> getTeamSearchHistroyList() {
        return (ArrayList<TeamInfoModel>) getHelper().getSerializable(KEY_TEAM_INFO_SEARCH_LIST, null);
    }

    /**
     * 添加球队消息搜索历史
     *
     * @param model 球队消息model
     */
    public static void addTeamInfoSearchHistory(TeamInfoModel model) {
        if (model != null) {
            // Team records are tagged with data type 3 instead and are deduplicated by team name.
            model.setDataType(3);

            ArrayList<TeamInfoModel> modelList = getTeamSearchHistroyList();
            if (modelList == null) {
                modelList = new ArrayList<>();
            }

            for (TeamInfoModel item : modelList) {
                if (item.getTeamName().equals(model.getTeamName())) {
                    modelList.remove(item);
                    break;
                }
            }
            modelList.add(0, model);

            // Same trimming as the field history: an eleventh entry at index 10 is dropped before
            // saving.
            if (modelList.size() > 10) {
                for (int i = 10; i < modelList.size(); i++) {
                    modelList.remove(10);
                }
            }
            getHelper().setSerializable(KEY_TEAM_INFO_SEARCH_LIST, modelList);
        }
    }


}
