/*
 * Hook that can claim a raw response body and skip normal parsing.
 */
package com.qihoo.lotterymate.server.job;

public interface AppDownloadEndListener {
	public boolean interceptDownLoadJobCallBack(String nm, DownloadJob dw);

}
