/*
 * Keeps cached data for league sorting, the discovery list, the extra-reward entry and sale tips
 * in a SharedPreferences store separate from the app settings. League order is stored as a
 * comma-joined string of IDs, clicked discovery items as a JSON object that maps item ID to
 * version string, and newly added discovery IDs as one string searched with a comma on each side
 * of an ID. Version checks parse the stored and incoming strings to integers and treat an item as
 * new only when the incoming number is larger. clear empties this store through the helper.
 */
package com.qihoo.lotterymate.sharedPref;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.model.LeagueProperty;
import com.qihoo.lotterymate.utils.JsonUtils;
import com.qihoo.lotterymate.utils.NumberFormatUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseSharedPerefrence {

    private static SharedPreferencesHelper sHelper;
    private static final String NAME = "com.qihoo.lotterymate.database";

    public static final String KEY_LEAGUE_PRIORITIES = "key.league.priorities";
    public static final String KEY_LEAGUE_SORT = "key.league.sort";
    public static final String KEY_LEAGUE_LIST_JSON = "key.league.list.json";
    public static final String KEY_DISCOVERY_LIST_JSON = "key.discovery.list.json";
    public static final String KEY_DISCOVERY_VERSION = "key.discovery.version";
    public static final String KEY_DISCOVERY_TAB_CLICK_STATE = "key.discovery.tab.clickstate";
    public static final String KEY_DISCOVERY_CLICKED_INFO = "key.discovery.clicked.info";
    public static final String KEY_DISCOVERY_NEWADDED_ID = "key.discovery.item.newadded";
    public static final String KEY_SALE_TIPS_LAST_LIMIT_TIME = "key.sale.tips.last.limit.time";
    public static final String KEY_SALE_TIPS_ONCE = "key.sale.tips.once";

    /**加将标志*/
    public static final String KEY_JIA_JIANG_FLAG = "key.jia.jiang.flag";
    /**加将Url*/
    public static final String KEY_JIA_JIANG_URL = "key.jia.jiang.url";

    /**
     * Created on the first call from App.getContext(), then reused by every method of this class.
     */
    private static SharedPreferencesHelper getHelper() {
        if (null == sHelper) {
            SharedPreferences sp = SharedPreferencesHelper.createSharedPreferences(App.getContext(),
                    NAME);
            sHelper = new SharedPreferencesHelper(sp);
        }
        return sHelper;
    }

    /**
     * 保存是否是加将数据
     *
     * @param isJJ 是否是加将数据
     * @param url  加将数据跳转Url
     */
    public static void saveJiaJiang(boolean isJJ, String url) {
        getHelper().setBoolean(KEY_JIA_JIANG_FLAG, isJJ);
        // A null URL is stored as an empty string, which also matches the getter's default.
        getHelper().setString(KEY_JIA_JIANG_URL, url == null ? "" : url);
    }

    /**
     * 是否有加将数据
     */
    public static boolean isJiaJiang() {
        return getHelper().getBoolean(KEY_JIA_JIANG_FLAG, false);
    }

    /**
     * 获取加将数据Url
     */
    public static String getJiaJiangUrl() {
        return getHelper().getString(KEY_JIA_JIANG_URL, "");
    }

    /**保存联赛优先级设置*/
    public static void saveLeaguePriorities(String newPriorities) {
        getHelper().setString(DatabaseSharedPerefrence.KEY_LEAGUE_PRIORITIES, newPriorities);
    }

    /**获取联赛优先级*/
    public static String getLeaguePriorities() {
        // Returns null, not an empty string, when no priorities have been saved.
        return getHelper().getString(DatabaseSharedPerefrence.KEY_LEAGUE_PRIORITIES, null);
    }

    /**保存本地联赛设置*/
    public static void saveLeagueSortList(ArrayList<LeagueProperty> leagueList) {
        // A null or empty list writes nothing, so the previously saved order is kept.
        if (leagueList != null && !leagueList.isEmpty()) {

            String newLeagueIdList = "";
            for (LeagueProperty league : leagueList) {
                newLeagueIdList += (league.getLeagueID() + ",");
            }

            // Drops the trailing comma left by the loop; for example IDs 3 and 7 build "3,7," and
            // are saved as "3,7".
            if (newLeagueIdList.length() > 0) {
                newLeagueIdList = newLeagueIdList.substring(0, newLeagueIdList.length() - 1);
            }

            getHelper().setString(DatabaseSharedPerefrence.KEY_LEAGUE_SORT, newLeagueIdList);
        }
    }

    /**获取本地联赛排序设置*/
    public static ArrayList<String> getLeagueSortList() {
        String sortString = getHelper().getString(DatabaseSharedPerefrence.KEY_LEAGUE_SORT, "");

        // Returns null, not an empty list, when no order has been saved.
        if (TextUtils.isEmpty(sortString)) {
            return null;
        }

        // Splits the comma-joined string written by saveLeagueSortList; "3,7" gives the list ["3",
        // "7"].
        String[] sortArray = sortString.split(",");

        ArrayList<String> sortArrayList = new ArrayList<String>();
        for(String leagueID : sortArray) {
            sortArrayList.add(leagueID);
        }

        return sortArrayList;
    }

    public static void saveLeagueListJson(String jsonStr) {
        getHelper().setString(DatabaseSharedPerefrence.KEY_LEAGUE_LIST_JSON, jsonStr);
    }
    public static String getLeagueListJson() {
        // The "{}" default lets callers parse an empty JSON object when nothing has been cached.
        return getHelper().getString(DatabaseSharedPerefrence.KEY_LEAGUE_LIST_JSON, "{}");
    }
    public static void saveDiscoveryListJson(String jsonStr) {
        getHelper().setString(DatabaseSharedPerefrence.KEY_DISCOVERY_LIST_JSON, jsonStr);
    }
    public static String getDiscoveryListJson() {
        return getHelper().getString(DatabaseSharedPerefrence.KEY_DISCOVERY_LIST_JSON, "{}");
    }
    public static void saveDiscoveryVersion(String version) {
        getHelper().setString(DatabaseSharedPerefrence.KEY_DISCOVERY_VERSION, version);
    }
    public static void setDisoveryTabClickedState(boolean isClicked) {
        getHelper().setBoolean(KEY_DISCOVERY_TAB_CLICK_STATE, isClicked);
    }
    public static boolean isDiscoveryTabClicked() {
        return getHelper().getBoolean(KEY_DISCOVERY_TAB_CLICK_STATE, false);
    }
    public static boolean isHigerDiscoveryVersion(String curVersion) {
        boolean result = false;
        // An empty current version always gives false, while a missing stored version gives true
        // for any non-empty current one.
        if (!TextUtils.isEmpty(curVersion)) {
            String oldVersion = getHelper().getString(DatabaseSharedPerefrence.KEY_DISCOVERY_VERSION, "");
            if (TextUtils.isEmpty(oldVersion)) {
                result = true;
            } else {
                // Both versions are parsed with NumberFormatUtil.ParseIntegerDefaultZero before
                // the compare; stored "4" with current "5" gives true, but equal or lower gives
                // false.
                int oldVer = NumberFormatUtil.ParseIntegerDefaultZero(oldVersion);
                int curVer = NumberFormatUtil.ParseIntegerDefaultZero(curVersion);
                if (curVer > oldVer) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static boolean saveDiscoveryClickedInfo(String itemID, String itemVersion) {
        boolean result = false;
        if (!TextUtils.isEmpty(itemID)) {
            // A missing item version is recorded as "0".
            if (TextUtils.isEmpty(itemVersion)) {
                itemVersion = "0";
            }
            try {
                String savedInfo = getHelper().getString(KEY_DISCOVERY_CLICKED_INFO, "");
                JSONObject jo;
                if (TextUtils.isEmpty(savedInfo)) {
                    jo = new JSONObject();
                } else{
                    jo = new JSONObject(savedInfo);
                }
                // Adds the item to the existing map or overwrites an earlier version for the same
                // ID; for example {"a":"1"} becomes {"a":"2"}. The result is true only after the
                // write, and false for an empty ID or when the saved text does not parse as JSON.
                jo.put(itemID, itemVersion);
                String saveStr = jo.toString();
                getHelper().setString(KEY_DISCOVERY_CLICKED_INFO, saveStr);
                result = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    public static boolean isEverClicked(String itemID, String itemVersion) {
        // Starts as true, so an empty item ID counts as already clicked.
        boolean result = true;
        if (!TextUtils.isEmpty(itemID)) {
            if (TextUtils.isEmpty(itemVersion)) {
                itemVersion = "0";
            }
            try {
                String savedInfo = getHelper().getString(KEY_DISCOVERY_CLICKED_INFO, "");
                // Nothing saved means no item has been clicked yet.
                if (TextUtils.isEmpty(savedInfo)) {
                    result = false;
                    return result;
                }
                JSONObject jo = new JSONObject(savedInfo);
                String oldVerStr = JsonUtils.getJsonString(jo, itemID);
                if (TextUtils.isEmpty(oldVerStr)) {
                    result = false;
                } else {
                    // The item counts as clicked only if the stored version is at least the
                    // current one; stored "2" with current "3" gives false, and stored "2" with
                    // current "2" gives true.
                    int oldVer = NumberFormatUtil.ParseIntegerDefaultZero(oldVerStr);
                    int curVer = NumberFormatUtil.ParseIntegerDefaultZero(itemVersion);
                    if (curVer > oldVer) {
                        result = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Saved text that does not parse as JSON is treated as not clicked.
                result = false;
            }
        }
        return result;
    }

    /**保存新增的玩法id*/
    public static void saveNewDiscoveryItemIDs(String newDiscoveryItemIDs) {
        // Null is turned into an empty string before storing.
        if (TextUtils.isEmpty(newDiscoveryItemIDs)) {
            newDiscoveryItemIDs = "";
        }
        getHelper().setString(KEY_DISCOVERY_NEWADDED_ID, newDiscoveryItemIDs);
    }

    /**去掉已经去过的新增的玩法id*/
    public static void removeNewItemID(String id) {
        if (!TextUtils.isEmpty(id)) {
            String newIds = getHelper().getString(KEY_DISCOVERY_NEWADDED_ID, "");
            if (!TextUtils.isEmpty(newIds)) {
                // Searching for the ID wrapped in commas keeps "1" from matching inside ",12,".
                int index = newIds.indexOf("," + id + ",");
                if (index >= 0) {
                    int leftIndex = index;
                    // keep the trailing comma so the remaining ids stay separated
                    int rightIndex = index + id.length() + 1;
                    // Given ",a,b,c," and id "b", index is 2 and rightIndex is 4, so ",a" joined
                    // with ",c," gives ",a,c,".
                    String curIds = newIds.substring(0, leftIndex);
                    if (rightIndex < newIds.length()) {
                        curIds += newIds.substring(rightIndex);
                    }
                    saveNewDiscoveryItemIDs(curIds);
                }
            }
        }
    }

    /**判断是否是新增的itemId*/
    public static boolean isNewItem(String id) {
        boolean result = false;
        if (!TextUtils.isEmpty(id)) {
            String newIds = getHelper().getString(KEY_DISCOVERY_NEWADDED_ID, "");
            if (!TextUtils.isEmpty(newIds)) {
                // The wrapped search expects the stored list to carry commas on both sides of each
                // ID; for example ",3,12," matches id "12" but not "1".
                result = newIds.contains("," + id + ",");
            }
        }
        return result;
    }


    public static void saveSaleTipsLastLimitTime() {
        // Records the current time in epoch milliseconds.
        getHelper().setLong(KEY_SALE_TIPS_LAST_LIMIT_TIME, System.currentTimeMillis());
    }

    /**
     * 获取最近一次限额时间，本地没有保存过则返回0
     */
    public static long getSaleTipsLastLimitTime() {
        return getHelper().getLong(KEY_SALE_TIPS_LAST_LIMIT_TIME, 0);
    }

    public static void saveSaleTipsOnce() {
        // Only a setter for true exists here, so the flag stays set until clear empties the store.
        getHelper().setBoolean(KEY_SALE_TIPS_ONCE, true);
    }

    public static boolean isSaleTipsOnce() {
        return getHelper().getBoolean(KEY_SALE_TIPS_ONCE, false);
    }

    /**
     * 清除数据库缓存
     */
    public static void clear() {
        // Goes through this class's helper, so only this store is emptied and the app settings
        // store is left as it is.
        getHelper().clear();;
    }
 }
