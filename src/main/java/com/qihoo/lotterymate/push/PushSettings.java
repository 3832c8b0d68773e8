/*
 * Maps the numeric push types to message providers, building each provider fresh from the current
 * notification preferences. getProvider dispatches on the type. Some per-type builders return null
 * when a master switch is off; otherwise they register filtered types according to the finer
 * switches. Because nothing is cached, a preference change takes effect on the next getProvider
 * call.
 */
package com.qihoo.lotterymate.push;

import com.qihoo.lottery.pushsdk.notify.MessageProvider;
import com.qihoo.lotterymate.push.provider.InformationProvider;
import com.qihoo.lotterymate.push.provider.LiveDataChangedMessageProvider;
import com.qihoo.lotterymate.push.provider.LiveMessgeProvider;
import com.qihoo.lotterymate.push.provider.PrivateChatMessageProvider;
import com.qihoo.lotterymate.push.provider.PushActivityMessageProvider;
import com.qihoo.lotterymate.push.provider.SocialGroupMessageProvider;
import com.qihoo.lotterymate.push.provider.TeamMessageProvider;
import com.qihoo.lotterymate.sharedPref.AppSharedPrefrence;

public class PushSettings {
    public static final int PUSH_TYPE_LIVE_DATA_CHANGED = 1;
    public static final int PUSH_TYPE_LIVE = 2;
    public static final int PUSH_TYPE_ACTIVITY = 3;
    public static final int PUSH_TYPE_SOCIAL = 4;
    public static final int PUSH_TYPE_INFORMATION = 5;
    public static final int PUSH_TYPE_TEAM_MSG = 6;
    public static final int PUSH_TYPE_PRIVATE_CHAT = 7;

    /**
     * Lists all seven type constants, in a different order from their numeric values.
     */
    public static final int[] PUSH_TYPES = {
            PUSH_TYPE_ACTIVITY,
            PUSH_TYPE_LIVE,
            PUSH_TYPE_LIVE_DATA_CHANGED,
            PUSH_TYPE_SOCIAL,
            PUSH_TYPE_INFORMATION,
            PUSH_TYPE_TEAM_MSG,
            PUSH_TYPE_PRIVATE_CHAT
    };

    /**
     * Returns null for any type outside the seven constants. It also returns null for the live and
     * information types when their master switch is off, so a null result can mean either case.
     */
    public static MessageProvider getProvider(int type) {
        MessageProvider provider = null;
        switch (type) {
            case PUSH_TYPE_LIVE_DATA_CHANGED:
                provider = new LiveDataChangedMessageProvider();
                break;
            case PUSH_TYPE_LIVE:
                provider = getLiveMessageProvider();
                break;
            case PUSH_TYPE_ACTIVITY:
                provider = new PushActivityMessageProvider();
                break;
            case PUSH_TYPE_SOCIAL:
                provider = getSocialMessageProvider();
                break;
            case PUSH_TYPE_INFORMATION:
                provider = getInformationProvider();
                break;
            case PUSH_TYPE_TEAM_MSG:
                provider = getTeamMsgProvider();
                break;
            case PUSH_TYPE_PRIVATE_CHAT:
                provider = getPrivateChatMsgProvider();
                break;
        }
        return provider;
    }

    /**
     * Example: with match pushes on, the 30-minute and goal switches on, and the start and end
     * switches off, the provider gets filtered types 2 and 6 only.
     */
    public static LiveMessgeProvider getLiveMessageProvider() {
        if (!LiveSharedPrefrence.isPushMatch()) {
            return null;
        }
        LiveMessgeProvider liveMsgProvider = new LiveMessgeProvider();
        if (LiveSharedPrefrence.isPushMatch30BF()) {
            liveMsgProvider.addFilteredType(2);
        }
        if (LiveSharedPrefrence.isPushMatchEnd()) {
            liveMsgProvider.addFilteredType(7);
        }
        if (LiveSharedPrefrence.isPushMatchGoal()) {
            liveMsgProvider.addFilteredType(6);
        }
        if (LiveSharedPrefrence.isPushMatchStart()) {
            liveMsgProvider.addFilteredType(5);
        }
        return liveMsgProvider;
    }

    /**
     * Never returns null: with all three social switches off, the provider is still returned, with
     * no filtered types added here.
     */
    public static SocialGroupMessageProvider getSocialMessageProvider() {
        SocialGroupMessageProvider socialGroupProvider = new SocialGroupMessageProvider();
        if (AppSharedPrefrence.isPushSocialAt()) {
            socialGroupProvider.addFilteredType(3);
        }
        if (AppSharedPrefrence.isPushSocialPraise()) {
            socialGroupProvider.addFilteredType(1);
        }
        if (AppSharedPrefrence.isPushSocialReply()) {
            socialGroupProvider.addFilteredType(2);
        }
        return socialGroupProvider;
    }
    public static InformationProvider getInformationProvider() {
        if (!InformationSharedPrefrence.isPushInformation()) {
            return null;
        }
        return new InformationProvider();
    }

    /**
     * The team switch adds types 1 to 6 all together, or none of them.
     */
    public static TeamMessageProvider getTeamMsgProvider() {
        TeamMessageProvider teamMsgProvider = new TeamMessageProvider();
        if (AppSharedPrefrence.isPushTeamMsg()) {
            teamMsgProvider.addFilteredType(1);
            teamMsgProvider.addFilteredType(2);
            teamMsgProvider.addFilteredType(3);
            teamMsgProvider.addFilteredType(4);
            teamMsgProvider.addFilteredType(5);
            teamMsgProvider.addFilteredType(6);
        }
        return teamMsgProvider;
    }

    /**
     * No preference is consulted, so a new private chat provider is created on every call.
     */
    public static PrivateChatMessageProvider getPrivateChatMsgProvider() {
        return new PrivateChatMessageProvider();
    }
}
