package com.qihoo.lotterymate.widgets.pulltorefresh;

/**
 * "下拉刷新"与"上拉加载"动作处理器
 * 
 */
public interface PullHandler  {

    /**
     * 处理成功时回传的处理结果代号
     */
    public static final int RESULT_SUCCESS = 0;
    /**
     * 处理失败时回传的处理结果代号
     */
    public static final int RESULT_FAILURE = -1;
	
    /**
     * 处理后的事件回调接口
     * 
     * @param handleResult 处理的结果数据
     */
    public abstract void onHandled(Object handleResult);

    /**
     * 回调提示"下拉刷新"/"上拉加载"状态接口
     */
    public abstract void onHintPull();

    /**
     * 回调提示"释放刷新"/"释放加载"状态接口
     */
    public abstract void onHintRelease();

    /**
     * 回调提示"正在加载"动作接口
     */
    public abstract void onHandling();
    
    /**
     * 回调下拉视图动作接口
     * 
     * @param distance 回弹后的滑动距离
     */
    public abstract void onPostPullDistance(int distance);
}
