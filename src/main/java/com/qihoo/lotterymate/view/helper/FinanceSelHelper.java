/*
 * Keeps one shared, process-wide list of finance detail items in a static field so that separate
 * screens can read and edit the same data. setTotalList replaces the whole contents, and the other
 * methods read the list or append to it with bounds and null checks.
 */
package com.qihoo.lotterymate.view.helper;

import com.qihoo.lotterymate.model.TeamFinanceDetailModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 财务详情数据的辅助类，以静态列表保存同一份数据。
 */
public class FinanceSelHelper {
    private static List<TeamFinanceDetailModel.FinanceDetailItem> mTotalList
            = new ArrayList<TeamFinanceDetailModel.FinanceDetailItem>();

    public static void setTotalList(List<TeamFinanceDetailModel.FinanceDetailItem> totalList) {
        // The list is cleared first, so a null or empty argument leaves the shared list empty
        // instead of keeping the old items.
        mTotalList.clear();
        if (totalList != null && !totalList.isEmpty()) {
            mTotalList.addAll(totalList);
        }
    }

    /**
     * Returns the shared list object itself, so a change made through the result is seen by every
     * other caller.
     */
    public static List<TeamFinanceDetailModel.FinanceDetailItem> getTotalList() {
        return mTotalList;
    }

    public static int size() {
        return mTotalList.size();
    }

    public static int indexOf(TeamFinanceDetailModel.FinanceDetailItem info) {
        return info == null ? -1 : mTotalList.indexOf(info);
    }

    public static TeamFinanceDetailModel.FinanceDetailItem get(int pos) {
        // An out-of-range position gives null instead of throwing; for example, pos 3 on a
        // three-item list returns null.
        return pos >= 0 && pos < mTotalList.size() ? mTotalList.get(pos) : null;
    }

    public static void add(TeamFinanceDetailModel.FinanceDetailItem item) {
        if (item != null) {
            mTotalList.add(item);
        }
    }

    public static void add(int pos, TeamFinanceDetailModel.FinanceDetailItem item) {
        if (item != null) {
            mTotalList.add(pos, item);
        }
    }
}
