/*
 * Integer codes for match events, plus a lookup from a code to its localized label. The codes are
 * not contiguous (1-3, 7-9, 11, 100-103), so they serve as plain constants, not array indices.
 */
package com.qihoo.lotterymate.match;

import android.content.Context;

import com.qihoo.lotterymate.R;

public class MatchEventType {
    /**进球*/
    public static final int GOLA = 1;
    /**红牌*/
    public static final int RED = 2;
    /**黄牌*/
    public static final int YELLOW = 3;
    /**点球*/
    public static final int PENALTY_KICK = 7;
    /**乌龙球*/
    public static final int OWN_GOAL = 8;
    /**两黄变红*/
    public static final int DOUBLE_YELLOW_TO_RED = 9;
    /**换人*/
    public static final int CHANGE = 11;
    /**开场*/
    public static final int BEGIN = 100;
    /**完场*/
    public static final int END = 101;
    /**中场开始 */
    public static final int HALF_START = 102;
    /**中场结束*/
    public static final int HALF_END = 103;



    public static String getEventText(int type,Context context){
        // Only the seven in-play events have labels. BEGIN, END, HALF_START, HALF_END and unknown
        // codes return an empty string, never null.
        String str = "";
        switch (type){
            case GOLA:
                str = context.getString(R.string.gola);
                break;
            case RED:
                str = context.getString(R.string.red);
                break;
            case YELLOW:
                str = context.getString(R.string.yellow);
                break;
            case PENALTY_KICK:
                str = context.getString(R.string.penalty_kick);
                break;
            case OWN_GOAL:
                str = context.getString(R.string.own_goal);
                break;
            case DOUBLE_YELLOW_TO_RED:
                str = context.getString(R.string.double_yellow_to_red);
                break;
            case CHANGE:
                str = context.getString(R.string.change);
                break;
        }
        return str;
    }
}
