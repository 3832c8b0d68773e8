package com.qihoo.lotterymate.server.model;

/**
 * the model parsed which implement this interface will process
 * other parse after parse
 * 
 *
 */

public interface ImodelExtraParse extends IModel {
	/**
	 * logic code here
	 */
	public void extraParse();
}
