/*
 * Shared constants: request parameter names, signing and payment key values, and small integer
 * codes used by account, order and payment code. Most string constants are literal parameter
 * names, so their values must match what the receiving side expects, not just compile.
 */
package com.qihoo.lotterymate.utils;

public class ColumsConst {

    /**
     * 来源于资讯
     */
    public static final int FROM_SR = 6;
    /**
     * from 1：app 2:M站
     */
    public static final String FROM="from";

    /**
     * Key values held as plain string constants beside the parameter names.
     */
    public static final String	SAFE_QUESTION_KEY				= "YOUR_SAFE_QUESTION_KEY";
    public static final String	WALLET_KEY						= "YOUR_WALLET_KEY";



    //验证帐户支付密码
    public static enum AccountCheck{
        ACCOUNT_PAYPASSWORD_CHECKED,//验证支付密码
        ACCOUNT_PAYPASSWORD_LOGIN//验证登录密码
    }

    //上传服务器相关
    public static final String	QCOOKIE						    = "qcookie";
    /**
     * Parameter name "mid"; not to be confused with the int MID below.
     */
    public static final String	SMID						    = "mid";
    public static final String	TCOOKIE						    = "tcookie";



    /** sign md5 参数*/
    public static final String SIGN					="sign";
    /**
     * Key value kept next to SIGN, the name of the md5 signature parameter.
     */
    public static final String 	PAYMENT_KEY		= "YOUR_PAYMENT_KEY";

    public static final String ORDER_ID = "order_id"; // 用户订单号
    public static final String ORDER_TIMER = "order_time"; // 下单时间
    public static final String CREID="cre_id";//红包信息
    public static final String CRETYPE="cre_type";//红包信息
    public static final String REALNAME="real_name";//真实姓名


    /**
     * The _SAFE variants spell the same order fields without underscores, for example "orderid"
     * for "order_id" and "orderamt" for "order_amt".
     */
    public static final String ORDER_ID_SAFE = "orderid"; // 用户订单号
    public static final String ORDER_TIMER_SAFE = "ordertime"; // 下单时间
    public static final String ORDER_AMT = "order_amt"; // 订单金额
    public static final String ORDER_AMT_SAFE="orderamt";//订单金额
    public static final String ORDER_NAME = "order_name";
    public static final String ORDER_NAME_SAFE = "ordername";

    //充值相关key
    public static final String CHARGE_KEY			= "YOUR_CHARGE_KEY";

    //支付渠道
    public static final String PAY_STYLE = "chan";                  // 支付渠道
    /** 回调地址*/
    public static final String NOTIFY_URL="notify_url";

    /**密码相关*/
    public static final String FULL_ACTIVE = "fullactive";
    /**
     * The parameter names for the plain password ("password") and the md5 form ("md5_password")
     * differ, so a request carries whichever form its key names.
     */
    public static final String SPWD               				= "password";
    public static final String PAY_PASS = "paypass";
    public static final String LOGIN_PWD = "loginpwd";//登录密码
    public static final String SMD5_PWD						= "md5_password";
    public static final String QUESTION						= "question";
    public static final String ANSWER							= "answer";

    public static final String    SQID                       	= "qid";


    /** 用户提交输入的手机号*/
    public static final String	MOBILE_NUMBER					= "mobile";

    public static final String	FORMAT							= "format";
    /**
     * 0X270F is 9999 in decimal.
     */
    public static final int BUY_SUCCESS                                                       = 0X270F;

    /**
     * SET_OWN and SET_BY are the codes 0 and 1.
     */
    public static final int SET_OWN                                                       = 0X00;
    public static final int SET_BY                                     = 0X01;

    /**
     * MID is the int 2 and is unrelated to the string constant SMID.
     */
    public static final int MID                                         = 0X02;




}
