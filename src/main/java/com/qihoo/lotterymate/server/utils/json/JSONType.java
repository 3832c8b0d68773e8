package com.qihoo.lotterymate.server.utils.json;

public enum JSONType {
    TYPE_OBJECT,//json类型是对象
    TYPE_ARRAY,//json类型是数组
    TYPE_ERROR//格式错误
}
