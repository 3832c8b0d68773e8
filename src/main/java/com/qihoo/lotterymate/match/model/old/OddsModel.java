/*
 * Base class for parsers that fill a list of OddsCompany entries, one per odds company, from a
 * response. Subclasses such as EuropeOddsModel write the package-private OddsCompany fields
 * directly, and callers read them through the getters. The list object is created once and reused
 * across parses.
 */
package com.qihoo.lotterymate.match.model.old;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both model interfaces but leaves parse to subclasses, so only subclasses can be
 * instantiated.
 */
public abstract class OddsModel implements IModel, ImodelManualParse {

    /**
     * Request parameter name for callers; this class does not read it.
     */
    public static final String PARAM_MATCH = "match";

    /* 赔率公司列表 */
    protected final List<OddsCompany> mOddsCompanyList = new ArrayList<OddsCompany>();

    /**
     * Returns the live list rather than a copy, so its entries change when the same model parses
     * again.
     */
    public List<OddsCompany> getOddsCompanyList() {
        return mOddsCompanyList;
    }

    /**
     * Plain holder with no setters; only code in this package writes its fields, and in entries
     * built by EuropeOddsModel each last value that was read as zero already holds the matching
     * first value.
     */
    public static class OddsCompany {

        /* 公司ID */
        int id;
        /* 公司名字 */
        String name;

        /* 初盘赔率 */
        /* 主胜 */
        double firstOdds3;
        /* 和局 */
        double firstOdds1;
        /* 客胜 */
        double firstOdds0;
        /* 返还率 */
        double firstReturnRate;

        /* 即时赔率 */
        /* 主胜 */
        double lastOdds3;
        /* 和局 */
        double lastOdds1;
        /* 客胜 */
        double lastOdds0;
        /* 返还率 */
        double lastReturnRate;
        /* 主胜趋势 */
        int odds3Trend;
        /* 和局趋势 */
        int odds1Trend;
        /* 客胜趋势 */
        int odds0Trend;

        /* 首次概率 */
        double firstProbability3;

        /* 首次概率 */
        double firstProbability1;

        /* 首次概率 */
        double firstProbability0;

        /* 最后概率 */
        double lastProbability3;

        /* 最后概率 */
        double lastProbability1;

        /* 最后概率 */
        double lastProbability0;

        /* 初盘凯利 */
        double firstKelly3;
        /* 初盘凯利 */
        double firstKelly1;
        /* 初盘凯利 */
        double firstKelly0;

        /* 即时凯利 */
        double lastKelly3;

        /* 即时凯利 */
        double lastKelly1;

        /* 即时凯利 */
        double lastKelly0;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public double getFirstOdds3() {
            return firstOdds3;
        }

        public double getFirstOdds1() {
            return firstOdds1;
        }

        public double getFirstOdds0() {
            return firstOdds0;
        }

        public double getLastOdds3() {
            return lastOdds3;
        }

        public double getLastOdds1() {
            return lastOdds1;
        }

        public double getLastOdds0() {
            return lastOdds0;
        }

        /**
         * Trend values are stored as the response gives them; this class computes none of them.
         */
        public int getOdds3Trend() {
            return odds3Trend;
        }

        public int getOdds1Trend() {
            return odds1Trend;
        }

        public int getOdds0Trend() {
            return odds0Trend;
        }

        /**
         * In entries built by EuropeOddsModel, these two come from the keys "firstOdds" and
         * "odds".
         */
        public double getFirstReturnRate() {
            return firstReturnRate;
        }

        public double getLastReturnRate() {
            return lastReturnRate;
        }

        public double getFirstProbability3() {
            return firstProbability3;
        }

        public double getFirstProbability1() {
            return firstProbability1;
        }

        public double getFirstProbability0() {
            return firstProbability0;
        }

        public double getLastProbability3() {
            return lastProbability3;
        }

        public double getLastProbability1() {
            return lastProbability1;
        }

        public double getLastProbability0() {
            return lastProbability0;
        }

        /**
         * The Kelly getters follow the same 3, 1 and 0 suffixes as the odds getters.
         */
        public double getFirstKelly3() {
            return firstKelly3;
        }

        public double getFirstKelly1() {
            return firstKelly1;
        }

        public double getFirstKelly0() {
            return firstKelly0;
        }

        public double getLastKelly3() {
            return lastKelly3;
        }

        public double getLastKelly1() {
            return lastKelly1;
        }

        public double getLastKelly0() {
            return lastKelly0;
        }

    }

}
