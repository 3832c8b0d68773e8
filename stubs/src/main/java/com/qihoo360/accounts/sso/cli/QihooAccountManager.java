package com.qihoo360.accounts.sso.cli;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo360.accounts.QihooAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the 360 account SDK's single sign-on client (com.qihoo360.accounts.sso.cli): the
 * accounts signed in on this device, newest first, kept in this app's preferences (there is no
 * other 360 app here to share them with).
 */
public class QihooAccountManager {

    private static final String PREFS = "qihoo360_accounts_sso";
    private static final String KEY_ACCOUNTS = "accounts";

    private final SharedPreferences prefs;

    public QihooAccountManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public QihooAccount[] getAccounts() {
        List<QihooAccount> accounts = new ArrayList<QihooAccount>();
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_ACCOUNTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                accounts.add(new QihooAccount(o.optString("account"), o.optString("qid"), o.optString("q"),
                        o.optString("t"), o.optString("nickname"), o.optString("avator")));
            }
        } catch (JSONException e) {
            // a damaged list counts as empty
        }
        return accounts.toArray(new QihooAccount[accounts.size()]);
    }

    /**
     * Keeps the account as the newest one, replacing an older entry with the same qid.
     */
    public void attachAccount(QihooAccount account, String packageName) {
        JSONArray array = new JSONArray();
        try {
            array.put(toJson(account));
            for (QihooAccount old : getAccounts()) {
                if (!old.mQID.equals(account.mQID)) {
                    array.put(toJson(old));
                }
            }
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString(KEY_ACCOUNTS, array.toString()).apply();
    }

    private static JSONObject toJson(QihooAccount account) throws JSONException {
        return new JSONObject().put("account", account.mAccount).put("qid", account.mQID).put("q", account.mQ)
                .put("t", account.mT).put("nickname", account.mNickname).put("avator", account.mAvatorUrl);
    }
}
