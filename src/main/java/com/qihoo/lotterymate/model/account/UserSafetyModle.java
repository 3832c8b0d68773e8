/*
 * Reads account security details from xValue into the nested SafetyValue: the bound mobile number,
 * the wx, wb and qq strings, and the pflag and mflag integers. The outer class adds only this
 * value to the inherited code and message, and getValue returns null when xValue is missing.
 */
package com.qihoo.lotterymate.model.account;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.model.AppCommenModel;

/**
 * 账号安全信息: 绑定的手机号, 微博/微信/QQ昵称, 是否设置了密码(pflag)和绑定了手机(mflag)
 */
public class UserSafetyModle extends AppCommenModel {

    @JSONField(name = "xValue")
    private SafetyValue value;

    public SafetyValue getValue() {
        return value;
    }

    public void setValue(SafetyValue value) {
        this.value = value;
    }

    /**
     * Declared static so fastjson can build it on its own while parsing the outer model.
     */
    public static class SafetyValue {

        /**
         * Every string stays null when its key is missing, which callers need to tell apart from
         * an empty string.
         */
        @JSONField(name = "mobile")
        private String mobile;

        @JSONField(name = "wx")
        private String wx;

        @JSONField(name = "wb")
        private String wb;

        @JSONField(name = "qq")
        private String qq;

        /**
         * pflag and mflag are ints that default to 0 when absent; this class does not turn them
         * into booleans.
         */
        @JSONField(name = "pflag")
        private int pflag;

        @JSONField(name = "mflag")
        private int mflag;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getWx() {
            return wx;
        }

        public void setWx(String wx) {
            this.wx = wx;
        }

        public String getWb() {
            return wb;
        }

        public void setWb(String wb) {
            this.wb = wb;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public int getPflag() {
            return pflag;
        }

        public void setPflag(int pflag) {
            this.pflag = pflag;
        }

        public int getMflag() {
            return mflag;
        }

        public void setMflag(int mflag) {
            this.mflag = mflag;
        }
    }
}
