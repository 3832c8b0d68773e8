/*
 * Bound service that supplies chat connection details for one match room. open(matchId) stores the
 * room id before calling the base open. getChatToken fetches the token JSON over HTTP and parses
 * it, returning null on an empty reply. getChatContext builds the context from the ChatConfig
 * host, port and qid, the stored room id and the given token.
 */
package com.qihoo.lotterymate.chat;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.chat.api.ChatContext;
import com.qihoo.lotterymate.chat.model.ChatTokenModel;
import com.qihoo.lotterymate.group.ServerGroup;
import com.qihoo.lotterymate.server.utils.HttpUtil;
import com.qihoo.lotterymate.service.AbsChatService;

public class ChatService extends AbsChatService {

  /**
   * Stays -1 until open(int) is called, so a context built earlier carries room -1.
   */
  private int mMatchId = -1;

  public class ChatBinder extends Binder {

    public ChatService getChatService() {
      return ChatService.this;
    }
  }

  public synchronized void open(final int matchId) {
    // Set before super.open() so that a context built during opening gets this room.
    mMatchId = matchId;
    super.open();
  }

  @Override public ChatTokenModel getChatToken() {
    String url = ServerUri
        .combinUri(ServerGroup.GROUP_SERVER_PATH, "/chatapi/getchattoken");
    String json = HttpUtil.get(url);
    ChatTokenModel model = new ChatTokenModel();
    return TextUtils.isEmpty(json) ? null
        : (ChatTokenModel) model.parse(json);
  }

  @Override public ChatContext getChatContext(final String token) {
    ChatContext chatContext = new ChatContext(
        ChatConfig.getHost(), ChatConfig.getPort());
    chatContext.setRoomId(mMatchId);
    chatContext.setSource("mpc_zqbang_and");
    chatContext.setQid(ChatConfig.getQid());
    chatContext.setToken(token);
    return chatContext;
  }

  @Override public IBinder onBind(Intent intent) {
    return new ChatBinder();
  }
}
