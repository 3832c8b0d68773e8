/*
 * Resolves the dispatcher host, room host and product name from PushSdkController, returning the
 * debug value whenever its debug flag is on.
 */
package com.qihoo.lottery.pushsdk.api;

/**
 * 消息推送服务的配置信息
 */
public class QHPushUri {

	/**
	 * 
	 * 获取消息分发域名
	 */
	public static String getDispatcherHost() {
		PushSdkController controller = PushSdkController.getInstance();
		return controller.isDebug() ? controller.getDebugDispatcherHost()
				: controller.getDispatcherHost();
	}

	/**
	 * 
	 * 获取房间域名
	 */
	public static String getRoomHost() {
		PushSdkController controller = PushSdkController.getInstance();
		return controller.isDebug() ? controller.getDebugRoomHost()
				: controller.getRoomHost();
	}

	/**
	 * 消息通道中的产品线名字
	 */
	public static String getProductName() {
		PushSdkController controller = PushSdkController.getInstance();
		// Values are read on every call, so a later change to the flag applies to the next lookup.
		// A product name that was never set comes back as null.
		return controller.isDebug() ? controller.getDebugProductName()
				: controller.getProductName();
	}

}
