package com.qihoo.lotterymate.server.model;

/**
 * the model parsed which implement this interface will be parsed
 * manually
 *
 */
public interface ImodelManualParse extends IModel {
    /**
     * manual parse string to object, return a reference of object
     *
     * @param obj object to parse
     *
     * @return a reference of parsed object
     */
	public IModel parse(String obj);
}
