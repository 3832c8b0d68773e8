package com.qihoo.lotterymate.api;

import com.qihoo.lotterymate.utils.AppUtils;

/**
 * 项目常用的常量放这里
 * 
 */
public class Constant {
	/** android,用于传给接口 */
	public static final String ANDROID = "android";
	/** 母产品名称 */
	public static final String PRODUCT_NAME = "cpqb";
	/** 来源标识 */
	public static final String FROM_ZQBAPP = "mpc_zqbang_and";
	/*** 渠道信息 */
	public static final String FROM_ANDROID = FROM_ZQBAPP + "_" + AppUtils.getChannel();
	/** 第三方登录的来源标识 */
	public static final String FROM_THIRED_PARTY_LOGIN_MARK = ANDROID + "_" + AppUtils.getChannel();

	/** login_act requestCode */
	public static final int DEFAULT_REQUESTCODE_LOGINACT = 1001;
	/** login_enterance requestCode */
	public static final int DEFAULT_REQUESTCODE_LOGINENTERANCE = 1002;
	/** regist requestCode */
	public static final int DEFAULT_REQUESTCODE_REGISTACT = 1003;
	/** findpwd_mobile requestCode */
	public static final int DEFAULT_REQUESTCODE_FINDPWD_MOBILE = 1004;

}
