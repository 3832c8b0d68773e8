/*
 * Groups small event value classes for team screens. Classes with no fields signal only by their
 * type, and the rest carry public fields filled once by their sole constructor.
 */
package com.qihoo.lotterymate.model;

public class TeamManageEvents {

    /**
     * 首页信息更新事件
     */
    public static class ChangeTeamInfoEvent {
    }

    /**
     * 用户信息更新事件
     */
    public static class ChangeUserInfoEvent {
    }

    /**
     * 足球队认证状态更改事件
     */
    public static class FootballTeamStatusChangeEvent {
    }

    /**
     * 用户权限变更事件
     */
    public static class MemberPermissionChangeEvent {
    }

    /**
     * 动态编辑页面，动态变更事件
     */
    public static class DynamicMsgChangeEvent {
        public int mMsgNum = 0;

        public DynamicMsgChangeEvent(int msgNum) {
            mMsgNum = msgNum;
        }
    }

    /**
     * 比赛信息列表更新事件
     */
    public static class MatchListChangeEvent {
    }

    /**
     * 成员列表更新事件
     */
    public static class MemberListChangeEvent {
    }

    /**
     * 财务条目改变事件
     */
    public static class FinanceItemChangeEvent {
        /**
         * The constructor always overwrites this field with its flag argument, so callers pick 0
         * or 1 explicitly.
         */
        public int mFlag = 1;       // 0:增加数据 1.修改数据

        public FinanceDetailModel mModel;

        public FinanceItemChangeEvent(int flag, FinanceDetailModel model) {
            mFlag = flag;
            mModel = model;
        }
    }

    /**
     * 财务记录删除事件
     */
    public static class FinanceItemDeleteEvent {
        /**
         * Carries only the id string of the finance record to delete, and no other record data
         * travels with it.
         */
        public String ftId;

        public FinanceItemDeleteEvent(String ftId) {
            this.ftId = ftId;
        }
    }

    /**
     * 财务头部总额更新事件
     */
    public static class FinanceUpdateHeaderEvent {
        public String income;
        public String expense;
        public String balance;

        /**
         * Arguments come in the order balance, income, expense, unlike the field order above, so
         * swapped call arguments would mislabel the totals.
         */
        public FinanceUpdateHeaderEvent(String balance, String income, String expense) {
            this.balance = balance;
            this.income = income;
            this.expense = expense;
        }
    }

    /**
     * 财务condition submit
     */
    public static class FinanceConfirmEvent {
    }
}
