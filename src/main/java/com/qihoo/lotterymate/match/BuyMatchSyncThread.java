/*
 * Background thread that posts a match sync request to a caller-given URL and notifies a callback
 * when the post returns without throwing. The caller passes the URL, a preferences file name and
 * the callback, then starts the thread. run does nothing if that name is null or empty.
 */
package com.qihoo.lotterymate.match;

import android.text.TextUtils;

import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.server.utils.HttpUtil;
import com.qihoo.lotterymate.server.utils.NetUtils;

import java.util.HashMap;

public class BuyMatchSyncThread extends Thread {
    private String mSyncUrl;
    private String mSharePreFileName;

    private OnSyncSucceedCallback callback;

    public BuyMatchSyncThread(OnSyncSucceedCallback callback,String syncUrl, String sharePreFileName) {
        super("user_buy_match_sync");
        this.callback = callback;
        this.mSyncUrl = syncUrl;
        this.mSharePreFileName = sharePreFileName;
    }
    public interface OnSyncSucceedCallback {
        void onSucceed();
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(mSharePreFileName))
            return;
        UserSessionManager.getTString();
        HashMap<String, String> params = new HashMap<String, String>();
        String sharePreJson = "";
        params.put("ts", sharePreJson);
        params.put("nt", NetUtils.getCurrentNetType(App.getContext()));
        try {
            HttpUtil.postRequestForString(App.getContext(), mSyncUrl, params);
            // onSucceed runs on this worker thread, not the UI thread, so implementations must
            // switch threads before touching views.
            if (callback != null) {
                callback.onSucceed();
            }
        } catch (Exception e) {
            // Any failure is only printed; the callback is then skipped and nothing retries.
            e.printStackTrace();
        }

    }

}
