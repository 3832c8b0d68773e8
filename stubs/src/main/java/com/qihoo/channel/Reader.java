package com.qihoo.channel;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Stand-in for the channel reader library (com.qihoo.channel.Reader): reads the channel id that a
 * packaging step writes into an APK's ZIP comment (the end-of-central-directory record), which
 * leaves the APK's contents and signature untouched. It answers "err" and a reason number when
 * there is none: err1 no such file, err2 no ZIP end record, err3 empty comment, err4 read error.
 */
public class Reader {

    private static final int END_RECORD_SIZE = 22;
    private static final int END_RECORD_SIGNATURE = 0x06054b50;

    public static String loadChannel(String apkPath) {
        File file = new File(apkPath);
        if (!file.isFile()) {
            return "err1";
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            byte[] tail;
            try {
                // the comment is at most 65535 bytes, so the end record lies within this tail
                tail = new byte[(int) Math.min(raf.length(), END_RECORD_SIZE + 0xffff)];
                raf.seek(raf.length() - tail.length);
                raf.readFully(tail);
            } finally {
                raf.close();
            }
            ByteBuffer buffer = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
            for (int pos = tail.length - END_RECORD_SIZE; pos >= 0; pos--) {
                int commentLength = buffer.getShort(pos + 20) & 0xffff;
                if (buffer.getInt(pos) == END_RECORD_SIGNATURE && pos + END_RECORD_SIZE + commentLength == tail.length) {
                    String channel = new String(tail, pos + END_RECORD_SIZE, commentLength, Charset.forName("UTF-8")).trim();
                    return channel.length() == 0 ? "err3" : channel;
                }
            }
            return "err2";
        } catch (Exception e) {
            return "err4";
        }
    }
}
