/*
 * Private-chat variant of the chat service, bound in-process through PrivateChatBinder. open(qid)
 * stores the user id before the base class starts connecting. Each attempt fetches a token by
 * POSTing time, the URL-encoded qid and a sign computed with the first key; all three are packed
 * by StringUtil.getParard with the second key into one parad field. A PrivateChatContext is then
 * built from ChatConfig's host, port and qid plus that token.
 */
package com.qihoo.lotterymate.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.chat.ChatConfig;
import com.qihoo.lotterymate.chat.api.ChatContext;
import com.qihoo.lotterymate.chat.model.ChatTokenModel;
import com.qihoo.lotterymate.model.WalletBaseModel;
import com.qihoo.lotterymate.privatechat.model.PrivateChatContext;
import com.qihoo.lotterymate.server.ServerApplication;
import com.qihoo.lotterymate.server.utils.HttpUtil;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivateChatService extends AbsChatService {

    protected static final String URLENCODER_CHARSETS = "UTF-8";
    protected static final String WALLET_BASE_KEY_QID = "qid";
    protected static final String WALLET_BASE_KEY_SIGN = "sign";

    /**
     * Used only in the signed token request; the chat context takes its qid from ChatConfig
     * instead.
     */
    private String qid = "";
    protected static final String HUO_DONG_GAME_MD5_KEY = "YOUR_MD5_KEY";
    protected static final String HUO_DONG_GAME_DES_KEY = "YOUR_DES_KEY";



    public synchronized void open(String qid) {
        // Set before super.open() so the Connector's first token request already carries it; if
        // the service is already working, only later requests see the new value.
        this.qid = qid;
        super.open();

    }

    @Override
    public ChatTokenModel getChatToken() throws Exception {
        // A new empty map on each call, so the request holds only time, qid and sign.
        String result = HttpUtil.postRequestForString(ServerApplication.getContext(), ServerUri.QUERY_PRIVATE_CHAT_GET_TOKEN, getMapEncryption(new HashMap<>()));
        ChatTokenModel chatTokenModel =new ChatTokenModel();
        // An empty response gives null, which makes the base class's connect() fail and back off.
        return TextUtils.isEmpty(result)?null:(ChatTokenModel)chatTokenModel.parse(result);
    }

    @Override
    public ChatContext getChatContext(String token) {
        PrivateChatContext privateChatContext = new PrivateChatContext(ChatConfig.getHost(), ChatConfig.getPort());
        privateChatContext.setSource("android");
        privateChatContext.setQid(ChatConfig.getQid());
        privateChatContext.setToken(token);
        return privateChatContext;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PrivateChatBinder();
    }

    private HashMap<String, String> getMapEncryption(HashMap<String, String> mapInput) {
        HashMap<String, String> params = new HashMap<>();
        try {
            // Added before signing so the sign also covers the timestamp.
            mapInput.put("time", System.currentTimeMillis() + "");
            this.addSignParams(mapInput, HUO_DONG_GAME_MD5_KEY);
            params.put("parad", StringUtil.getParard(mapInput, HUO_DONG_GAME_DES_KEY));
        } catch (Exception e) {
            // On failure the returned map has no parad entry and is posted empty.
            e.printStackTrace();
        }

        return params;
    }

    public class PrivateChatBinder extends Binder {
        public PrivateChatService getPrivateChatService() {
            return PrivateChatService.this;
        }
    }


    public void addSignParams(HashMap<String, String> paramList, String key) {

        if (paramList != null) {
            try {
                // qid is inserted before the sign is computed so the sign covers it; if encoding
                // fails, the sign is taken over the map without qid.
                paramList.put(WALLET_BASE_KEY_QID, getBaseQidUrlEncode());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String sign = getSign(paramList, key);
            paramList.put(WALLET_BASE_KEY_SIGN, sign);
        }
    }

    public String getBaseQidUrlEncode() throws UnsupportedEncodingException {
        return URLEncoder.encode(qid, URLENCODER_CHARSETS);
    }

    /**
     * Joins the entries as key=value& in the order hashMapSort returns, appends key=<sign_key> and
     * hashes the result. For example, qid=a and time=5 in that order give
     * qid=a&time=5&key=<sign_key>. A null map gives null.
     */
    private static String getSign(HashMap<String, String> paramList, String sign_key) {
        if (paramList == null) {
            return null;
        }
        //先排序
        List<Map.Entry<String, String>> infoIds = StringUtil.hashMapSort(paramList);

        StringBuilder strBuf = new StringBuilder();
        for (int i = 0; i < infoIds.size(); i++) {
            strBuf.append(infoIds.get(i).getKey().toString())
                    .append("=")
                    .append(infoIds.get(i).getValue().toString())
                    .append("&");
        }

        // Logged before the sign key is appended.
        Log.d(WalletBaseModel.class, "签名前 sign:" + strBuf.toString());
        strBuf.append("key")
                .append("=")
                .append(sign_key);
        return StringUtil.MD5Encode(strBuf.toString());
    }

}
