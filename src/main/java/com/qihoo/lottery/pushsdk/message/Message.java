package com.qihoo.lottery.pushsdk.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//服务器下发的一帧：属性 + 消息列表
public class Message {

    private short miopVersion;
    private Map<String, String> properties = new HashMap<String, String>();
    private List<MessageData> messageDatas = new ArrayList<MessageData>();

    public Message(short miopVersion) {
        this.miopVersion = miopVersion;
    }

    public void addProperty(String key, String value) {
        properties.put(key, value);
    }

    public void addMessageData(MessageData data) {
        messageDatas.add(data);
    }

    public List<MessageData> getMessageDatas() {
        return messageDatas;
    }
}
