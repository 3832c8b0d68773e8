/*
 * Reads one framed message from a byte stream: an 8-byte header holding version, property length
 * and body length, then a block of newline-separated key:value properties, then a body made of
 * back-to-back records, each an 8-byte id, a 4-byte length and that many bytes. Read checks the
 * header, reads the whole payload in one call and fills a Message built with the constructor's
 * version. On any framing error it closes the underlying stream and throws IOException.
 */
package com.qihoo.lottery.pushsdk.message;

import com.qihoo.lottery.pushsdk.utils.FormatUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

//格式：版本号（2字节 + 属性长度（2字节) + 主体长度(4字节) + 属性（属性长度 + 主体（主体长度））
public class MessageInputStream {

    private DataInputStream in;
    private short miopVersion;

    public MessageInputStream(InputStream in, short version) {
        this.in = new DataInputStream(in);
        miopVersion = version;
    }

    public Message Read() throws IOException {
        byte[] header = new byte[8];
        in.readFully(header);
        short version = FormatUtil.stream2Short(header, 0);
        short proplen = FormatUtil.stream2Short(header, 2);
        int datalen = FormatUtil.stream2Int(header, 4);

        // Only header version 0 is accepted. Subtracting proplen from the limit, rather than
        // adding the two lengths, keeps the comparison free of int overflow and caps proplen +
        // datalen at the limit.
        if ((version != 0) || (proplen < 0) || (datalen < 0) || (datalen > 104857600 - proplen)) {
            // 总长度限制为100M以内，否则认为数据不正足，当前直接关闭inputstream,throw IOException
            in.close();
            throw new IOException("Unexpected messages received from server.");
        }
        Message message = new Message(miopVersion);
        if ((proplen + datalen) > 0) {

            byte[] contentByte = new byte[proplen + datalen];

            in.readFully(contentByte);
            if (proplen > 0) {
                String prop = new String(contentByte, 0, proplen);
                String[] properties = prop.split("\n");
                String[] keyValues;

                for (int i = 0; i < properties.length; i++) {
                    // Splitting on the first colon only keeps later colons in the value, so
                    // "k:a:b" gives key "k" and value "a:b"; lines with no colon are dropped.
                    keyValues = properties[i].split(":", 2);
                    if (keyValues.length == 2) {
                        message.addProperty(keyValues[0], keyValues[1]);
                    }
                }
            }

            if (datalen > 0) {
                int offset = proplen;

                int total = proplen + datalen;

                while (offset < total) {
                    // Each record needs 12 header bytes; for example, datalen 20 holds one record
                    // with an 8-byte id, length 8 and 8 body bytes, ending exactly at total.
                    if (total - offset < 12) {
                        in.close();
                        throw new IOException("Unexpected messages received from server.");
                    }
                    long messageid = FormatUtil.stream2Long(contentByte, offset);
                    offset += 8;

                    int bodylen = FormatUtil.stream2Int(contentByte, offset);
                    offset += 4;

                    // A negative length, or one that runs past the payload, is rejected; a zero
                    // length still adds a record with an empty body.
                    if (bodylen < 0 || bodylen > total - offset) {
                        in.close();
                        throw new IOException("Unexpected messages received from server.");
                    }

                    byte[] body = new byte[bodylen];
                    if (bodylen > 0) {
                        for (int i = 0; i < bodylen; i++) {
                            body[i] = contentByte[i + offset];
                        }
                        offset += bodylen;
                    }

                    message.addMessageData(new MessageData(messageid, body));
                }
            }
        }
        return message;
    }
}
