/*
 * Callback interface with two hooks, each receiving a ChatRecord.
 */
package com.qihoo.lotterymate.chat;

import com.qihoo.lotterymate.chat.model.ChatRecord;

public interface ChatRecordCallback {

  void onPopupChatMenu(final ChatRecord record);

  void onReadChatRecord(final ChatRecord record);
}
