/*
 * Generic reply envelope that pairs xCode and xMessage with a typed xValue payload of any type T.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

public class BasicModel<T> implements IModel{
	@JSONField(name = "xCode")
	private int xCode;
	@JSONField(name = "xMessage")
	private String xMessage;
	/**
	 * T is erased at runtime, so the field's declared type alone cannot tell a JSON parser what to
	 * build here.
	 */
	@JSONField(name = "xValue")
	private T xValue;
	
	
	public int getxCode() {
		return xCode;
	}
	public void setxCode(int xCode) {
		this.xCode = xCode;
	}
	public String getxMessage() {
		return xMessage;
	}
	public void setxMessage(String xMessage) {
		this.xMessage = xMessage;
	}
	public T getxValue() {
		return xValue;
	}
	public void setxValue(T xValue) {
		this.xValue = xValue;
	}
	
}
