package com.qihoo.lottery.net.websocket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

/**
 * <p>
 * This thread is for receiving WebSocket frames in a loop until it is shut
 * down or the connection is closed.
 * 
 * 
 */
class WebSocketReceiver extends Thread {

	/**
	 * Log tag for frame dumps passed to WebSocketDebugger.
	 */
	public static final String TAG = WebSocketReceiver.class.getSimpleName();

	private DataInputStream mIn = null;
	private WebSocketConnection mWebSocket = null;
	// keep the thread running
	private volatile boolean stop = false;
	/**
	 * True only while run() is executing its loop, including while it is blocked in a read.
	 */
	private volatile boolean working = false;

	public WebSocketReceiver(InputStream in, WebSocketConnection socket) {
		mIn = new DataInputStream(in);
		mWebSocket = socket;
	}

	/**
	 * Once started, loops receiving WebSocket frames. It only ends when the
	 * connection is closed or shutdown() is called.
	 */
	public void run() {
		working = true;
		// The stop flag is only checked between frames. shutdown() does not interrupt a blocked
		// read, so it takes effect once the current recv() returns or throws.
		while (!stop) {
			try {
				// It will be blocked until new WebSocket frame come!
				recv();
			} catch (SocketTimeoutException e) {
				// to ensure why occur timeout.
				if (mWebSocket.isClosed()) {
					// A timeout on a connection that is still open just loops back to wait for the
					// next frame.
					shutdown();
				}
			} catch (IOException e) {
				// Abnormal disconnection
				shutdown();
				// Any other I/O error, including an EOFException from a truncated payload, ends
				// the loop and closes the connection.
				mWebSocket.close();
			}
		}
		working = false;
	}

	/**
	 * <p>
	 * receive a WebSocket frame
	 * 
	 * @throws IOException
	 */
	private void recv() throws IOException {
		WebSocketFrame frame = new WebSocketFrame();

		// WebSocket first byte: FIN in bit 7, RSV1-3 in bits 6-4, opcode in the low 4 bits. For
		// example, 0x81 gives FIN set and opcode 1.
		byte byte1 = mIn.readByte();
		frame.setFin((byte1 & 0x80) == 0x80);
		frame.setRsv1((byte1 & 0x40) == 0x40);
		frame.setRsv2((byte1 & 0x20) == 0x20);
		frame.setRsv3((byte1 & 0x10) == 0x10);
		frame.setOpcode((byte) (byte1 & 0xf));

		byte byte2 = mIn.readByte();
		frame.setMask((byte2 & 0x80) == 0x80);
		// Get payload length
		long payloadLength = (byte2 & 0x7f);
		if (payloadLength == 126) {
			// 16-bit extended length is unsigned
			payloadLength = mIn.readUnsignedShort();
		} else if (payloadLength == 127) {
			// readLong is signed, so a set top bit yields a negative length, which the range check
			// below rejects.
			payloadLength = mIn.readLong();
		}
		frame.setPayloadLength(payloadLength);

		if (frame.isMask()) {
			// The masking key comes before the payload on the wire, so it must be consumed first.
			frame.setMaskingKey(mIn.readInt());
		}

		// Lengths that cannot be a Java array size are rejected before any buffer is allocated.
		if (payloadLength < 0 || payloadLength > Integer.MAX_VALUE) {
			throw new IOException("");
		}
		byte[] payloadData = readPayload((int) payloadLength);
		frame.setPayloadData(payloadData);
		WebSocketDebugger.d(TAG, frame.toString());

		// A frame that arrives after the connection closed is dropped. Messages are delivered only
		// while open and not stopped.
		if (mWebSocket.isClosed()) {
			shutdown();
		} else if ((byte1 & 0xf) == 0x8) {
			shutdown();
			mWebSocket.close();
		} else if (!stop && (byte1 & 0x8) == 0) {
			WebSocketMessage msg = new WebSocketMessage(
					frame.getPayloadData());
			mWebSocket.getEventHandler().onMessage(msg);
		}
	}

	/**
	 * Reads exactly length bytes in chunks of at most 8192, because read may return fewer. Length
	 * 0 returns an empty array.
	 */
	private byte[] readPayload(int length) throws IOException {
		byte[] buffer = new byte[8192];
		// Initial capacity is capped at 8192, so a large declared length does not preallocate its
		// full size.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length,
				buffer.length));
		int remaining = length;
		while (remaining > 0) {
			int count = mIn.read(buffer, 0, Math.min(remaining, buffer.length));
			if (count < 0) {
				throw new EOFException();
			}
			out.write(buffer, 0, count);
			remaining -= count;
		}
		return out.toByteArray();
	}

	public void startup() {
		// loops recv() in this thread
		start();
	}

	public void shutdown() {
		stop = true;
	}

	/**
	 * Turns false as soon as shutdown() is called, even if the thread is still blocked in a read.
	 */
	public boolean isWorking() {
		return !stop && working;
	}
}
