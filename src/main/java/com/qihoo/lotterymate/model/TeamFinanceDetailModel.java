/*
 * Models a team finance detail reply. xValue becomes a FinanceDetail holding the entry's amounts,
 * counts, type codes and memo, plus a list of FinanceDetailItem rows with one per member; xMessage
 * is kept as xmessage. FinanceDetail.toFinanceDetailModel turns the entry into a
 * FinanceDetailModel by parsing the String amounts to doubles. It recomputes the total for
 * team-fee entries and derives the outstanding amount from the per-person average.
 * FinanceDetailItem rows are Serializable and Cloneable, and their equals matches by qid or vpId,
 * which List methods such as contains and remove use.
 */
package com.qihoo.lotterymate.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.FinanceConstant;
import com.qihoo.lotterymate.utils.NumberFormatUtil;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

import java.io.Serializable;
import java.util.List;

/**
 * 球队财务详情数据
 */

public class TeamFinanceDetailModel extends BaseSimpleModel {


    /**
     * Bound to the xValue key; null when the reply has none, so check it before calling
     * toFinanceDetailModel.
     */
    @JSONField(name = "xValue")
    private FinanceDetail mFinanceDetail;

    public FinanceDetail getFinanceDetail() {
        return mFinanceDetail;
    }


    @JSONField(name = "xMessage")
    private String xmessage;


    public String getXmessage() {
        return xmessage;
    }

    public void setXmessage(String xmessage) {
        this.xmessage = xmessage;
    }

    public void setmFinanceDetail(FinanceDetail mFinanceDetail) {
        this.mFinanceDetail = mFinanceDetail;
    }

    public static class FinanceDetail {

        @JSONField(name = "pubLogo")
        private String mPubLogo;

        @JSONField(name = "pubBalance")
        private String mPubBalance;

        // 收款/付款人数
        @JSONField(name = "payNum")
        private int mPayNum;

        // 应收/应付款人数
        @JSONField(name = "unpayNum")
        private int mUnpayNum;

        // 公众号总金额
        @JSONField(name = "pubAmount")
        private String mPubAmount;

        // 人均
        @JSONField(name = "avgAmount")
        private String mAvgAmount;

        // 总金额
        @JSONField(name = "totalAmount")
        private String mTotalAmount;

        // 待收/付款
        @JSONField(name = "unpayAmount")
        private String mUnpayAmount;

        /**
         * accountType is a String that toFinanceDetailModel copies unchanged.
         */
        @JSONField(name = "accountType")
        private String mAccountType;

        // 收款/付款
        @JSONField(name = "type")
        private int mType;

        // 时间
        @JSONField(name = "genTime")
        private String mGenTime;

        // 财务收入或支出类别
        @JSONField(name = "inType")
        private int mInType;

        // 标题
        @JSONField(name = "memo")
        private String mMemo;

        /**
         * ftId and teamId identify the entry, and toFinanceDetailModel copies both as they are.
         */
        @JSONField(name = "ftId")
        private String mFtId;

        @JSONField(name = "teamId")
        private String mTeamId;

        // 成员明细
        @JSONField(name = "detail")
        private List<FinanceDetailItem> mFinaceDetailList;

        // 收款付款展示
        private String mPayStr;

        // 待收待付展示
        private String mUnpayStr;

        // 收款付款展示2
        private String mPayOuterStr;

        // 待收待付展示2
        private String mUnpayOuterStr;

        /**
         * pubName and role are read from JSON but not copied by toFinanceDetailModel. The same
         * holds for pubLogo, pubBalance, pubAmount, unpayAmount, the detail list and the four
         * display strings.
         */
        @JSONField(name = "pubName")
        private String mPubName;

        @JSONField(name = "role")
        private int mRole;


        public int getRole() {
            return mRole;
        }

        public void setRole(int role) {
            this.mRole = role;
        }

        public String getPubName() {
            return mPubName;
        }

        public void setPubName(String pubName) {
            this.mPubName = pubName;
        }

        public String getmFtId() {
            return mFtId;
        }

        public void setmFtId(String mFtId) {
            this.mFtId = mFtId;
        }

        public String getmTeamId() {
            return mTeamId;
        }

        public void setmTeamId(String mTeamId) {
            this.mTeamId = mTeamId;
        }

        public int getmType() {
            return mType;
        }

