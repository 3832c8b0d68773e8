/*
 * Rate-limits sale tips in memory and keeps the limit-tip time and a show-once flag in
 * DatabaseSharedPerefrence. doAgain uses the last match id and time, held in static fields shared
 * by every caller. The other methods only read or write the stored values.
 */
package com.qihoo.lotterymate.utils;

import com.qihoo.lotterymate.sharedPref.DatabaseSharedPerefrence;

/**
 * 售卖提示工具类
 */
public final class SaleTipsHelper {
    public static final long INTERVAL_OPERATION = 1000;//操作方法的时间间隔，防止操作过多
    /**
     * The int product is 604800000 ms, which fits in an int, so it does not overflow before it
     * widens to long.
     */
    public static final long INTERVAL_TIPS_FOR_LIMIT = 7 * 24 * 3600 * 1000;//限制的tips显示间隔，7天后才弹出

    private static long sLastTime = 0;//上次提示的时间
    private static int sLastMatchId = 0;//上次提示的比赛号

    private SaleTipsHelper() {
    }

    /**
     * 是否再提示一次
     *
     * @param matchId 比赛id
     */
    public static boolean doAgain(int matchId) {
        boolean doAgain = true;
        // A different match id always returns true and restarts the window. The same id within
        // 1000 ms returns false: calls at t=0 and t=500 for match 7 give true, then false.
        if (sLastMatchId != matchId) {
            sLastMatchId = matchId;
            sLastTime = System.currentTimeMillis();
        } else {
            long nowTime = System.currentTimeMillis();
            if (nowTime - sLastTime > INTERVAL_OPERATION) {
                sLastTime = System.currentTimeMillis();
            } else {
                doAgain = false;
            }
        }
        return doAgain;
    }

    /**
     * 保存限制提示的上次提示时间
     */
    public static void updateLastLimitTipsTime() {
       DatabaseSharedPerefrence.saveSaleTipsLastLimitTime();
    }

    /**
     * 是否可以再次显示限制提示
     */
    public static boolean canTipsForLimit() {
        long lastTime = DatabaseSharedPerefrence.getSaleTipsLastLimitTime();
        long time = System.currentTimeMillis();
        // The test is strictly greater, so exactly seven days after the saved time still returns
        // false.
        return time - lastTime > INTERVAL_TIPS_FOR_LIMIT;
    }

    /**
     * 是否提示一次
     */
    public static boolean isTipsOnce() {
        return DatabaseSharedPerefrence.isSaleTipsOnce();
    }

    /**
     * 设置tips提示一次
     */
    public static void setTipsOnce() {
        DatabaseSharedPerefrence.saveSaleTipsOnce();
    }
}
