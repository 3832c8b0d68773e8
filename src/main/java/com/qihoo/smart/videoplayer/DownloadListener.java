package com.qihoo.smart.videoplayer;

/**
 * FileDownloader calls these on the download's own worker thread, not the UI thread.
 */
public interface DownloadListener {
	
	/*下载状态*/
	public final static int DOWNLOAD_STATUS_CANCEL  = 0x00000001;	//已取消
	public final static int DOWNLOAD_STATUS_RUNNING = 0x00000002;	//下载中
	
	/**
	 * FileDownloader also sends OK or FAILED once through onDownloadProgress after the transfer
	 * ends.
	 */
	public final static int DOWNLOAD_STATUS_OK 		= 0x00000008;	//下载完成
	public final static int DOWNLOAD_STATUS_FAILED 	= 0x00000010;	//下载失败

	/**
	 * 下载完成
	 * @param download_id : 下载ID，为startDownload调用返回的值
	 * @param status ： 是否下载成功
	 */
	public void onDownloadFinished(long download_id, int status);
	
	/**
	 * 正在下载
	 * @param download_id : 下载ID，为startDownload调用返回的值
	 * @param downloadSize : 下载的大小 ,单位为字节
	 * @param contentLength ： 文件总大小 ，单位为字节
	 * @param status ： 当前下载状态
	 */
	public void onDownloadProgress(long download_id, int downloadSize, int contentLength, int status);

}
