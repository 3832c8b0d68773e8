package com.qihoo.lottery.pushsdk.utils;

//网络字节序（大端）读取
public class FormatUtil {

    public static short stream2Short(byte[] stream, int offset) {
        return (short) (((stream[offset] & 0xff) << 8) | (stream[offset + 1] & 0xff));
    }

    public static int stream2Int(byte[] stream, int offset) {
        return ((stream[offset] & 0xff) << 24) | ((stream[offset + 1] & 0xff) << 16)
                | ((stream[offset + 2] & 0xff) << 8) | (stream[offset + 3] & 0xff);
    }

    public static long stream2Long(byte[] stream, int offset) {
        return ((long) stream2Int(stream, offset) << 32) | (stream2Int(stream, offset + 4) & 0xffffffffL);
    }
}
