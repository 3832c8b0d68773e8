package com.qihoo.lottery.net.websocket;

import java.nio.charset.Charset;

/**
 * The payload of one received frame, handed to the connection's event handler.
 */
public class WebSocketMessage {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final byte[] data;

	public WebSocketMessage(byte[] data) {
		this.data = data;
	}

	/**
	 * The payload read as UTF-8 text.
	 */
	public String getText() {
		return new String(data, UTF8);
	}
}
