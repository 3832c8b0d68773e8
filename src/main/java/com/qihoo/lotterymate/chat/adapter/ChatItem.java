/*
 * Row model for the chat list that either wraps a ChatRecord or stands alone with a time label.
 * getType prefers the record's type, so once a record is set, setType has no visible effect.
 */
package com.qihoo.lotterymate.chat.adapter;

import com.qihoo.lotterymate.chat.model.ChatRecord;

public class ChatItem {

  private ChatItemType type;

  private ChatRecord chatRecord;

  private String time;

  public ChatItem(ChatItemType type) {
    this.type = type;
  }

  public void setType(ChatItemType type) {
    this.type = type;
  }

  public ChatItemType getType() {
    return chatRecord != null ? chatRecord.getType() : type;
  }

  public ChatRecord getChatRecord() {
    return chatRecord;
  }

  public void setChatRecord(ChatRecord chatRecord) {
    this.chatRecord = chatRecord;
  }

  public String getTime() {
    return time;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public enum ChatItemType {

    ME, OTHER, ADMIN, TIME
  }
}
