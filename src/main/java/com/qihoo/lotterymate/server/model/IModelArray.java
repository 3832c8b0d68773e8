package com.qihoo.lotterymate.server.model;

import java.util.List;

/**
 * abstract data model which include several other data model
 *
 */
public interface IModelArray<T> extends IModel {
	/**
	 * @param items the data model list add to this data model
	 */
	public void addAll(List<?> items);

	/**
	 * Returns the runtime class of the items this array model holds.
	 */
	public Class<? extends Object> getItemGeneric();
}
