package com.qihoo.lottery.net.websocket;

import java.io.ByteArrayOutputStream;

/**
 * <p>
 * One WebSocket frame (RFC 6455, section 5.2): filled by WebSocketReceiver from the wire, and
 * written to the wire by WebSocketConnection with toBytes().
 * 
 * 
 */
class WebSocketFrame {

	private boolean fin;
	private boolean rsv1;
	private boolean rsv2;
	private boolean rsv3;
	private byte opcode;
	private boolean mask;
	private long payloadLength;
	private int maskingKey;
	private byte[] payloadData = new byte[0];

	public void setFin(boolean fin) {
		this.fin = fin;
	}

	public void setRsv1(boolean rsv1) {
		this.rsv1 = rsv1;
	}

	public void setRsv2(boolean rsv2) {
		this.rsv2 = rsv2;
	}

	public void setRsv3(boolean rsv3) {
		this.rsv3 = rsv3;
	}

	public void setOpcode(byte opcode) {
		this.opcode = opcode;
	}

	public void setMask(boolean mask) {
		this.mask = mask;
	}

	public boolean isMask() {
		return mask;
	}

	public void setPayloadLength(long payloadLength) {
		this.payloadLength = payloadLength;
	}

	public void setMaskingKey(int maskingKey) {
		this.maskingKey = maskingKey;
	}

	public void setPayloadData(byte[] payloadData) {
		this.payloadData = payloadData;
	}

	public byte[] getPayloadData() {
		return payloadData;
	}

	/**
	 * The frame as it goes on the wire: the payload length is the length of the payload data, and
	 * with the mask bit set the masking key follows the length and the payload is XORed with it.
	 */
	public byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream(payloadData.length + 14);
		out.write((fin ? 0x80 : 0) | (rsv1 ? 0x40 : 0) | (rsv2 ? 0x20 : 0) | (rsv3 ? 0x10 : 0)
				| (opcode & 0xf));
		int maskBit = mask ? 0x80 : 0;
		int length = payloadData.length;
		if (length < 126) {
			out.write(maskBit | length);
		} else if (length <= 0xffff) {
			out.write(maskBit | 126);
			out.write(length >>> 8);
			out.write(length);
		} else {
			out.write(maskBit | 127);
			for (int shift = 56; shift >= 0; shift -= 8) {
				out.write((int) ((long) length >>> shift));
			}
		}
		byte[] key = {(byte) (maskingKey >>> 24), (byte) (maskingKey >>> 16),
				(byte) (maskingKey >>> 8), (byte) maskingKey};
		if (mask) {
			out.write(key, 0, 4);
		}
		for (int i = 0; i < length; i++) {
			out.write(mask ? payloadData[i] ^ key[i % 4] : payloadData[i]);
		}
		return out.toByteArray();
	}

	@Override
	public String toString() {
		return "WebSocketFrame [fin=" + fin + ", rsv1=" + rsv1 + ", rsv2=" + rsv2 + ", rsv3="
				+ rsv3 + ", opcode=" + opcode + ", mask=" + mask + ", payloadLength="
				+ payloadLength + "]";
	}
}
