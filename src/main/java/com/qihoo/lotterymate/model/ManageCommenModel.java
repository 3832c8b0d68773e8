package com.qihoo.lotterymate.model;

/**
 * 球队管理接口返回的公共部分(xCode, xMessage)
 */
public class ManageCommenModel extends AppCommenModel {
}
