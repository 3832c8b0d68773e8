package com.qihoo.lotterymate.widgets.wheelview;

/**
 * 滚轮适配器接口
 *
 */
public interface WheelAdapter {

    /**
     * 获取条目数量
     *
     * @return 滚轮条目数
     */
    public int getItemsCount();

    /**
     * 获得一个特定的“id”项要显示
     *
     * @param item the item index
     * @return the item or null     滚轮条目值
     */
    public String getItem(int item);

    /**
     * @return 滚轮条目最大长度
     */
    public int getMaximumLength();
}