        public void setmType(int mType) {
            this.mType = mType;
        }

        public int getmInType() {
            return mInType;
        }

        public void setmInType(int mInType) {
            this.mInType = mInType;
        }

        public String getPubLogo() {
            return mPubLogo;
        }

        public void setPubLogo(String pubLogo) {
            this.mPubLogo = pubLogo;
        }

        public String getPubBalance() {
            return mPubBalance;
        }

        public void setPubBalance(String pubBalance) {
            this.mPubBalance = pubBalance;
        }

        public String getPubAmount() {
            return mPubAmount;
        }

        public void setPubAmount(String pubAmount) {
            this.mPubAmount = pubAmount;
        }

        public String getAvgAmount() {
            return mAvgAmount;
        }

        public void setAvgAmount(String avgAmount) {
            this.mAvgAmount = avgAmount;
        }

        public String getTotalAmount() {
            return mTotalAmount;
        }

        public void setTotalAmount(String totalAmount) {
            this.mTotalAmount = totalAmount;
        }

        public String getmGenTime() {
            return mGenTime;
        }

        public void setmGenTime(String mGenTime) {
            this.mGenTime = mGenTime;
        }

        public String getmMemo() {
            return mMemo;
        }

        public void setmMemo(String mMemo) {
            this.mMemo = mMemo;
        }

        /**
         * The unpayAmount from JSON is kept here, but toFinanceDetailModel does not read it; it
         * recomputes the outstanding amount as average times unpaid count.
         */
        public String getmUnpayAmount() {
            return mUnpayAmount;
        }

        public void setmUnpayAmount(String mUnpayAmount) {
            this.mUnpayAmount = mUnpayAmount;
        }

        public String getmAccountType() {
            return mAccountType;
        }

        public void setmAccountType(String mAccountType) {
            this.mAccountType = mAccountType;
        }

        public int getPayNum() {
            return mPayNum;
        }

        public void setPayNum(int payNum) {
            this.mPayNum = payNum;
        }

        public int getUnpayNum() {
            return mUnpayNum;
        }

        public void setUnpayNum(int unpayNum) {
            this.mUnpayNum = unpayNum;
        }

        public List<FinanceDetailItem> getmFinaceDetailList() {
            return mFinaceDetailList;
        }

        public void setmFinaceDetailList(List<FinanceDetailItem> mfinaceDetailList) {
            this.mFinaceDetailList = mfinaceDetailList;
        }

        /**
         * The four display strings have no JSONField name, and the conversion does not read them.
         * They hold text a caller sets through these setters and are null until then.
         */
        public void setPayStr(String payStr) {
            this.mPayStr = payStr;
        }
        public String getPayStr() {
            return this.mPayStr;
        }
        public void setUnpayStr(String unpayStr) {
            this.mUnpayStr = unpayStr;
        }
        public String getUnpayStr() {
            return mUnpayStr;
        }
        
        public String getPayOuterStr() {
            return mPayOuterStr;
        }

        public void setPayOuterStr(String payOuterStr) {
            this.mPayOuterStr = payOuterStr;
        }
        
        public String getUnpayOuterStr() {
            return mUnpayOuterStr;
        }

        public void setUnpayOuterStr(String unpayOuterStr) {
            this.mUnpayOuterStr = unpayOuterStr;
        }

        

        /**
         * Builds a FinanceDetailModel from this entry. Both amounts start at 0 and are parsed only
         * when non-null. avgAmount is parsed before totalAmount, so a bad avgAmount leaves both at
         * 0, while a bad totalAmount alone keeps the parsed average. A parse failure is only
         * logged, and the model is filled regardless.
         */
        public FinanceDetailModel toFinanceDetailModel() {
            FinanceDetailModel model = new FinanceDetailModel();
            
            model.setFtId(mFtId);
            model.setmTeamId(mTeamId);
            model.setmFinanceDate(mGenTime);
            double avgMoney = 0;
            double totalMoney = 0;
            try {
                if(mAvgAmount != null) {
                    avgMoney = Double.parseDouble(mAvgAmount);
                }
                
                if(mTotalAmount != null) {
                    totalMoney = Double.parseDouble(mTotalAmount);
                }
                
            }catch(Exception e) {
                Log.e("状态错误，可能产生错误数据");
            }
            // 球员缴费类按人均乘以已缴人数计算总额
            if(FinanceConstant.isTeamFeeItem(mType, mInType)) {
                // Example: avgAmount "30" with payNum 4 gives 120.0 here, replacing whatever
                // totalAmount parsed to; entries that fail the check keep the parsed total.
                totalMoney = avgMoney * mPayNum;
            }
            // The double becomes display text through NumberFormatUtil.formatMoney1 before it is
            // stored.
            model.setmFinanceSumString(NumberFormatUtil.formatMoney1(totalMoney));
            model.setmFinanceTittle(mMemo);
            model.setmInType(mInType);
            model.setmTeamId(mTeamId);
            model.setmType(mType);
            // Computed the same way for every entry type. avgAmount "30" with unpayNum 2 gives
            // 60.0, and a missing or unparsable average gives 0.
            double unpayAmt = avgMoney * mUnpayNum;
            model.setmUnpayAmount(NumberFormatUtil.formatMoney1(unpayAmt));
            model.setmAccountType(mAccountType);
            return model;
        }
        
       
    }

