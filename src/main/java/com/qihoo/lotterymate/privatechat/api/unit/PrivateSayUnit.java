package com.qihoo.lotterymate.privatechat.api.unit;

import com.qihoo.lotterymate.chat.api.unit.SayUnit;

/**
 * 私信: 与 SayUnit 相同, to_client_id 为对方的qid。
 */
public class PrivateSayUnit extends SayUnit {
}
