/*
 * Downloads URLs into local files on background threads, with at most 16 transfers at once, each
 * known by the slot index startDownload returns. Two boolean arrays indexed by slot are shared
 * between the calling thread and the workers: one marks busy slots, the other carries cancel
 * requests that the copy loops check before each read. downloadFile sizes the target file to the
 * reported content length, streams the body into it and reports progress and a final status
 * through the listener; the worker then calls onDownloadFinished and frees its slot. All listener
 * calls run on the worker thread.
 */
package com.qihoo.smart.videoplayer;

import com.qihoo.smart.player.utils.QihooLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class    FileDownloader {

    private final String TAG = "DownloadCustom";
    private DownloadListener mListener = null;

    /**
     * Sizes both flag arrays, so valid download ids are 0 to 15.
     */
    public final int MAX_DOWNLOAD_COUNT = 16;

    private boolean[] mDownloadDownloading = new boolean[MAX_DOWNLOAD_COUNT];
    private boolean[] mDownloadCacel = new boolean[MAX_DOWNLOAD_COUNT];

    public FileDownloader(DownloadListener pListener) {

        int i;

        for (i=0; i< MAX_DOWNLOAD_COUNT; ++i)
        {
            mDownloadDownloading[i] = false;
            mDownloadCacel[i]       = false;
        }

        mListener = pListener;
    }

    public int startDownload(String src, String target)
    {
        int res =0,download_id = 0;

        // 查找空闲DownloadThread
        download_id = 0;
        // Takes the lowest free slot; with slots 0 and 1 busy, the new id is 2.
        while (((download_id < MAX_DOWNLOAD_COUNT)) && mDownloadDownloading[download_id])
        {
            ++download_id;
        }

        // All 16 slots busy: -1 is returned and no thread is started.
        if (MAX_DOWNLOAD_COUNT == download_id) {
            return -1;
        }
        else {
            // The slot is marked busy before the thread starts, so the next call on this thread
            // cannot reuse it; clearing the cancel flag drops any leftover request for this slot.
            mDownloadDownloading[download_id] = true;
            mDownloadCacel[download_id] = false;
        }

        DownloadThread downloadThread = new DownloadThread(download_id, target, src);
        Thread thread = new Thread(downloadThread);
        thread.start();

        res = download_id;
        return res;
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    /**
     * Only raises the flag and returns 0, even for an idle slot; startDownload clears it again on
     * reuse. A stopped transfer is reported as failed unless the bytes read already equal the
     * content length.
     */
    public int cacelDownload(int download_id) {

        if ((download_id < 0) || (download_id >=MAX_DOWNLOAD_COUNT)) {
            return -1;
        }

        mDownloadCacel[download_id] = true;
        return 0;
    }

    /**
     * Carries one slot's id, target path and URL into the thread that runs it.
     */
    public class DownloadThread implements Runnable{

        private int mDownloadId;
        private String mLocal;
        private String mUrl;

        public DownloadThread(int download_id, String path, String url) {
            this.mDownloadId    = download_id;
            this.mLocal     = path;
            this.mUrl       = url;
        }

        @Override
        public void run() {
            int res = downloadFile(mUrl, mLocal, mDownloadId);
            if (null != mListener) {
                // Status depends only on res, which downloadFile sets nonzero unless the byte count
                // matched the content length.
                mListener.onDownloadFinished(mDownloadId, (res == 0) ? DownloadListener.DOWNLOAD_STATUS_OK : DownloadListener.DOWNLOAD_STATUS_FAILED);
            }
            // The slot is freed only after onDownloadFinished returns, so it stays busy during
            // that callback.
            mDownloadCacel[mDownloadId] = false;
            mDownloadDownloading[mDownloadId] = false;
            QihooLog.debug(TAG, "run", "downloadFile End");
        }
    }

    private int downloadFile(String strDataUrl, String strFilePath, int iDownloadId) {

        QihooLog.debug(TAG, "downloadFile", String.format("downloadFile: Id: %d", iDownloadId));

        // res stays -1 unless a stage succeeds; each stage sets 0 on success and the copy stage
        // resets it to -1 first.
        int res = -1;
        int iCurrentSize = 0;
        int iContentLength = 0;
        final int FILL_NUL_LENGTH = 1024;
        byte [] cFillNulBuffer = new byte[FILL_NUL_LENGTH];

        final int BUFFER_LENGTH = 16 * 1024;
        byte [] cBuffer = new byte[BUFFER_LENGTH];
        RandomAccessFile rsf = null;

        try {
            URL url = new URL(strDataUrl);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

            urlConn.setConnectTimeout(Constants.CONNECT_TIMEOUT);
            // The read timeout is 2 × 10000 = 20000 ms.
            urlConn.setReadTimeout(Constants.CONNECT_TIMEOUT * 2);
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);
            urlConn.setRequestMethod("GET");

            // Identity encoding keeps the body uncompressed, so the bytes counted can be compared
            // with the Content-Length value.
            urlConn.addRequestProperty("Accept-Encoding", "identity");

            File file = new File(strFilePath);

            // Any existing file is removed, so the download never appends to old data.
            if (file.exists()) {
                file.delete();
            }

            if(!file.exists()) {
                // A path with no parent makes getParentFile return null; the exception is caught
                // below and the download fails.
                file.getParentFile().mkdirs();
            }

            int code = urlConn.getResponseCode();
            // Any status other than 200 leaves res at -1 and nothing is written.
            if (HttpURLConnection.HTTP_OK == code) {
                //1. 获取文件大小
                iContentLength = urlConn.getContentLength();
                // getContentLength returns -1 when the length is unknown; setLength(-1) then
                // throws, res stays -1 and the method returns early.
                int fileSize = iContentLength;

                //2. 填充NUL块 ，这是为了占领文件大小
                Arrays.fill(cFillNulBuffer, (byte)0);

                QihooLog.debug(TAG, "downloadFile", "Fill File Begin");

                try {
                    rsf = new RandomAccessFile(strFilePath, "rw");
                    // Reserves the full length up front; the copy then overwrites it from offset
                    // 0.
                    rsf.setLength(fileSize);
                    rsf.close();
                    res = 0;
                } catch (Exception e) {
                    if (rsf != null) {
                        try {
                            rsf.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

                // This early return skips the final progress callback; run still reports FAILED
                // through onDownloadFinished.
                if (0 != res) {
                    return res;
                }

                QihooLog.debug(TAG, "downloadFile", "Fill File Finised");

                res = -1;

                //3. 打开输入流
                InputStream is = urlConn.getInputStream();

                //4. 拷贝数据
                rsf = new RandomAccessFile(strFilePath, "rw");

                try {
                    int ch;

                    // Each pass writes exactly the count read at the current file position and
                    // reports the running total; a cancel is seen only before the next read.
                    while (!mDownloadCacel[iDownloadId]) {
                        ch = is.read(cBuffer);
                        if (-1 == ch) {
                            break;
                        }

                        rsf.write(cBuffer, 0, ch);
                        iCurrentSize += ch;

                        if (mListener != null) {
                            mListener.onDownloadProgress(iDownloadId, iCurrentSize, iContentLength, DownloadListener.DOWNLOAD_STATUS_RUNNING);
                        }
                    }

                    while (!mDownloadCacel[iDownloadId]) {
                        ch = is.read(cFillNulBuffer);
                        if (-1 == ch) {
                            break;
                        }

                        rsf.write(cFillNulBuffer, 0, ch);
                        iCurrentSize += ch;

                        if (mListener != null) {
                            mListener.onDownloadProgress(iDownloadId, iCurrentSize, iContentLength, DownloadListener.DOWNLOAD_STATUS_RUNNING);
                        }
                    }

                    while (!mDownloadCacel[iDownloadId]) {
                        ch = is.read();
                        if (-1 == ch) {
                            break;
                        }

                        rsf.write((byte) ch);
                        iCurrentSize += 1;

                        if (mListener != null) {
                            mListener.onDownloadProgress(iDownloadId, iCurrentSize, iContentLength, DownloadListener.DOWNLOAD_STATUS_RUNNING);
                        }
                    }

                    // Also reached when a cancel stopped the loops, so success is decided by the
                    // byte-count check below.
                    res = 0;

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    is.close();
                    rsf.close();
                }
            } else {
                QihooLog.debug(TAG, "downloadFile", String.format("Download Failed: Return Code is: %d", code));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mListener != null) {
            // Success needs both res 0 and a byte count equal to the content length; a 1000-byte
            // body stopped after 800 bytes is reported FAILED. This status goes to
            // onDownloadProgress, separate from run's onDownloadFinished.
            if (res == 0 && iCurrentSize == iContentLength) {
                //下载成功
                mListener.onDownloadProgress(iDownloadId, iCurrentSize, iContentLength, DownloadListener.DOWNLOAD_STATUS_OK);

            } else {
                //下载失败
                res = -1;
                mListener.onDownloadProgress(iDownloadId, iCurrentSize, iContentLength, DownloadListener.DOWNLOAD_STATUS_FAILED);
            }
        }

        return res;
    }
}
