/*
 * Holds a list of model items for subclasses that supply one sample item through getItemType.
 * addAll casts and appends a non-empty list without checking its element types, and getItemGeneric
 * returns the sample's runtime class after logging its simple name.
 */
package com.qihoo.lotterymate.server.model;

import com.qihoo.lotterymate.server.utils.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseArrayModel<T> implements IModelArray<T> {
	private ArrayList<T> list;
	private T itemSample;

	public BaseArrayModel() {
		list = new ArrayList<T>();
	}

	@SuppressWarnings("unchecked")
	public void addAll(List<?> items) {
		if (items != null && items.size() > 0) {
			list.addAll((List<? extends T>) items);
		}
	}

	public ArrayList<T> getItems() {
		return list;
	}

	public Class<?> getItemGeneric() {
		itemSample = getItemType();
		Log.d(getClass(), "getClass().getSimpleName() is " + itemSample.getClass().getSimpleName());
		return itemSample.getClass();
	}

	public abstract T getItemType();
}
