/*
 * Declares two callbacks that each receive a list position and a PrivateChatRecord: one for
 * reading and one for resending.
 */
package com.qihoo.lotterymate.privatechat.api;

import com.qihoo.lotterymate.privatechat.model.PrivateChatRecord;

public interface PrivateChatRecordCallBack {

    void onRead(int pos, PrivateChatRecord record);

    void reSend(int pos, PrivateChatRecord record);
}
