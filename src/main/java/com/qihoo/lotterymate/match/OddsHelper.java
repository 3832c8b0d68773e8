/*
 * Turns odds data into display text. A handicap value becomes a localized handicap phrase with an
 * optional prefix for negative values, and an odds type code becomes its name.
 */
package com.qihoo.lotterymate.match;

import android.content.Context;

import com.qihoo.lotterymate.R;

/**
 * 赔率辅助类
 */
public class OddsHelper {

    /**
     * getOddsTypeName names only codes 1-3; the basketball codes 4-6 and any other value get an
     * empty string.
     */
    public static final int TYPE_EUROPE = 1;
    public static final int TYPE_ASIA = 2;
    public static final int TYPE_OVER_UNDER = 3;
    public static final int TYPE_ASIA_BASKETBALL = 4;
    public static final int TYPE_EUROPE_BASKETBALL = 5;
    public static final int TYPE_OVER_UNDER_BASKETBALL = 6;

    public final static int DEFAULT_COUNT = 10;//默认的最大数

    /**
     * 获取赔率盘口Text
     */
    public static CharSequence getHandicapText(double handicap, Context context) {

        // Negative handicaps get the assign prefix; zero and positive values get none.
        String assign_text = handicap >= 0 ? "" : context.getString(R.string.assign);

        String text = "";

        // The magnitude is scaled by 100 and rounded, so floating-point noise still hits a case.
        // Example: -0.75 gives 75, which yields the assign prefix plus the half-or-one text; 1.249
        // rounds to 125. Only quarter steps from 0 to 3.75 match a case.
        switch ((int) Math.round(Math.abs(handicap) * 100)) {
            case 0:
                text = assign_text + context.getString(R.string.odds_draw);//平
                break;
            case 25:
                text = assign_text + context.getString(R.string.odds_draw_or_half);//平/半球
                break;
            case 50:
                text = assign_text + context.getString(R.string.odds_half);//半球
                break;
            case 75:
                text = assign_text + context.getString(R.string.odds_half_or_one);//半球/一球
                break;
            case 100:
                text = assign_text + context.getString(R.string.odds_one);{//一球
                break;
            }
            case 125:
                text = assign_text + context.getString(R.string.odds_one_or_one_and_half);//一球/球半
                break;
            case 150:
                text = assign_text + context.getString(R.string.odds_one_and_half);//球半
                break;
            case 175:
                text = assign_text + context.getString(R.string.odds_one_and_half_or_two);//球半/两球
                break;
            case 200:
                text = assign_text + context.getString(R.string.odds_two);//两球
                break;
            case 225:
                text = assign_text + context.getString(R.string.odds_two_or_two_and_half);//两球/两球半
                break;
            case 250:
                text = assign_text + context.getString(R.string.odds_two_and_half); //两球半
                break;
            case 275:
                text = assign_text + context.getString(R.string.odds_two_and_half_or_three);//两球半/三球
                break;
            case 300:
                text = assign_text + context.getString(R.string.odds_three);//三球
                break;
            case 325:
                text = assign_text + context.getString(R.string.odds_three_or_three_and_half);//三球/三球半
                break;
            case 350:
                text = assign_text + context.getString(R.string.odds_three_and_half);//三球半
                break;
            case 375:
                text = assign_text + context.getString(R.string.odds_three_and_half_or_four);//三球半/四球
                break;
            default:
                // Values off the quarter grid or beyond 3.75, such as 0.3 (30) or 4.0 (400), get
                // the generic text without any prefix.
                text = context.getString(R.string.odds_other);
                break;
        }

        return text;
    }

    /**
     * 获取赔率类型Text
     */
    public static CharSequence getOddsTypeName(Context context, int type) {
        switch (type) {
            case TYPE_EUROPE:
                return context.getString(R.string.odds_europe);
            case TYPE_ASIA:
                return context.getString(R.string.odds_asia);
            case TYPE_OVER_UNDER:
                return context.getString(R.string.odds_over_under);
            default:
                return "";
        }
    }

}
