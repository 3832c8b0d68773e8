/*
 * Keeps one process-wide table that maps an integer message type to the MessageProvider handling
 * it, so notify or display code can look up a provider by type.
 */
package com.qihoo.lottery.pushsdk.api;

import android.util.SparseArray;

import com.qihoo.lottery.pushsdk.notify.MessageProvider;
import com.qihoo.lotterymate.server.utils.Log;

/**
 * 消息类型和可用消息provider注册类</br>
 * 在此设置消息provider，以供通知或者显示模块使用
 * 
 */
public class ProviderManager {

	private static final ProviderManager instance = new ProviderManager();

	private SparseArray<MessageProvider> providers;

	private ProviderManager() {
		providers = new SparseArray<MessageProvider>();
	}

	public static ProviderManager getInstance() {
		return instance;
	}

	public void registerProvider(int messageType, MessageProvider provider) {
		Log.d(ProviderManager.class, "register type : " + messageType);
		if (provider == null) {
			throw new IllegalArgumentException("provider can not be null!");
		}
		// Registering a type that is already present replaces the earlier provider.
		providers.put(messageType, provider);
	}

	public void unregisterProvider(int messageType) {
		Log.d(ProviderManager.class, "unregister type : " + messageType);
		providers.remove(messageType);
	}

	public MessageProvider getProvider(int messageType) {
		// Returns null when no provider is registered for the type.
		return providers.get(messageType);
	}
}
