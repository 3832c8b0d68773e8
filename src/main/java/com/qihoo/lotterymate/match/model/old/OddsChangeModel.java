/*
 * Base class for parsers that turn an odds history response into OddsChangeRecord entries in one
 * shared list, with helpers the subclasses call while parsing. Subclasses write the
 * package-private record fields directly, use verifyDateString on update times and use getTrend to
 * compare neighbouring records.
 */
package com.qihoo.lotterymate.match.model.old;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;

import java.util.ArrayList;
import java.util.List;

public abstract class OddsChangeModel implements IModel, ImodelManualParse {

    /**
     * Request parameter names for callers; nothing in this class reads them.
     */
    public static final String PARAM_COUNT = "cnt";
    public static final String PARAM_COMPANY = "gcid";
    public static final String PARAM_MATCH = "match";

    /* 赔率变化列表 */
    protected final List<OddsChangeRecord> mOddsChangeRecordList = new ArrayList<OddsChangeModel.OddsChangeRecord>();

    /**
     * Returns the list itself, not a copy, so a later parse on the same model clears and refills
     * what callers already hold.
     */
    public List<OddsChangeRecord> getOddsChangeRecordList() {
        return mOddsChangeRecordList;
    }

    public static class OddsChangeRecord {

        /* 赔率更新时间 */
        String updateTime;
        /* 主胜赔率 */
        double odds3;
        /* 和局赔率 */
        double odds1;
        /* 客胜赔率 */
        double odds0;
        /* 返还率 */
        double returnRate;
        /* 主胜趋势，-1-down, 0-still, 1-up */
        int odds3Trend;
        /* 和局趋势，-1-down, 0-still, 1-up */
        int odds1Trend;
        /* 客胜趋势，-1-down, 0-still, 1-up */
        int odds0Trend;

        public String getUpdateTime() {
            return updateTime;
        }

        public double getOdds3() {
            return odds3;
        }

        public double getOdds1() {
            return odds1;
        }

        public double getOdds0() {
            return odds0;
        }

        public double getReturnRate() {
            return returnRate;
        }

        public int getOdds3Trend() {
            return odds3Trend;
        }

        public int getOdds1Trend() {
            return odds1Trend;
        }

        public int getOdds0Trend() {
            return odds0Trend;
        }

    }

    /**
     * Returns 1 when the odds rose from oddsBefore to oddsAfter, -1 when they fell and 0 when they
     * are equal, e.g. (1.90, 1.95) gives 1.
     */
    protected int getTrend(double oddsBefore, double oddsAfter) {
        if (oddsAfter > oddsBefore) {
            return 1;
        } else if (oddsAfter < oddsBefore) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Only a string of exactly 19 characters is cut, keeping indices 5 to 15, so a "YYYY-MM-DD
     * hh:mm:ss" layout becomes "MM-DD hh:mm"; null and strings of any other length come back
     * unchanged.
     */
    protected String verifyDateString(String date) {
        // 截断月-日 时:分
        if (date != null && date.length() == 19) {
            return date.substring(5, 16);
        } else {
            return date;
        }
    }

}
