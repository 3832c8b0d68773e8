/*
 * Single-method callback for notice that the chat service has closed.
 */
package com.qihoo.lotterymate.chat;

/**
 * ChatService 关闭回调接口。
 */
public interface ChatServiceCallback {

  void onServiceClosed();
}
