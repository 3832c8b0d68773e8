/*
 * A settable and readable flag saying whether more results remain.
 */
package com.qihoo.lotterymate.match.interfaces;

/**
 * 判断是否有更多数据接口
 */
public interface MoreResultInterface {

    void setHasMoreResult(boolean hasMoreResult);

    boolean hasMoreResult();
}
