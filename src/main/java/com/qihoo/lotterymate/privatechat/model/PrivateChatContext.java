/*
 * Chat context whose login unit is a PrivateLoginUnit. getLoginUint builds a new unit on each call
 * and copies in the context's current source, qid and token.
 */
package com.qihoo.lotterymate.privatechat.model;

import com.qihoo.lotterymate.chat.api.ChatContext;
import com.qihoo.lotterymate.chat.api.unit.ChatUnit;
import com.qihoo.lotterymate.privatechat.api.unit.PrivateLoginUnit;

public class PrivateChatContext extends ChatContext {

    public PrivateChatContext(String url, int port) {
        super(url, port);
    }

    @Override
    public ChatUnit getLoginUint() {
        PrivateLoginUnit loginUint = new PrivateLoginUnit();
        loginUint.setSource(getSource());
        loginUint.setQid(getQid());
        loginUint.setToken(getToken());
        return loginUint;
    }
}
