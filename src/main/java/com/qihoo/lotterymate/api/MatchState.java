/*
 * Defines the integer match-state codes and static checks over them: negative codes for abnormal
 * states, 0 for not started, 1 to 4 for play in progress and 99 for over. getStateText turns a
 * code into a label from the app's string resources. The predicates each answer one question by
 * listing the codes that count. The transition checks compare an old and a new code.
 * matchStateConvert turns a result code into a win, draw or loss label. There is no state; every
 * member is a pure static function, so calls can come in any order.
 */
package com.qihoo.lotterymate.api;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.lotterymate.R;

public final class MatchState
{
    /**
     * 无效
     */
    public static final int UNDETERMINATED          = -11;
    /**
     * 异常中断
     */
    public static final int BREAK_OFF               = -13;
    /**
     * 延期
     */
    public static final int DELAY                   = -14;

    /**
     * 中断
     */
    public static final int ABORTED                 = -12;
    /**
     * 取消
     */
    public static final int CANCEL                  = -10;

    /**
     * The non-negative codes run from not started (0) through the in-play codes 1 to 4 up to OVER
     * at 99; the abnormal codes above use -10 to -14.
     */
    public static final int NOT_STARTED             = 0;
    public static final int FIRST_HALF              = 1;
    public static final int HALF_TIME               = 2;
    public static final int SECOND_HALF             = 3;
    public static final int PLUS                    = 4;
    public static final int OVER                    = 99;

    /**
     * Each named code is looked up in the context's string resources, so context must be non-null
     * for those codes; any other int, such as 5, skips the lookup and gives an empty string, so a
     * caller can display the result without a null check.
     */
    public static String getStateText(Context context, int state)
    {
        String text;
        switch (state)
        {
            case BREAK_OFF:
                text = context.getResources().getString(R.string.break_off);
                break;
            case DELAY:
                text = context.getResources().getString(R.string.deley);
                break;
            case FIRST_HALF:
                text = context.getResources().getString(R.string.first_half);
                break;
            case HALF_TIME:
                text = context.getResources().getString(R.string.half_time);
                break;
            case NOT_STARTED:
                text = context.getResources().getString(R.string.not_start);
                break;
            case OVER:
                text = context.getResources().getString(R.string.over);
                break;
            case SECOND_HALF:
                text = context.getResources().getString(R.string.second_half);
                break;
            case PLUS:
                text = context.getResources().getString(R.string.add_time);
                break;
            case UNDETERMINATED:
                text = context.getResources().getString(R.string.undetermined);
                break;
            case CANCEL:
                text = context.getResources().getString(R.string.canceled);
                break;
            case ABORTED:
                text = context.getResources().getString(R.string.aborted);
                break;
            default:
                text = "";
                break;
        }
        return text;
    }

    /**
     * Only ABORTED, OVER and CANCEL give false; every other code, including BREAK_OFF, DELAY and
     * unknown values, counts as not over, whereas isFinish also treats BREAK_OFF as finished.
     */
    public static boolean notOver(int state)
    {
        boolean recordExist;
        switch (state)
        {
            case ABORTED:
            case OVER:
            case CANCEL:
                recordExist = false;
                break;
            default:
                recordExist = true;
                break;
        }

        return recordExist;
    }

    /**
     * The four in-play codes plus BREAK_OFF give true; NOT_STARTED, DELAY, OVER and the other
     * abnormal codes give false, so a match that reached OVER is not reported as started here.
     */
    public static boolean isStarted(int state)
    {
        boolean started;
        switch (state)
        {
            case FIRST_HALF:
            case SECOND_HALF:
            case PLUS:
            case HALF_TIME:
            case BREAK_OFF:
                started = true;
                break;
            default:
                started = false;
                break;
        }
        return started;
    }

    /**
     * 进行中比赛状态,上下半场,加时,半场
     * @param state
     * @return
     */
    public static boolean isFighting(int state)
    {
        boolean fighting;
        // The same set as isStarted without BREAK_OFF.
        switch (state)
        {
            case FIRST_HALF:
            case SECOND_HALF:
            case PLUS:
            case HALF_TIME:
                fighting = true;
                break;
            default:
                fighting = false;
                break;
        }
        return fighting;
    }

