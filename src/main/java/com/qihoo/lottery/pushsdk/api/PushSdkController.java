/*
 * Holds the push SDK's settings in one eagerly created singleton: the Android context, a device
 * identifier, and two parallel sets of dispatcher host, room host and product name, one normal and
 * one for debug. The isDebug flag decides which set QHPushUri hands out. Setters return the same
 * instance so calls can be chained. Readers fetch values when they need them, so configuration
 * must be finished before those reads happen. startMessageServices launches MessageService from
 * the context it is given.
 */
package com.qihoo.lottery.pushsdk.api;

import android.content.Context;
import android.content.Intent;

import com.qihoo.lottery.pushsdk.services.MessageService;
import com.qihoo.lotterymate.server.utils.Log;

/**
 * 可配置选项的单例类 RoomHost & DispatcherHost & ProductName通过init方法设置
 * 
 * 使用流程：</br>
 * init 相关配置</br>
 * start service</br>
 * </br>
 * 注意，isDebug=true时使用debug相关的配置值（默认为静态字段定义的值）</br>
 * 非debug情况使用上述流程中init设置的值</br>
 */
public class PushSdkController {

	private static final String DISPATCHER_HOST = "http://dispatcher.push.example";
	private static final String ROOM_HOST = "room.push.example";

	private static final String DEBUG_DISPATCHER_HOST = "http://203.0.113.10";
	private static final String DEBUG_ROOM_HOST = "203.0.113.11";

	private static final PushSdkController controller = new PushSdkController();

	private Context context;

	private String dispatcherHost;

	private String roomHost;

	private String debugDispatcherHost;

	private String debugRoomHost;

	/**
	 * 项目名称，此项目名称根据测试/正式区分
	 */
	private String productName;
	/**
	 * 调试模式项目名称
	 */
	private String debugProductName;
	/**
	 * 设备标识
	 */
	private String uniqueNumber;
	/**
	 * 为true时使用debug相关的配置值</br>
	 */
	private boolean isDebug = false;

	/**
	 * Hosts start from the built-in constants and the identifier starts as an empty string. Both
	 * product names stay null until initHostInfo, initDebugHostInfo or their setters supply them.
	 */
	private PushSdkController() {
		dispatcherHost = DISPATCHER_HOST;
		roomHost = ROOM_HOST;
		debugDispatcherHost = DEBUG_DISPATCHER_HOST;
		debugRoomHost = DEBUG_ROOM_HOST;
		uniqueNumber = "";
	}

	public static synchronized PushSdkController getInstance() {
		return controller;
	}

	public PushSdkController setContext(Context context) {
		this.context = context;
		return this;
	}

	/**
	 * Only the flag changes here. When it is true, QHPushUri returns debugDispatcherHost,
	 * debugRoomHost and debugProductName instead of the normal three.
	 */
	public PushSdkController setDebugState(boolean isDebug) {
		this.isDebug = isDebug;
		return this;
	}

	public String getUniqueNumber() {
		return uniqueNumber;
	}

	public PushSdkController setUniqueNumber(String uniqueNumber) {
		this.uniqueNumber = uniqueNumber;
		return this;
	}

	/**
	 * Overwrites all three normal values at once and leaves the debug set unchanged.
	 */
	public PushSdkController initHostInfo(String dispatcherHost,
			String roomHost, String productName) {
		this.dispatcherHost = dispatcherHost;
		this.roomHost = roomHost;
		this.productName = productName;
		return this;
	}

	/**
	 * Works like initHostInfo but fills the debug set, which is read only while isDebug is true.
	 */
	public PushSdkController initDebugHostInfo(String dispatcherHost,
			String roomHost, String productName) {
		this.debugDispatcherHost = dispatcherHost;
		this.debugRoomHost = roomHost;
		this.debugProductName = productName;
		return this;
	}

	public boolean isDebug() {
		return isDebug;
	}

	public Context getContext() {
		return context;
	}

	public String getDispatcherHost() {
		return dispatcherHost;
	}

	public PushSdkController setDispatcherHost(String dispatcherHost) {
		this.dispatcherHost = dispatcherHost;
		return this;
	}

	public String getRoomHost() {
		return roomHost;
	}

	public PushSdkController setRoomHost(String roomHost) {
		this.roomHost = roomHost;
		return this;
	}

	public String getProductName() {
		return productName;
	}

	public PushSdkController setProductName(String productName) {
		this.productName = productName;
		return this;
	}

	public String getDebugDispatcherHost() {
		return debugDispatcherHost;
	}

	public PushSdkController setDebugDispatcherHost(String debugDispatcherHost) {
		this.debugDispatcherHost = debugDispatcherHost;
		return this;
	}

	public String getDebugRoomHost() {
		return debugRoomHost;
	}

	public PushSdkController setDebugRoomHost(String debugRoomHost) {
		this.debugRoomHost = debugRoomHost;
		return this;
	}

	public String getDebugProductName() {
		return debugProductName;
	}

	public PushSdkController setDebugProductName(String debugProductName) {
		this.debugProductName = debugProductName;
		return this;
	}

	public static void startMessageServices(Context context) {
		// A null context skips the start without any signal. Any exception from startService is
		// logged and dropped, so the caller never learns whether the service started.
		if (context != null) {
			try {
				Intent serverIntent = new Intent();
				serverIntent.setClass(context, MessageService.class);
				context.startService(serverIntent);
			} catch (Exception e) {
				Log.d(context.getClass(), e);
			}
		}
	}
}
