package com.qihoo.smart.videoplayer;

public class GlobalVars {
	/**
	 * Static, so one value is shared across the whole process.
	 */
	public static boolean mLibLoaded = false;
}
