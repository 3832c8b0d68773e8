package com.qihoo.lotterymate.model;

/**
 * 取消调休接口model
 */
public class AskOffCancelModel extends ManageCommenModel {
}
