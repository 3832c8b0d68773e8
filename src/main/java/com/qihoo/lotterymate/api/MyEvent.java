/*
 * Groups the app's event payloads as static nested classes, each type standing for one kind of
 * notice passed between components. Among them are login and logout signals, counts tied to a qid,
 * match list positions and state changes, red-indicator toggles, live-item updates, a login code
 * with its result, post deletion and toast requests. The classes have no behaviour: fields are
 * public and mutable, and constructors only assign their arguments. Lists and sets passed in are
 * stored by reference, so sender and receiver share the same collection.
 */
package com.qihoo.lotterymate.api;

import android.os.Bundle;

import com.qihoo.lotterymate.match.model.MatchInfo;
import com.qihoo.lotterymate.model.LiveItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MyEvent
{
    /**
     * Empty classes such as this one, LogoutEvent and QuitAppEvent carry meaning only through
     * their type.
     */
    public static class LoginEvent
    {}

    public static class LogoutEvent
    {}

    public static class MatchListLocatedEvent
    {
        /**
         * tab stays 2 unless the sender overwrites it, and date and matchID stay null until
         * assigned.
         */
        public int tab = 2;
        public String date;
        public String matchID;
    }

    /**
     * Pairs a count with the qid it belongs to; AttentionCountEvent and FavoriteCountEvent below
     * have the same shape.
     */
    public static class PostListCountEvent
    {
        public String qid;
        public int count;

        public PostListCountEvent(String qid, int count)
        {
            this.qid = qid;
            this.count = count;
        }
    }

    public static class AttentionCountEvent
    {
        public String qid;
        public int count;

        public AttentionCountEvent(String qid, int count)
        {
            this.qid = qid;
            this.count = count;
        }
    }

    public static class FavoriteCountEvent
    {
        public String qid;
        public int count;

        public FavoriteCountEvent(String qid, int count)
        {
            this.qid = qid;
            this.count = count;
        }
    }

    public static class SupportCountEvent
    {
        public int count;

        public SupportCountEvent(int count)
        {
            this.count = count;
        }
    }

    public static class ReplyMeCountEvent
    {
        public int count;

        public ReplyMeCountEvent(int count)
        {
            this.count = count;
        }
    }

    public static class QuitAppEvent
    {}

    public static class CloseProgressDialogEvent
    {}

    public static class NewsLiveUpdateEvent
    {
        public ArrayList<MatchInfo> matchInfoList;

        public NewsLiveUpdateEvent(ArrayList<MatchInfo> matchInfoList)
        {
            // The list reference is kept as given, so later changes to it by the sender are
            // visible to the receiver.
            this.matchInfoList = matchInfoList;
        }
    }

    public static class MatchCollectionEvent
    {
        public int matchId;
        /**
         * Tells, for one matchId, whether the match is now collected (true) or not (false).
         */
        public boolean collection;

        public MatchCollectionEvent(int matchId, boolean collection)
        {
            this.matchId = matchId;
            this.collection = collection;
        }
    }

    public static class RedIndicatorEvent
    {
        public int type;
        public boolean isShow;

        /**
         * The one-argument form leaves isShow false, the same as calling the two-argument form
         * with false.
         */
        public RedIndicatorEvent(int type)
        {
            this.type = type;
            this.isShow = false;
        }

        public RedIndicatorEvent(int type, boolean isShow)
        {
            this.type = type;
            this.isShow = isShow;
        }
    }

    public static class SocialPushEvent
    {
        public int type;

        public SocialPushEvent(int type)
        {
            this.type = type;
        }
    }

    public static class ClearRedIndicatorEvent
    {
        public int type;

        public ClearRedIndicatorEvent(int type)
        {
            this.type = type;
        }
    }

    public static class FragmentSwitchEvent
    {
        public String tag;
        /**
         * The constructor sets only tag; bundle stays null unless the sender assigns it
         * afterwards.
         */
        public Bundle bundle;

        public FragmentSwitchEvent(String tag)
        {
            this.tag = tag;
        }
    }

    public static class MatchOverStateEvent
    {
        public int matchId;
        /**
         * The half-time value travels as a string alongside the numeric match state, which uses
         * the MatchState codes.
         */
        public String halfMatchTime;
        public int matchState;

        public MatchOverStateEvent(int matchId, String halfMatchTime, int matchState)
        {
            this.matchId = matchId;
            this.halfMatchTime = halfMatchTime;
            this.matchState = matchState;
        }
    }

    public static class HasRefreshNotifyComeEvent
    {
    }

    public static class HasRefresMatchTimeEvent
    {
    }

    public static class AttentionListAdjustEvent
    {
        public HashSet<Integer> attentionSet;

        public AttentionListAdjustEvent(HashSet<Integer> attentionSet)
        {
            // The set is stored by reference, not copied.
            this.attentionSet = attentionSet;
        }
    }

    /**
     * 直播item的直播标识事件
     */
    public static class LiveMarkEvent
    {
        public int matchId;

        public boolean showLiveMark;

        public LiveMarkEvent(int matchId, boolean showLiveMark)
        {
            this.matchId = matchId;
            this.showLiveMark = showLiveMark;
        }
    }

    /**
     * 更新直播tab标签标识事件
     */
    public static class LiveMarkListEvent
    {
        public List<Integer> list;

        public LiveMarkListEvent(List<Integer> list)
        {
            // The id list is stored as passed, with no copy or null check.
            this.list = list;
        }
    }

    /**
     * 直播item的时间比分更新事件
     */
    public static class LiveItemEvent
    {
        public List<LiveItem> list;

        public LiveItemEvent(List<LiveItem> list)
        {
            this.list = list;
        }
    }

    /**
     * 微信登录事件
     */
    public static class WXLoginEvent
    {
        /**
         * The code and result are stored exactly as received.
         */
        public String code;
        public int result;

        public WXLoginEvent(String code, int result) {
            this.code = code;
            this.result = result;
        }
    }

    public static class DeletePostEvent
    {
        public String pid;

        public DeletePostEvent(String pid)
        {
            // Identifies the deleted post by its pid string.
            this.pid = pid;
        }
    }

    public static class ShowToastEvent
    {
        public String msg;

        public ShowToastEvent(String msg)
        {
            // The message text is passed through unchanged.
            this.msg = msg;
        }
    }
}
