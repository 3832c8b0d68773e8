/*
 * Builds the parameter map for committing a team finance record, and maps the server's reply,
 * whose xValue carries an ftId. formateFinanceCommit starts from the shared base parameters, then
 * adds either the type pair or the record's ftId. Money amounts go through getDoubleValue and
 * NumberFormatUtil.formatMoney1 before they are sent.
 */
package com.qihoo.lotterymate.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.utils.NumberFormatUtil;

import java.util.HashMap;

public class FinanceCommitModel extends BaseSimpleModel{

    @JSONField(name = "xValue")
    private FinanceCommitValue mXValue;

    public FinanceCommitValue getXValue() {
        return mXValue;
    }

    public void setXValue(FinanceCommitValue mXValue) {
        this.mXValue = mXValue;
    }

    public static HashMap<String, String> formateFinanceCommit(String token, String teamId, TeamFinanceDetailModel.FinanceDetail record) {
        HashMap<String, String> params = getBaseParams(token, teamId, record);

        // A record with an empty ftId is sent with type and inType; one with an ftId is sent with
        // the ftId only. The two sets of keys therefore never appear together.
        if (TextUtils.isEmpty(record.getmFtId())) {
            // Concatenating with an empty string turns the int into its decimal text; for example,
            // 2 becomes "2".
            params.put("type", record.getmType() + "");
            params.put("inType", record.getmInType() + "");
        } else {
            params.put("ftId", record.getmFtId());
        }

        return params;
    }

    private static HashMap<String, String> getBaseParams(String token, String teamId, TeamFinanceDetailModel.FinanceDetail record) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("teamId", teamId);

        // Amount strings are parsed and then reformatted, so an unparsable or null amount is sent
        // as the formatted value of 0.0.
        params.put("avgAmount", NumberFormatUtil.formatMoney1(getDoubleValue(record.getAvgAmount())));
        params.put("totalAmount", NumberFormatUtil.formatMoney1(getDoubleValue(record.getTotalAmount())));
        params.put("amount", NumberFormatUtil.formatMoney1(getDoubleValue(record.getPubAmount())));
        
        // The time, the memo and the four payer strings are copied from the record unchanged.
        params.put("genTime", record.getmGenTime());
        params.put("memo", record.getmMemo());
        
        params.put("payQidsInfo", record.getPayStr());
        params.put("unpayQidsInfo", record.getUnpayStr());
        params.put("payNamesInfo", record.getPayOuterStr());
        params.put("unpayNamesInfo", record.getUnpayOuterStr());

        return params;
    }

    // Unparsable amounts count as 0
    private static double getDoubleValue(String value) {
        double result = 0.0;
        // Double.parseDouble throws NullPointerException on null and NumberFormatException on bad
        // text, and catching Exception covers both. So "12.5" gives 12.5, while "abc" or null
        // gives 0.0.
        try {
            result = Double.parseDouble(value);
        } catch (Exception e) {
            result = 0.0;
        }

        return result;
    }

    public static class FinanceCommitValue {

        /**
         * Carries the ftId key of the reply's xValue object.
         */
        @JSONField(name = "ftId")
        private String mFtId;

        public String getFtId() {
            return mFtId;
        }

        public void setFtId(String mFtId) {
            this.mFtId = mFtId;
        }
    }

}
