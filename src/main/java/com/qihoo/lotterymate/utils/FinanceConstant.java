/*
 * Holds request keys and numeric codes for team finance records (account kinds, payment and
 * posting states, income kinds), plus helpers that map some of those codes to display text from
 * Android resources. PUBLIC_ACCOUNT_NAME and TYPE_TITLE are read from resources when the class is
 * first loaded, so CommonUtils must already be able to reach app resources before any member is
 * used.
 */
package com.qihoo.lotterymate.utils;

import android.text.TextUtils;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.TeamFinanceDetailModel;

public class FinanceConstant {

    public static final String MONEY = "money";
    public static final String FT_ID = "ftId";
    public static final String SEL_COUNT = "selCount";
    public static final String STATUS = "status";
    public static final String PUBLIC_ACCOUNT_QID = "pubId";
    public static final String TYPE = "type";

    public static final String OUTER_ACCOUNT_ID = "vpId_";
    public static final String PUBLIC_ACCOUNT_NAME = CommonUtils.getResString(R.string.account_public);

    public static final int FINANCE_ITEM_CREATE = 1;
    public static final int FINANCE_ITEM_EDIT = 2;

    public static final int FINANCE_ACCOUNT_MEMBER = 1;
    public static final int FINANCE_ACCOUNT_PUBLIC = 2;
    public static final int FINANCE_ACCOUNT_COMBIN = 3;

    public static final int FINANCE_PLAYER_STATUS_PAID = 1;
    public static final int FINANCE_PLAYER_STATUS_UNPAID = 2;

    public static final int FINANCE_STATUS_UNKNOWN = 0;
    public static final int FINANCE_STATUS_POSTED = 1;
    public static final int FINANCE_STATUS_UNPOST = 2;

    public static final int FINANCE_TYPE_INCOME = 1;
    public static final int FINANCE_TYPE_OUTCOME = 2;

    public static final int FINANCE_TYPE_INCOME_FEE = 1;
    public static final int FINANCE_TYPE_INCOME_OTHER = 2;

    public static final String[] TYPE_TITLE = CommonUtils.getResources().getStringArray(R.array.finance_income_type);

    //入账分类
    public static String getInTypeTitle(int type) {
        // FINANCE_TYPE_INCOME_FEE (1) maps to TYPE_TITLE[0]; every other value, including 0 or
        // FINANCE_TYPE_INCOME_OTHER (2), falls through to TYPE_TITLE[1], so the resource array
        // needs at least two entries.
        switch (type) {
            case FINANCE_TYPE_INCOME_FEE:
                return TYPE_TITLE[0];
            default:
                return TYPE_TITLE[1];
        }
    }

    public static boolean isPubAccount(String qid) {
        // A null or empty qid gives false; otherwise the qid must equal the PUBLIC_ACCOUNT_QID key
        // itself, not an account name.
        if (TextUtils.isEmpty(qid))
            return false;
        else
            return PUBLIC_ACCOUNT_QID.equals(qid);
    }

    //账户分类
    public static String getAccountTypeById(int id) {
        switch (id) {
            case FINANCE_ACCOUNT_MEMBER: {
                return CommonUtils.getResString(R.string.account_member);
            }
            case FINANCE_ACCOUNT_PUBLIC: {
                return CommonUtils.getResString(R.string.account_public);
            }
            case FINANCE_ACCOUNT_COMBIN: {
                return CommonUtils.getResString(R.string.account_combine);
            }
            // Unknown ids get the public account label, the same text as FINANCE_ACCOUNT_PUBLIC.
            default:
                return CommonUtils.getResString(R.string.account_public);
        }
    }

    public static boolean inOldUnselList(int paidFlag, int unPaidFlag) {
        // True when either flag holds FINANCE_STATUS_UNKNOWN (0) or both flags match; e.g. (1, 2)
        // gives false, while (1, 1) and (0, 2) give true.
        return paidFlag == FINANCE_STATUS_UNKNOWN || unPaidFlag == FINANCE_STATUS_UNKNOWN
                || paidFlag == unPaidFlag;
    }

    public static boolean isOuterMember(TeamFinanceDetailModel.FinanceDetailItem item) {
        // A member counts as outer only when both qid and vpId are null; the item itself must not
        // be null.
        return item.getQid() == null && item.getVpId() == null;
    }

    public static boolean isTeamFeeItem(int type, int in_type) {
        // Both codes must be 1: an income record whose income kind is a team fee.
        return type == FINANCE_TYPE_INCOME && in_type == FINANCE_TYPE_INCOME_FEE;
    }
}
