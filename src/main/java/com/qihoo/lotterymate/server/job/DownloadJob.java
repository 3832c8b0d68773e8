/*
 * Describes one HTTP request: a path, optional form params and/or one file, a prototype model that
 * guides parsing, and a listener. start() shows a progress dialog when a Context was given,
 * notifies the session listener, and runs a new DownloadTask. The task calls back into
 * prepareParams, setJsonString and notifyDownloadEnd. notifyDownloadEnd hides the dialog and
 * routes the result to the listener. cancel and cancelTask stop the task and dismiss the dialog.
 */
package com.qihoo.lotterymate.server.job;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.qihoo.lotterymate.server.ServerApplication;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.HttpUtil;
import com.qihoo.lotterymate.server.utils.Log;

import java.io.File;
import java.util.HashMap;

import org.apache.http.HttpStatus;

public class DownloadJob {

    public static class FileInfo {
        public String key;
        public File value;

        public FileInfo(String key, File value) {
            this.key = key;
            this.value = value;
        }
    }
    /**
     * When true, DownloadTask skips the application-wide AppDownloadEndListener, so the body
     * always goes to model parsing.
     */
    private boolean refuseIntercept = false;

    // http request
    private HashMap<String, String> mParams;
    private String mRequestPath;
    private FileInfo mFile;
    private DownloadJobListener mListener;
    private Context mContext;
    private DownloadTask mDownloadTask;
    /**
     * Prototype whose runtime type selects the parse path in DownloadTask. For array models, the
     * parsed items are appended into this same instance.
     */
    private IModel mModel;
    private String mJsonString;
    /**
     * Passing this null as the Context leaves mContext null, so showPrgDlg shows nothing.
     */
    public static final Context HIDE_DIALOG = null;
    private Dialog jobProgressDialog;

    public DownloadJob(String requestPath, IModel model) {
        // The params and no-params constructors set HttpUtil's URL encoding to UTF-8. The
        // file-only constructor leaves it as it is.
        HttpUtil.setUrlEncode("UTF-8");
        mRequestPath = requestPath;
        mModel = model;
    }

    public DownloadJob(String resPath, IModel model, FileInfo fileInfo) {
        mRequestPath = resPath;
        mModel = model;
        mFile = fileInfo;
    }

    public DownloadJob(String resPath, IModel model, HashMap<String, String> param) {
        HttpUtil.setUrlEncode("UTF-8");
        mRequestPath = resPath;
        mModel = model;
        mParams = param;
    }

    public HashMap<String, String> getmParams() {
        return mParams;
    }

    public void setmParams(HashMap<String, String> mParams) {
        this.mParams = mParams;
    }

    public void setFileInfo(FileInfo file) {
        mFile = file;
    }

    public FileInfo getFile() {
        return mFile;
    }

    public void setDownloadJobListener(DownloadJobListener listener) {
        mListener = listener;
    }

