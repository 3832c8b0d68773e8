/*
 * Exposes the inherited xCode and xMessage values under the shorter names getCode and getMessage.
 */
package com.qihoo.lotterymate.model;

/**
 * 所有接口返回的公共部分, App拦截code为-1(登录失效)时使用
 */
public class AppCommenModel extends BaseSimpleModel {

    public int getCode() {
        return getXCode();
    }

    public String getMessage() {
        return getXMessage();
    }
}
