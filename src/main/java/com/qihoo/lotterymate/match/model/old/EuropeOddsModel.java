/*
 * Parses a JSON array of per-company odds into OddsCompany entries in the inherited
 * mOddsCompanyList, replacing whatever an earlier parse left there. Each element yields one
 * company with first and last odds, return rates, trends, probabilities and Kelly values, and any
 * last value read as zero takes its first value instead. The entry whose id matches
 * AVERAGE_ODDS_COMPANY_ID is held out of the loop and inserted at index 0 afterwards, so callers
 * of getOddsCompanyList see it first. parse returns this on success and null when any exception is
 * thrown.
 */
package com.qihoo.lotterymate.match.model.old;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class EuropeOddsModel extends OddsModel {
    
    /**
     * Compared as a string against String.valueOf of the parsed int id, so an id of 9999 matches.
     */
    private static final String AVERAGE_ODDS_COMPANY_ID = "9999";

    @Override
    public IModel parse(String jsonString) {
        try {
            Log.d(getClass(), jsonString);
            JSONArray ja = new JSONArray(jsonString);
            // Cleared first so that reusing one instance for a new response does not append to old
            // entries; if an exception occurs partway through the array, the companies added so
            // far stay in the list while parse returns null.
            mOddsCompanyList.clear();
            // Kept outside the list until the loop ends; if several elements carry the matching
            // id, each overwrites the previous one and only the last is inserted.
            OddsCompany averageCompany = null;
            for (int i = 0, size = ja.length(); i < size; i++) {
                JSONObject json = ja.getJSONObject(i);
                OddsCompany company = new OddsCompany();
                company.id = JsonUtils.getJsonInt(json, "gcId");
                company.name = JsonUtils.getJsonString(json, "name");
                company.firstOdds3 = JsonUtils.getJsonDouble(json, "firstOdds3");
                company.firstOdds1 = JsonUtils.getJsonDouble(json, "firstOdds1");
                company.firstOdds0 = JsonUtils.getJsonDouble(json, "firstOdds0");
                // The return rates are read from the keys "firstOdds" and "odds".
                company.firstReturnRate = JsonUtils.getJsonDouble(json, "firstOdds");
                company.lastOdds3 = JsonUtils.getJsonDouble(json, "lastOdds3");
                // 有时候最新赔率会没有数据，需要根据首盘赔率取值
                if (company.lastOdds3 == 0) {
                    company.lastOdds3 = company.firstOdds3;
                }
                company.lastOdds1 = JsonUtils.getJsonDouble(json, "lastOdds1");
                if (company.lastOdds1 == 0) {
                    company.lastOdds1 = company.firstOdds1;
                }
                company.lastOdds0 = JsonUtils.getJsonDouble(json, "lastOdds0");
                if (company.lastOdds0 == 0) {
                    company.lastOdds0 = company.firstOdds0;
                }
                // Same zero fallback as the odds above, e.g. an "odds" value of 0 with
                // firstReturnRate 0.92 gives lastReturnRate 0.92.
                company.lastReturnRate = JsonUtils.getJsonDouble(json, "odds");
                // 有时候最新赔率会没有数据，需要根据首盘赔率取值
                if (company.lastReturnRate == 0) {
                    company.lastReturnRate = company.firstReturnRate;
                }
                // Trends are copied as the feed gives them, with no comparison of first and last
                // odds here; the first probability and Kelly values get no fallback.
                company.odds3Trend = JsonUtils.getJsonInt(json, "odds3Trend");
                company.odds1Trend = JsonUtils.getJsonInt(json, "odds1Trend");
                company.odds0Trend = JsonUtils.getJsonInt(json, "odds0Trend");
                company.firstProbability3 = JsonUtils.getJsonDouble(json, "fprobability3");
                company.firstProbability1 = JsonUtils.getJsonDouble(json, "fprobability1");
                company.firstProbability0 = JsonUtils.getJsonDouble(json, "fprobability0");
                company.lastProbability3 = JsonUtils.getJsonDouble(json, "lprobability3");
                if (company.lastProbability3 == 0) {
                    company.lastProbability3 = company.firstProbability3;
                }
                company.lastProbability1 = JsonUtils.getJsonDouble(json, "lprobability1");
                if (company.lastProbability1 == 0) {
                    company.lastProbability1 = company.firstProbability1;
                }
                company.lastProbability0 = JsonUtils.getJsonDouble(json, "lprobability0");
                if (company.lastProbability0 == 0) {
                    company.lastProbability0 = company.firstProbability0;
                }
                company.firstKelly3 = JsonUtils.getJsonDouble(json, "fkelly3");
                company.firstKelly1 = JsonUtils.getJsonDouble(json, "fkelly1");
                company.firstKelly0 = JsonUtils.getJsonDouble(json, "fkelly0");
                company.lastKelly3 = JsonUtils.getJsonDouble(json, "lkelly3");
                if (company.lastKelly3 == 0) {
                    company.lastKelly3 = company.firstKelly3;
                }
                company.lastKelly1 = JsonUtils.getJsonDouble(json, "lkelly1");
                if (company.lastKelly1 == 0) {
                    company.lastKelly1 = company.firstKelly1;
                }
                company.lastKelly0 = JsonUtils.getJsonDouble(json, "lkelly0");
                if (company.lastKelly0 == 0) {
                    company.lastKelly0 = company.firstKelly0;
                }
                if (AVERAGE_ODDS_COMPANY_ID.equals(String.valueOf(company.id))) {
                    averageCompany = company;
                } else {
                    mOddsCompanyList.add(company);
                }
            }
            if (averageCompany != null) {
                // Inserting at index 0 shifts every other company one place, so the matched entry
                // comes first and the rest keep their array order.
                mOddsCompanyList.add(0, averageCompany);
            }
        } catch (Exception e) {
            // The exception is logged and null is returned, which callers must treat as a failed
            // parse.
            Log.d(getClass(), e);
            return null;
        }
        return this;
    }

}
