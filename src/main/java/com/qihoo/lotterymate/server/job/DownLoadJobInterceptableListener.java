/*
 * Job listener that is also told of non-200 codes and interceptions.
 */
package com.qihoo.lotterymate.server.job;

public interface DownLoadJobInterceptableListener extends DownloadJobListener {
	public void onConnectedError(int httpcode);

	public void onIntercept();

}
