package com.qihoo.lotterymate.model.forum;

import com.qihoo.lotterymate.model.AppCommenModel;

/**
 * 举报结果 (举报以评论接口发送)
 */
public class ReportModel extends AppCommenModel {
}
