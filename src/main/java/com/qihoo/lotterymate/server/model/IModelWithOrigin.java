package com.qihoo.lotterymate.server.model;

/**
 * Model that keeps the original string it was parsed from.
 */
public interface IModelWithOrigin extends IModel {
	/**
	 * Receives the exact text that was parsed into this model.
	 */
	public void setOriginString(String orign);
}
