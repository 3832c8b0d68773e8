package com.qihoo.lotterymate.group.interfaces;

/**
 * 帖子管理类
 * 
 * 
 */
public interface PostManagerListener {

	/**
	 * Called when the login check fails; it carries no details.
	 */
	public abstract void onLoginCheckError();

	/**
	 * 点赞回调
	 * 
	 * @param postId
	 *            对应postId
	 * @param praiseNum
	 *            点赞数
	 *            
	 */
	public abstract void onPraiseResult(String postId, int praiseNum);
}
