package com.qihoo.lottery.pushsdk.api;

import com.qihoo.lottery.pushsdk.message.Message;
import com.qihoo.lottery.pushsdk.message.MessageInputStream;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

/**
 * MIOP长连接客户端
 * 
 * 1. 向分发服务器请求房间地址（GET dispatcher/?uid=用户id，回答一行 "ip:port"）
 * 
 * 2. 以TCP连接房间，发送登录帧
 * 
 * 3. 读取服务器下发的消息帧（MessageInputStream），每批回复dataack帧
 * 
 * 客户端发出的帧与下发的帧格式相同：版本号0 + 属性长度 + 主体长度0 + 属性（"key:value"以"\n"分隔）
 */
public class MiopClient {

	private static final int TIMEOUT = 30 * 1000;

	private String mUserId;

	private Integer mKeepalive;

	private String mProductName;

	private short mMiopVersion;

	private Socket mSocket;

	private MessageInputStream mInputStream;

	public MiopClient(String userId, Integer keepalive, String productName) {
		mUserId = userId;
		mKeepalive = keepalive;
		mProductName = productName;
	}

	public void setMiopVersion(short version) {
		mMiopVersion = version;
	}

	/**
	 * 请求房间地址，连接并登录
	 * 
	 * @throws IOException
	 */
	public void connect() throws IOException {
		String room = requestRoomAddress();
		int colon = room.lastIndexOf(':');
		mSocket = new Socket();
		try {
			mSocket.connect(new InetSocketAddress(room.substring(0, colon),
					Integer.parseInt(room.substring(colon + 1))), TIMEOUT);
			mInputStream = new MessageInputStream(mSocket.getInputStream(), mMiopVersion);
			writeFrame("cmd:login\nuid:" + mUserId + "\nkeepalive:" + mKeepalive
					+ "\nproduct:" + mProductName + "\nversion:" + mMiopVersion);
		} catch (IOException e) {
			mSocket.close();
			throw e;
		}
	}

	/**
	 * 阻塞直到收到一帧；空帧为服务器的心跳
	 */
	public Message receiveMessage() throws IOException {
		return mInputStream.Read();
	}

	public void sendAckMessage() throws IOException {
		writeFrame("cmd:dataack");
	}

	private String requestRoomAddress() throws IOException {
		URL url = new URL(QHPushUri.getDispatcherHost() + "/?uid="
				+ URLEncoder.encode(mUserId, "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("dispatcher answered " + code);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			String line = reader.readLine();
			reader.close();
			if (line == null) {
				throw new IOException("dispatcher answered an empty body");
			}
			return line.trim();
		} finally {
			conn.disconnect();
		}
	}

	private void writeFrame(String properties) throws IOException {
		byte[] prop = properties.getBytes("UTF-8");
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(frame);
		out.writeShort(0);
		out.writeShort(prop.length);
		out.writeInt(0);
		out.write(prop);
		OutputStream socketOut = mSocket.getOutputStream();
		socketOut.write(frame.toByteArray());
		socketOut.flush();
	}
}
