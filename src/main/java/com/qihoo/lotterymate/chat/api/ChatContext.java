/*
 * Holds the chat server address, fixed at construction, and the room and identity used to log in;
 * ChatClient reads them when it connects, so the setters must run before connect.
 */
package com.qihoo.lotterymate.chat.api;

import com.qihoo.lotterymate.chat.api.unit.ChatUnit;

/**
 * 聊天长链接的参数: 服务器地址, 房间和登录身份。
 */
public class ChatContext {

    private final String host;
    private final int port;
    /**
     * Stays 0 if setRoomId is never called.
     */
    private int roomId;
    private String source;
    private String qid;
    private String token;

    public ChatContext(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 连接后首先发出的登录消息: {"type":"login", "room_id", "source", "qid", "token"}。
     */
    public ChatUnit getLoginUint() {
        // The JSON put drops a key whose value is null, so an unset source, qid or token is left
        // out of the login message rather than sent as null.
        ChatUnit login = new ChatUnit(ChatUnit.TYPE_LOGIN);
        login.put("room_id", roomId);
        login.put("source", source);
        login.put("qid", qid);
        login.put("token", token);
        return login;
    }
}
