package com.qihoo360.accounts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the 360 account SDK's signed-in account (com.qihoo360.accounts.QihooAccount): the
 * account name, its qid, the Q and T session cookies and the profile fields the sign-in returned.
 */
public class QihooAccount implements Parcelable {

    public final String mAccount;
    public final String mQID;
    public final String mQ;
    public final String mT;
    public final String mNickname;
    public final String mAvatorUrl;

    public QihooAccount(String account, String qid, String q, String t, String nickname, String avatorUrl) {
        mAccount = account;
        mQID = qid;
        mQ = q;
        mT = t;
        mNickname = nickname;
        mAvatorUrl = avatorUrl;
    }

    @Override
    public String toString() {
        return "QihooAccount[account=" + mAccount + ", qid=" + mQID + ", nickname=" + mNickname + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccount);
        dest.writeString(mQID);
        dest.writeString(mQ);
        dest.writeString(mT);
        dest.writeString(mNickname);
        dest.writeString(mAvatorUrl);
    }

    public static final Creator<QihooAccount> CREATOR = new Creator<QihooAccount>() {
        @Override
        public QihooAccount createFromParcel(Parcel source) {
            return new QihooAccount(source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString());
        }

        @Override
        public QihooAccount[] newArray(int size) {
            return new QihooAccount[size];
        }
    };
}
