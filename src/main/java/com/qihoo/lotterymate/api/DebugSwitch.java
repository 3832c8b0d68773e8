package com.qihoo.lotterymate.api;

/**
 * debug配置项
 */
public class DebugSwitch {
	/**
	 * 调试开关 true：调试开关已开启，可以看到日志 false：调试开关已关闭，不能看到日志
	 */
	public static boolean IS_DEBUG = false;
	/**
	 * 是否使用测试服务器 
	 * true：连接测试服务器
	 * false：连接正式服务器
	 */
	public static boolean CONNECT_DEBUG_BATE_SERVER = false; 
	/**
	 * 业余联赛是否显示（调试下默认显示）
	 */
	public static boolean IS_SHOW_AMATEUR_LEAGUE = IS_DEBUG;
	/**
	 * 是否使用独立账号（自有账号的个人资料页）
	 */
	public static boolean INDEPENDENT_ACCOUNT = true;
}
