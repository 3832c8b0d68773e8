/*
 * Maps integer team roles to permission checks and display names: 1 is leader, 3 is manager, 0 is
 * a plain member, and any other value is shown as a visitor. Every permission check grants access
 * to leaders and managers only. It also picks the pronoun to show for a user by comparing a qid
 * with the logged-in session.
 */
package com.qihoo.lotterymate.utils;

import android.text.TextUtils;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.user.UserSessionManager;

public class RolePermissionManager {
    public static boolean isTeamLeader(int role) {
        return role == 1;
    }

    public static boolean isTeamManager(int role) {
        return role == 3;
    }

    /**
     * Leaders and managers count as members too, so 0, 1 and 3 return true and 2 returns false.
     */
    public static boolean isMember(int role) {
        return role == 0 ||
                role == 1 ||
                role == 3;
    }

    public static boolean hasManagerPermission(int role) {
        return role == 1 || role == 3;
    }

    public static boolean hasMemberMamagerPermission(int role) {
        return isTeamLeader(role) || isTeamManager(role);
    }

    public static boolean hasChangeTeamInfoPersimission(int role) {
        return isTeamLeader(role) || isTeamManager(role);
    }

    public static boolean hasCreateAndModifyMatchPersimission(int role) {
        return isTeamLeader(role) || isTeamManager(role);
    }

    public static boolean hasStatisticMatchPersimission(int role) {
        return isTeamLeader(role) || isTeamManager(role);
    }

    public static boolean hasStatisticsMatchPersiission(int role) {
        return isTeamLeader(role) || isTeamManager(role);
    }

    public static String getRoleName(int role) {
        String roleName;
        // Leader and manager are tested before isMember, which also accepts 1 and 3; reversing the
        // order would label them plain members.
        if (isTeamLeader(role)) {
            roleName = CommonUtils.getResources().getString(R.string.team_leader);
        } else if (isTeamManager(role)) {
            roleName = CommonUtils.getResources().getString(R.string.team_manager);
        } else if (isMember(role)) {
            roleName = CommonUtils.getResources().getString(R.string.team_member);
        } else {
            roleName = CommonUtils.getResources().getString(R.string.team_visitor);
        }

        return roleName;
    }

    public static String getGenderText(String qid, String sex) {
        String gender;
        // Being the user wins over sex. Otherwise "男" and "女" give the gendered third-person
        // pronouns, and anything else, including null or empty, gives "TA".
        if (isSelf(qid)) {
            gender = "我";
        } else {
            gender = "TA";
            if(!TextUtils.isEmpty(sex)) {
                if(sex.equals("男")) {
                    gender = "他";
                } else if(sex.equals("女")) {
                    gender = "她";
                }
            }else {
                gender = "TA";
            }
        }
        return gender;
    }

    public static boolean isSelf(String qid) {
        // && binds tighter than ?:, so the session QID is compared only when a user is logged in
        // and qid is non-empty; in every other case the result is false.
        return UserSessionManager.isUserLoggedIn() && !TextUtils.isEmpty(qid) ? UserSessionManager.getInstance().getQID().equals(qid) : false;
    }
}
