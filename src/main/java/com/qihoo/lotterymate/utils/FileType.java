package com.qihoo.lotterymate.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 根据文件头判断文件类型, whatever the file's name says.
 */
public class FileType {

    /**
     * Leading bytes, as upper-case hex, of the image formats the app takes.
     */
    private static final String[][] HEADERS = {
            {"FFD8FF", "jpg"},
            {"89504E47", "png"},
            {"47494638", "gif"},
            {"424D", "bmp"},
    };

    /**
     * The type of the file at this path, such as "jpg" or "png"; "" when its header is none of
     * those.
     */
    public static String getFileType(String filePath) throws IOException {
        byte[] head = new byte[8];
        int read;
        InputStream in = new FileInputStream(filePath);
        try {
            read = in.read(head);
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < read; i++) {
            hex.append(String.format("%02X", head[i] & 0xFF));
        }
        for (String[] header : HEADERS) {
            if (hex.toString().startsWith(header[0])) {
                return header[1];
            }
        }
        return "";
    }
}
