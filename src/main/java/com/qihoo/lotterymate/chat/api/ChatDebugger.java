/*
 * Global switch for chat debug logging; d writes to Log.d only while the switch is open.
 */
package com.qihoo.lotterymate.chat.api;

import android.util.Log;

/**
 * 聊天长链接日志开关: open() 之后 d() 才输出日志, 带参数时按 String.format 格式化
 */
public class ChatDebugger {

    private static volatile boolean opened = false;

    public static void open() {
        opened = true;
    }

    public static void close() {
        opened = false;
    }

    public static void d(String tag, String format, Object... args) {
        if (opened) {
            // Without arguments the text is logged unformatted, so a stray % in it cannot make
            // String.format throw.
            Log.d(tag, args.length == 0 ? format : String.format(format, args));
        }
    }
}
