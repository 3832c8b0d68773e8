package com.qihoo.lottery.pushsdk.message;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class MessageInputStreamTest {

    @Test(expected = IOException.class)
    public void frameWithAnotherVersionIsRefused() throws IOException {
        // version 1, no properties, no data: well formed but for the version
        byte[] frame = {0, 1, 0, 0, 0, 0, 0, 0};
        new MessageInputStream(new ByteArrayInputStream(frame), (short) 3).Read();
    }
}
