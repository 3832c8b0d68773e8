package com.qihoo.sdk.report.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.CommonUtils2;
import com.qihoo.sdk.report.store.ReportStore;
import com.qihoo.sdk.report.store.StoreProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends report payloads to the stat server as JSON. A payload is kept in the record table from
 * before it is sent until the server accepts it ({"errno":0}), so a failed send keeps it for the
 * next try.
 */
public class NetworkUploader {

    public static final String HOST = "http://stat.report.example";
    static final String UPLOAD_URL = HOST + "/stat/upload";
    private static final int TIMEOUT = 15 * 1000;

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The type of the active network (ConnectivityManager.TYPE_*), -1 when there is none.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    public static synchronized boolean send(Context context, JSONObject payload) {
        String body = payload.toString();
        ReportStore.saveRecord(context, body);
        return sendRecord(context, body);
    }

    /**
     * Sends what waits: first the payloads of earlier failed sends, then everything stored since.
     */
    public static void upload() {
        upload(appContext);
    }

    public static synchronized void upload(Context context) {
        try {
            List pending = ReportStore.getPendingData(context);
            for (Object record : pending) {
                if (!sendRecord(context, (String) record)) {
                    return;
                }
            }
            String body = StoreProvider.getStorage().packData(context);
            if (body != null) {
                sendRecord(context, body);
            }
        } catch (Exception e) {
            if (QHStatAgent.isLoggingEnabled()) {
                e.printStackTrace();
            }
        }
    }

    private static boolean sendRecord(Context context, String body) {
        boolean sent = false;
        try {
            String answer = request(UPLOAD_URL, body);
            sent = answer != null && new JSONObject(answer).optInt("errno", -1) == 0;
        } catch (Exception e) {
            CommonUtils2.log("Uploader", e.toString());
        }
        if (sent) {
            ReportStore.deleteRecord(context, body);
        }
        QHStatAgent.setUploadFailed(!sent);
        return sent;
    }

    /**
     * GET when body is null, else POST of the body as JSON. Returns the answer of a 200 response,
     * else null.
     */
    public static String request(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                CommonUtils2.log("Uploader", url + " " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
