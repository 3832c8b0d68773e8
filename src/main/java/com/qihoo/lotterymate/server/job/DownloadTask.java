/*
 * AsyncTask that performs a DownloadJob's HTTP request off the UI thread and turns the body into
 * an IModel. doInBackground has the job prepare params, then picks GET or one of three POST
 * shapes. It records the status code and stores the body on the job. The application-wide
 * download-end listener may intercept the body; otherwise it is parsed according to the prototype
 * model's type. onPostExecute hands the status code, model and interception flag back to the job,
 * and failures surface as a null model rather than an exception.
 */
package com.qihoo.lotterymate.server.job;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.qihoo.lotterymate.server.ServerApplication;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.IModelArray;
import com.qihoo.lotterymate.server.model.IModelWithOrigin;
import com.qihoo.lotterymate.server.model.ImodelExtraParse;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.HttpUtil;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.server.utils.NetUtils;
import com.qihoo.lotterymate.server.utils.json.JSONType;
import com.qihoo.lotterymate.server.utils.json.JSONUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.conn.ConnectTimeoutException;

public class DownloadTask extends AsyncTask<Void, Integer, IModel> {
    DownloadJob mJob;
    /**
     * 0 until a response arrives. POST helpers set it to -1 on a connect or socket timeout, or to
     * the response code otherwise; GET copies HttpUtil's code.
     */
    private int mHttpStatusCode = 0;
    /**
     * Set when the listener claims the body. The model then stays null, and interceptable
     * listeners get onIntercept.
     */
    private boolean isIntercept = false;

    public DownloadTask(DownloadJob job) {
        mJob = job;
    }

    public int getHttpStatusCode() {
        return mHttpStatusCode;
    }

    @Override
    public void onPreExecute() {
        mJob.notifyDownloadStart();
        super.onPreExecute();
    }

    /****
     * job执行过程中若业务异常，此处不处理，结合上层的httpstatus做相关判断
     */
    @Override    
    public IModel doInBackground(Void... params) {
        // Exceptions are swallowed here; the null result plus mHttpStatusCode tell the job what
        // happened.
        try {
            mJob.prepareParams();
            return requestJson(mJob);
        } catch (SocketException conex) {
            conex.printStackTrace();
            handleException(conex.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            handleException(ex.toString());
        }        
        return null;
    }

    @Override
    public void onPostExecute(IModel result) {
        mJob.notifyDownloadEnd(mHttpStatusCode, result, isIntercept);
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progresses) {}

    private void handleException(String nm) {}

    /****
     * job执行过程中若业务异常，此处不处理，结合上层的httpstatus做相关判断    
     */
    private IModel requestJson(DownloadJob job) throws IOException {
      try {
        Log.d(getClass(), job.getRequestPath());
        String resultValue = null;
        
        // Branch choice: params and file give a multipart post with fields; params alone give a
        // form post; a file alone gives a file post; neither gives a GET. For example, a job built
        // with (context, path, model, map) posts the map.
        if (job.getmParams() != null && job.getFile() != null) {
            resultValue = post(job.getRequestPath(), job.getFile(), job.getmParams());
        }
        else if (job.getmParams() != null) {
            resultValue = post(job.getRequestPath(), job.getmParams());
        } else if (job.getFile() != null) {
            resultValue = post(job.getRequestPath(), job.getFile());
        } else {
            resultValue = HttpUtil.get(job.getRequestPath());
            // Only the GET path reads HttpUtil's status code; the POST helpers take it from the
            // HttpResponse.
            mHttpStatusCode = HttpUtil.getHttpStatusCode();
        }
        if(job != null)
        	mJob.setJsonString(resultValue);
        IModel model = null;       
        // A null or empty body yields a null model without calling the interceptor.
        if(TextUtils.isEmpty(resultValue)){
        }else{
	        Log.d(job.getModel().getClass(), resultValue);
	        AppDownloadEndListener appDownLoadEndListener = ServerApplication.getInstance().getAppDownloadEndListener();
	        // The interceptor sees the raw body and the job; returning true skips all parsing.
	        if (!mJob.isRefuseIntercept() && appDownLoadEndListener != null && appDownLoadEndListener.interceptDownLoadJobCallBack(resultValue, mJob)){
	        	isIntercept = true;
	        }else{
		        // A manual-parse model wins. An array prototype is used only when the body is a
		        // JSON array, and the items are appended to the prototype itself; for example, a
		        // body of two objects adds two items. An object body is parsed into a new instance
		        // of the prototype's class. Any other combination leaves the model null.
		        if (job.getModel() instanceof ImodelManualParse) {
		            ImodelManualParse imp = (ImodelManualParse) job.getModel();
		            model = imp.parse(resultValue);
		        } else if (job.getModel() instanceof IModelArray && JSONUtils.getJsonType(resultValue) == JSONType.TYPE_ARRAY) {
		            model = job.getModel();
		            List<?> subModels = JSONObject.parseArray(resultValue, ((IModelArray) model).getItemGeneric());
		            ((IModelArray) model).addAll(subModels);
		        } else if (JSONUtils.getJsonType(resultValue) == JSONType.TYPE_OBJECT) {
		            model = JSONObject.parseObject(resultValue, job.getModel().getClass());
		        }
		        // These two steps apply after any of the parse paths and are skipped when the
		        // model is null.
		        if (model instanceof IModelWithOrigin) {
		            ((IModelWithOrigin) model).setOriginString(resultValue);
		        }
		        if (model instanceof ImodelExtraParse) {
		            ((ImodelExtraParse) model).extraParse();
		        }
	        }
        }        
        return model;
      } catch (Exception ex) {      
          Log.d(getClass(), ex.getCause());
      }
      return null;
    }

    private String post(String urlString, DownloadJob.FileInfo file, HashMap<String, String> params) {
        // Reset so that a request failing before any response does not keep a previous code.
        mHttpStatusCode = 0;
        try {
            HttpResponse response = HttpUtil.postRequestForFile(ServerApplication.getContext(), urlString,
                    file.key, file.value, params);
            return getPostData(response);
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            mHttpStatusCode = -1;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            mHttpStatusCode = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String post(String urlString, HashMap<String, String> params) {
        try {
            mHttpStatusCode = 0;
            HttpResponse response = HttpUtil.postRequestForStream(ServerApplication.getContext(), urlString,
                    params);
            return getPostData(response);
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            mHttpStatusCode = -1;

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            mHttpStatusCode = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String post(String urlString, DownloadJob.FileInfo file) {
        try {            
            HttpResponse response = HttpUtil.postRequestForFile(ServerApplication.getContext(), urlString,
                    file.key, file.value);
            return getPostData(response);
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            mHttpStatusCode = -1;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            mHttpStatusCode = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getPostData(HttpResponse response) throws OutOfMemoryError, ConnectTimeoutException,
            SocketTimeoutException, Exception {
        // Forwards the Set-Cookie headers to ServerApplication before reading the status, then
        // decodes the body as UTF-8.
        Header[] ck = response.getHeaders("Set-Cookie");
        ServerApplication.getInstance().notifyResponseHeaderUpdate(ck);
        StatusLine hs = response.getStatusLine();
        mHttpStatusCode = hs.getStatusCode();
        return NetUtils.toString(response.getEntity(), "utf-8");

    }

}
