/*
 * Binds the generic BasicModel to VerifyInfo as its type argument.
 */
package com.qihoo.lotterymate.model;

public class VerfiyInfoModel extends BasicModel<VerifyInfo> {

}