    /**
     * Does nothing without a Context. It reuses an existing dialog; otherwise it builds the
     * configured class through its (Context) constructor, or a ProgressDialog when none is
     * configured. Touching outside does not cancel the dialog. A cancel, such as the back key,
     * stops the task and calls onCancelProgDlg. Exceptions are printed and swallowed, so the job
     * still runs without a dialog.
     */
    public void showPrgDlg() {
        try {
            if (mContext != null) {
                // progress dialog
                if (jobProgressDialog == null) {
                    if (ServerApplication.getInstance().getJobProgressDialog() == null) {
                        jobProgressDialog = ProgressDialog.show(mContext, null, null);
                    } else {
                        jobProgressDialog = ServerApplication.getInstance().getJobProgressDialog()
                                .getConstructor(Context.class).newInstance(mContext);
                        jobProgressDialog.show();
                    }
                } else {
                    jobProgressDialog.show();
                }
                // cancel event binding
                jobProgressDialog.setCanceledOnTouchOutside(false);
                jobProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // 中止动作
                        cancel();
                        if (mListener != null) {
                            // 实现回调事件
                            mListener.onCancelProgDlg();
                        }
                    }
                });
            }
        } catch (Exception e) { // 捕获dialog生成异常
            e.printStackTrace();
        }
    }


    /**
     * Clears the field after dismissing, so the next showPrgDlg builds a fresh dialog instead of
     * reusing this one.
     */
    private void hidePrgDlg() {
        try {
            if (jobProgressDialog != null) {
                jobProgressDialog.dismiss();
                jobProgressDialog = null;
            }
        } catch (Exception e) {}
    }

    /**
     * Shows the dialog first, then fires onDownLoadJobStart, then creates and executes a new task.
     */
    public void start() {
        showPrgDlg();
        if (ServerApplication.getInstance().getSessionWorkListener() != null) {
            ServerApplication.getInstance().getSessionWorkListener().onDownLoadJobStart();
        }
        mDownloadTask = new DownloadTask(this);
        mDownloadTask.execute();
    }

    /**
     * Drops the task reference, so afterwards isRunning returns false and getHttpStatusCode
     * returns -1.
     */
    public void cancel() { // 取消整个DownloadTask任务
        hidePrgDlg();
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
    }

    /**
     * True from start() until the task finishes; false when no task exists.
     */
    public boolean isRunning() {
        boolean value = false;
        if (mDownloadTask != null) {
            AsyncTask.Status s = mDownloadTask.getStatus();
            if (s == AsyncTask.Status.RUNNING || s == AsyncTask.Status.PENDING) {
                value = true;
            }
        }
        return value;
    }

    /**
     * The Context-taking constructors are the ones that enable the progress dialog.
     */
    public DownloadJob(Context context, String requestPath, IModel model, HashMap<String, String> param) {
        this(requestPath, model, param);
        mContext = context;
    }

    public DownloadJob(Context context, String resPath, IModel model, FileInfo fileInfo) {
        this(resPath, model, fileInfo);
        mContext = context;
    }

    /**
     * Sends the file together with the form fields; DownloadTask picks the combined multipart post
     * when both are present.
     */
    public DownloadJob(Context context, String resPath, IModel model, FileInfo fileInfo,
            HashMap<String, String> param) {
        this(resPath, model, fileInfo);
        mContext = context;
        mParams = param;
    }

    public DownloadJob(Context context, String requestPath, IModel model) {
        this(requestPath, model);
        mContext = context;
    }

    public void notifyDownloadStart() {
        if (mListener != null) {
        }
    }

    /**
     * Runs on the background thread before requestJson reads getmParams. A listener may therefore
     * still fill the params here through setmParams.
     */
    public void prepareParams() {
        if (mListener != null) {
            mListener.onPrepareParams();
        }
    }

    /**
     * Calls onResponseError only when HttpUtil reports a connection; with no connection nothing is
     * reported.
     */
    private void showNetErrorDlg() {
        try {
            if (HttpUtil.isConnected()) {
                if (mListener != null) {
                    mListener.onResponseError();
                }
            }
            Log.d(getClass(), "showNetErrorDlg()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread from onPostExecute. For interceptable listeners: a non-200 code, such
     * as -1 after a timeout, goes to onConnectedError; 200 with interception goes to onIntercept;
     * 200 with a null model goes to onResponseError; otherwise downloadEnded. Plain listeners get
     * downloadEnded even with a null model, after showNetErrorDlg.
     */
    public void notifyDownloadEnd(int statusCode, IModel model, boolean isIntercept) {

        if (mListener instanceof DownLoadJobInterceptableListener) {
            hidePrgDlg();
            if (statusCode != 200) {
                ((DownLoadJobInterceptableListener) mListener).onConnectedError(statusCode);
            } else {
                if (isIntercept) {
                    ((DownLoadJobInterceptableListener) mListener).onIntercept();
                } else if (model == null) {
                    mListener.onResponseError();
                } else {
                    mListener.downloadEnded(model);
                }
            }

        } else {
            if (model == null) {
                showNetErrorDlg();
            }
            hidePrgDlg();
            if (mListener != null) {
                mListener.downloadEnded(model);
            }
        }
    }

    public String getRequestPath() {
        return mRequestPath;
    }

    public void setJsonString(String jsonstr) {
        this.mJsonString = jsonstr;
    }

    /**
     * Returns the literal "null" rather than null when no body has been stored.
     */
    public String getJsonString() {
        return mJsonString != null ? mJsonString : "null";
    }

    public IModel getModel() {

        return mModel;
    }

    public void setModel(IModel model) {

        this.mModel = model;
    }

    /**
     * Unlike cancel, this keeps the task reference, so getHttpStatusCode still reads the last
     * code. It returns whether the task reports itself cancelled.
     */
    public boolean cancelTask() {
        boolean flag = false;
        hidePrgDlg();
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
            flag = mDownloadTask.isCancelled();
        }
        return flag;
    }

    /**
     * True only when the current task recorded 200. It is false before start and after cancel().
     */
    public boolean isHttpOk() { // 用于DownloadTask后续处理的判断
        boolean flag = false;
        if (mDownloadTask != null) {
            flag = mDownloadTask.getHttpStatusCode() == HttpStatus.SC_OK;
        }
        return flag;
    }

    public int getHttpStatusCode() {
        return mDownloadTask != null ? mDownloadTask.getHttpStatusCode() : -1;
    }

    public Dialog getJobProgressDialog() {
        return jobProgressDialog;
    }

    /**
     * Returns this for chaining. showPrgDlg reuses a dialog set here, and hidePrgDlg clears it
     * after dismissing.
     */
    public DownloadJob setJobProgressDialog(Dialog mPrgDlg) {
        this.jobProgressDialog = mPrgDlg;
        return this;
    }

    public boolean isRefuseIntercept() {
        return refuseIntercept;
    }

    public void setRefuseIntercept(boolean refuseIntercept) {
        this.refuseIntercept = refuseIntercept;
    }

}
