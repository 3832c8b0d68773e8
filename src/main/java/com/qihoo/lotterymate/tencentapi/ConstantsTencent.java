/*
 * QQ application id that TencentManager passes to Tencent.createInstance.
 */
package com.qihoo.lotterymate.tencentapi;

public class ConstantsTencent {
    public static final String APP_ID = "YOUR_QQ_APP_ID"; // 应用的APPID
}