    /**
     * 结束比赛状态,结束,中断,取消,异常中断
     * @param state
     * @return
     */
    public static boolean isFinish(int state)
    {
        boolean finish;
        // BREAK_OFF counts both as finished here and as started in isStarted, while DELAY and
        // UNDETERMINATED count as neither.
        switch (state)
        {
            case OVER:
            case ABORTED:
            case CANCEL:
            case BREAK_OFF:
                finish = true;
                break;
            default:
                finish = false;
                break;
        }
        return finish;
    }

    /**
     * 比赛统计信息是否优先有
     *
     * @param matchState
     * @return true:优先用统计信息显示角球,点球数据
     * false:优先用赛事直播信息显示角球,点球数据
     */
    public static boolean isTechStatsPrior(int matchState)
    {
        // Starts false, so NOT_STARTED, DELAY, the other negative codes and unknown values fall
        // through the default and prefer the live-feed data.
        boolean result = false;

        switch (matchState)
        {
            case OVER:
            case BREAK_OFF:
            case FIRST_HALF:
            case PLUS:
            case HALF_TIME:
            case SECOND_HALF:
                result = true;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * 比赛直播数据是否可用
     *
     * @param matchState
     * @return
     */
    public static boolean hasLiveData(int matchState)
    {
        // Accepts exactly the same codes as isTechStatsPrior, so any state that has live data also
        // prefers the technical statistics.
        boolean result = false;

        switch (matchState)
        {
            case OVER:
            case BREAK_OFF:
            case FIRST_HALF:
            case PLUS:
            case HALF_TIME:
            case SECOND_HALF:
                result = true;
                break;
            default:
                break;
        }

        return result;
    }

    public static String matchStateConvert(String resultCode)
    {
        String result = "";

        // Null or empty input returns an empty string before any comparison runs.
        if(TextUtils.isEmpty(resultCode))
        {
            result = "";
            return result;
        }

        // Only "0", "1" and "3" are mapped, to 负 (loss), 平 (draw) and 胜 (win); any other text, for
        // example "2", comes back unchanged.
        if(resultCode.equals("0"))
        {
            result="负";
        }
        else if( resultCode.equals("1")  )
        {
            result="平";
        }
        else if( resultCode.equals("3")  )
        {
            result="胜";
        }
        else{
            result=resultCode;
        }
        return  result;
    }

    public static String matchStateConvert(int resultCode)
    {
        // Concatenating with an empty string turns the int into decimal text, so 3 gives 胜 and -1
        // gives "-1"; the empty-input branch can never be reached from here.
        return  matchStateConvert(resultCode + "");
    }

    public static boolean isMatchChangeToStart(int oldState, int newState)
    {
        boolean ret = false;

        // Only a move out of NOT_STARTED counts: (0, 1) gives true, while (0, 4) into extra time
        // or (-14, 1) out of DELAY gives false.
        if(oldState == NOT_STARTED)
        {
            if(newState == FIRST_HALF || newState == SECOND_HALF || newState == HALF_TIME)
            {
                ret = true;
            }
        }

        return ret;
    }

    public static boolean isMatchChangeToOver(int oldState, int newState)
    {
        boolean ret = false;

        // Only the first half, half time or second half moving to OVER counts: (3, 99) gives true,
        // but (4, 99) from extra time gives false.
        if(oldState == FIRST_HALF || oldState == SECOND_HALF || oldState == HALF_TIME)
        {
            if(newState == OVER)
            {
                ret = true;
            }
        }

        return ret;
    }

    public static boolean isMatchAvaliable(int matchState)
    {
        boolean result = true;

        // OVER and the five negative codes give false; NOT_STARTED, the in-play codes and any
        // unknown value give true.
        switch (matchState)
        {
            case UNDETERMINATED:
            case CANCEL:
            case OVER:
            case BREAK_OFF:
            case ABORTED:
            case DELAY:
                result = false;
                break;
            default:
                result = true;
                break;
        }

        return result;
    }

    public static boolean isMatchNormallyFinished(int matchState)
    {
        // ABORTED, CANCEL and BREAK_OFF give false here, even though isFinish treats them as
        // finished.
        return matchState == OVER;
    }
}