    /**
     * One member's row within a finance entry: the member's ids, nickname, status, running balance
     * and amount for this entry, plus a settable item type.
     */
    public static class FinanceDetailItem implements BaseRecyclerItem, Serializable, Cloneable {

        @JSONField(name = "fpId")
        private String mFpId;

        @JSONField(name = "qid")
        private String mQid;

        @JSONField(name = "vpId")
        private String mVpId;

        @JSONField(name = "nickInTeam")
        private String mNickInTeam;

        /**
         * 对应球员是否有收款
         */
        @JSONField(name = "status")
        private int mStatus;

        /**
         * 球员的累积结余
         */
        @JSONField(name = "balance")
        private String mBalance;

        /**
         * 本场收支
         */
        @JSONField(name = "curAmount")
        private String mCurAmount;

        @JSONField(name = "imageUrl")
        private String mImageUrl;

        public String getmFpId() {
            return mFpId;
        }

        public void setFpId(String mFpId) {
            this.mFpId = mFpId;
        }

        public String getQid() {
            return mQid;
        }

        public void setQid(String mQid) {
            this.mQid = mQid;
        }

        public String getVpId() {
            return mVpId;
        }

        public void setVpId(String mVpId) {
            this.mVpId = mVpId;
        }

        public String getNickInTeam() {
            return mNickInTeam;
        }

        public void setNickInTeam(String mNickInTeam) {
            this.mNickInTeam = mNickInTeam;
        }

        public int getStatus() {
            return mStatus;
        }

        public void setStatus(int mStatus) {
            this.mStatus = mStatus;
        }

        /**
         * Compares mStatus with the given code, so the caller decides which value counts as
         * checked; isChecked(1) is true only when status is 1.
         */
        public boolean isChecked(int status) {
            return mStatus == status;
        }

        public String getBalance() {
            return mBalance;
        }

        public void setBalance(String balance) {
            this.mBalance = balance;
        }

        public String getCurAmount() {
            return mCurAmount;
        }

        public void setCurAmount(String curAmount) {
            this.mCurAmount = curAmount;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public void setImageUrl(String mImageUrl) {
            this.mImageUrl = mImageUrl;
        }

        /**
         * Has no initializer, so it starts at 0 unless setDataType changes it.
         */
        int dataType;

        @Override
        public int getDataType() {
            return dataType;
        }

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }


        /**
         * Two items are equal when the argument's qid is non-empty and equals this qid, or else
         * when the argument's vpId is non-empty and equals this vpId. For example, two items with
         * qid null and vpId "v1" match, while two with qid "" and different vpIds do not. List
         * methods such as contains, indexOf and remove use this match, so a row can be found by
         * either id.
         */
        @Override
        public boolean equals(Object obj) {
            FinanceDetailItem item = (FinanceDetailItem) obj;
            return (!TextUtils.isEmpty(item.mQid) && item.mQid.equals(mQid))
                    || (!TextUtils.isEmpty(item.mVpId) && item.mVpId.equals(mVpId));
        }

        /**
         * Shallow copy via Object.clone, which cannot throw here because the class implements
         * Cloneable. The String fields are shared, but setters on the copy only replace its own
         * references.
         */
        @Override
        public FinanceDetailItem clone() throws CloneNotSupportedException {
            return  (FinanceDetailItem) super.clone();
        }
    }
}
