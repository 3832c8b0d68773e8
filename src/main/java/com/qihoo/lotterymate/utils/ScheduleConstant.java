/*
 * Maps stored type and rule codes to zero-based list positions and back. Types 1..3 shift by one
 * and rules shift by five.
 */
package com.qihoo.lotterymate.utils;

public class ScheduleConstant {
    public static final int TYPE_MATCH = 1;// 比赛
    public static final int TYPE_TRAINING = 2;// 拉练
    public static final int TYPE_PARTY = 3;// 聚会

    public static int getMatchTypePosition(int type) {
        return type - 1;
    }

    public static int getMatchType(int position) {
        return position + 1;
    }

    public static int getMatchRulePosition(int type) {
        return type - 5;
    }

    public static int getMatchRule(int position) {
        return position + 5;
    }

    /**
     * Clamps the rule into 5..11, so 3 becomes 5 and 14 becomes 11, which keeps
     * getMatchRulePosition within 0..6.
     */
    public static int dealMatchRule(int matchRule) {
        if (matchRule < 5) {
            matchRule = 5;
        } else if (matchRule > 11) {
            matchRule = 11;
        }
        return matchRule;
    }

}
