/*
 * Holds numeric ids for lottery types, an id range for promotions, limits on bet multiples and
 * issue counts, and weekday names. Two methods classify a lottery id by switching over these id
 * constants.
 */
package com.qihoo.lotterymate.api;

public class LotteryConstant {
	/**
	 * MIN and MAX enclose ID_HUODONG_BZBP: 888800 ≤ 888888 ≤ 888899.
	 */
	public static final int ID_HUODONG_MIN = 888800;
	
	//封装北足必赢活动的id
	public static final int ID_HUODONG_BZBP = 888888;

	public static final int ID_HUODONG_MAX = 888899;

	public static final int LOT_ID_LNKLPK = 156906;
	public static final int LOT_ID_SDKLPK = 156407;
	public static final int LOT_ID_PK3_SD = 166407;

	public static final int LOT_ID_SHJLC = 165205;
	public static final int LOT_ID_SH11C5 = 165207;// 上海11选5
	public static final int LOT_ID_TJ11X5 = 165307;// 天津11选5
	public static final int LOT_ID_KL123 = 165406;
	public static final int LOT_ID_CQ11X5 = 165407;// 重庆11选5
	public static final int LOT_ID_GD11CHOOSE5 = 165707;// 广东11选5
	/**
	 * The MAX_ values in this list are limits, not lottery ids, and neither check below uses them.
	 */
	public static final int MAX_PL3_MULTIPLE_BETS = 200;// 排列3最大倍投
	public static final int LOT_ID_LN11C5 = 166907;// 辽宁11选5
	public static final int LOT_ID_NEW11CHOOSE5 = 168009;
	public static final int LOT_ID_YN123 = 167306;
	public static final int LOT_ID_SC11X5 = 167807;// 四川11选5
	public static final int LOT_ID_11CHOOSE5 = 166406;// 11选5
	public static final int LOT_ID_AH11X5 = 167107;// 安徽11选5
	public static final int LOT_ID_XJ11C5 = 167607;// 新疆11选5
	public static final int LOT_ID_HNJLC = 168105;
	public static final int LOT_ID_HLJ11C5 = 166507;// 黑龙江11选5
	public static final int LOT_ID_SX11X5 = 167007;// 山西11选5
	public static final int LOT_ID_15CHOOSE5 = 223515;// 15选5
	public static final int LOT_ID_SSQ = 220051;// 双色球
	public static final int LOT_ID_QLC = 220028; // 七乐彩
	public static final int MAX_MULTIPLE_BETS = 500;// 最大倍投
	public static final int MAX_HF_MULTIPLE_BETS = 99999;// 追号最大倍投
	public static final int LOT_ID_DLT = 120029;// 大乐透
	public static final int LOT_ID_TC31X7 = 120026;// 31选7
	public static final int LOT_ID_TC22X5 = 120025;// 22选5
	/**
	 * Two separate issue limits, 154 and 120.
	 */
	public static final int MAX_ISSUE_COUNT = 154; // 最大追号期数
	public static final int MAX_HF_ISSUE_COUNT = 120; // 最大追号期数
	public static final int LOT_ID_QXC = 110022;// 七星彩
	public static final int LOT_ID_3D = 210053;// 3D
	public static final int LOT_ID_PL3 = 110033;// 排列3
	public static final int LOT_ID_PL5 = 110035;// 排列5
	public static final int LOT_ID_GYJ = 140045;// 冠亚军
	public static final int LOT_ID_BJDC = 130041;// 北京单场
	public static final int LOT_ID_BJPK10 = 265110;// 北京赛车PK10
	public static final int LOT_ID_K2 = 267402;
	public static final int LOT_ID_WC_GYJ = 140046;// 世界杯冠亚军
	public static final int LOT_ID_SDQYH = 266407; // 山东群英会
	public static final int MAX_GXK3_MULTIPLE_BETS = 9999; // 广西快3多期追号最大倍投
	// 竞彩
	public static final int LOT_ID_JCZQ = 130042;// 竞彩足球
	public static final int LOT_ID_JCLQ = 130043;// 竞彩蓝球
	// 传统足彩
	public static final int LOT_ID_SFC = 130011; // 胜负彩
	public static final int LOT_ID_SFC9 = 130019;// 任选九
	// 半全场
	public static final int LOT_ID_BQC = 130016;
	// 快3
	public static final int LOT_ID_K3_GX = 255803; // 广西快3
	public static final int LOT_ID_K3_HB = 257703; // 湖北快3

	public static final int LOT_ID_K3_JS = 255903; // 江苏快3

	public static final int LOT_ID_K3_NM = 257503; // 内蒙古快3
	
	public static final int LOT_ID_KLC = 268008;
	
	public static final int LOT_ID_NK3 = 258203;

	/**
	 * Index 0 is Sunday, so Calendar.DAY_OF_WEEK minus one picks the name; Calendar.SUNDAY is 1.
	 */
	public static final String[] DAY_NAMES = new String[] { "星期日", "星期一",
			"星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * Short forms in the same Sunday-first order as DAY_NAMES.
	 */
	public static final String[] DAY_NAMES1 = new String[] { "周日", "周一", "周二",
			"周三", "周四", "周五", "周六" };

	/**
	 * True for exactly the eight ids listed; LOT_ID_WC_GYJ is not among them and gives false.
	 */
	public static boolean isSportteryLottery(int lotID) {
		switch (lotID) {
		case LOT_ID_GYJ:
		case LOT_ID_BJDC:
		// LOT_ID_JQC is declared further down, but as a compile-time constant it can still serve
		// as a case label here.
		case LOT_ID_JQC:
		case LOT_ID_SFC9:
		case LOT_ID_BQC:
		case LOT_ID_JCLQ:
		case LOT_ID_JCZQ:
		case LOT_ID_SFC:
			return true;
		default:
			return false;
		}
	}

	/**
	 * True only for the five fast-three ids; any other value gives false.
	 */
	public static boolean isK3(int lotId) {
		switch (lotId) {
		case LOT_ID_K3_GX:
		case LOT_ID_K3_JS:
		case LOT_ID_K3_HB:
		case LOT_ID_NK3:
		case LOT_ID_K3_NM:
			return true;
		default:
			return false;
		}

	}

	/**
	 * Used by isSportteryLottery above.
	 */
	public static final int LOT_ID_JQC = 130018;// 进球彩

	public static final int LOT_ID_NSSC = 258001;// 时时彩
	public static final int LOT_ID_OLD_SSC = 255401;// 老时时彩
	public static final int LOT_ID_SHSSC = 255203;// 上海时时彩
	public static final int LOT_ID_SHSSL = 255202;
	public static final int LOT_ID_BJKL8 = 265108;// 北京kl8
	public static final int LOT_ID_GXKLSF = 265810;// 广西快乐十分
	public static final int LOT_ID_KENO = 265210;

}
