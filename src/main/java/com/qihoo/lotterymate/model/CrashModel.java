/*
 * Packs a crash report into request parameters: RequestData holds five values, and
 * formatRequestParms copies each one under its KEY_ constant.
 */
package com.qihoo.lotterymate.model;

import com.qihoo.lotterymate.server.model.IModel;

import java.io.Serializable;
import java.util.HashMap;

public class CrashModel implements IModel,Serializable {
	private static final long serialVersionUID = 1L;

	public static class RequestData {
		public static final String KEY_REQUEST_FROM = "bizRefer";
		public static final String KEY_REQUEST_DETAIL = "detail";
		public static final String KEY_REQUEST_DEV = "device";
		public static final String KEY_REQUEST_OS = "os";
		public static final String KEY_REQUEST_EXTRA_INFO = "extraInfo";
		
		/**
		 * Only the source field has a preset value; the other four default to empty strings, so an
		 * unset field is sent as "" rather than null.
		 */
		public String mFrom = "mpc_zqbang_and";
		public String mDetail = "" ;
		public String mDev = "";
		public String mOs = ""; 
		public String mExtraInfo = "";
	}

	/**
	 * Unlike the other models' static builders, this is an instance method; a null requestModel
	 * throws NullPointerException.
	 */
	public HashMap<String, String> formatRequestParms(RequestData requestModel) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(RequestData.KEY_REQUEST_FROM, requestModel.mFrom);
		map.put(RequestData.KEY_REQUEST_DETAIL, requestModel.mDetail);
		map.put(RequestData.KEY_REQUEST_DEV, requestModel.mDev);
		map.put(RequestData.KEY_REQUEST_OS, requestModel.mOs);
		map.put(RequestData.KEY_REQUEST_EXTRA_INFO, requestModel.mExtraInfo); 
		return map;
	}
}
