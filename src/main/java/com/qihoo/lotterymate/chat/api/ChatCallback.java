/*
 * Events a ChatClient reports while a chat connection is in use: login sent, each kind of received
 * unit, the outcome of each send and an unplanned disconnect.
 */
package com.qihoo.lotterymate.chat.api;

import com.qihoo.lotterymate.chat.api.unit.ChatUnit;
import com.qihoo.lotterymate.chat.api.unit.CommandUnit;
import com.qihoo.lotterymate.chat.api.unit.ErrorUnit;
import com.qihoo.lotterymate.chat.api.unit.LiveUnit;
import com.qihoo.lotterymate.chat.api.unit.MessageUnit;

/**
 * 聊天长链接回调接口, 在长链接的线程上调用。
 */
public interface ChatCallback {

    /**
     * 已连接并发出登录消息。
     */
    void onOpen();

    /**
     * Live units go to onLive, not here, even though LiveUnit extends MessageUnit.
     */
    void onMessage(MessageUnit msg);

    void onLive(LiveUnit live);

    /**
     * ChatClient calls this only for commands whose getCommand is not null.
     */
    void onCommand(CommandUnit cmd);

    void onError(ErrorUnit e);

    /**
     * code: 0 已发出, -1 发送失败, -2 未连接或未登录。
     */
    void onSend(ChatUnit unit, int code);

    /**
     * 连接断开 (不是 close() 关闭的)。
     */
    void onConnectionLost();
}
