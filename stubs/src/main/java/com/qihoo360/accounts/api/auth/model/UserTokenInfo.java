package com.qihoo360.accounts.api.auth.model;

import com.qihoo360.accounts.QihooAccount;

import org.json.JSONObject;

/**
 * Stand-in for the 360 account SDK's sign-in result (com.qihoo360.accounts.api.auth.model): the
 * fields its callers fill from an account RPC answer, turned into a QihooAccount.
 */
public class UserTokenInfo {

    public String q;
    public String t;
    public String u;
    public String qid;
    public String mUsername;
    public String mLoginEmail;
    public String mNickname;
    public boolean mAvatorFlag;
    public String mAvatorUrl;
    public String mSecPhoneZone;
    public String mSecPhoneNumber;
    public String mSecEmail;
    public JSONObject orgInfo;

    public QihooAccount toQihooAccount() {
        return new QihooAccount(u, qid, q, t, mNickname, mAvatorFlag ? mAvatorUrl : "");
    }

    @Override
    public String toString() {
        return "UserTokenInfo[u=" + u + ", qid=" + qid + ", username=" + mUsername + ", nickname=" + mNickname + "]";
    }
}
