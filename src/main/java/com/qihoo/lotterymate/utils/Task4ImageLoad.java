/*
 * Downloads an image with an HTTP POST on a background thread, captures two cookie values from the
 * response, and shows the decoded bitmap in the given ImageView on the UI thread. doInBackground
 * writes the cookie values, so the getters return null until it has run and found them.
 */
package com.qihoo.lotterymate.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qihoo.lotterymate.server.utils.HttpUtil;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class Task4ImageLoad extends AsyncTask<String, Integer, Bitmap> {
    private ImageView mImg;
    private String imgUrl;
    private String cryptCode;
    private String capStyle;

    public String getCryptCode() {
        return cryptCode;
    }

    public String getCapStyle() {
        return capStyle;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public Task4ImageLoad(ImageView img, String url) {
        mImg = img;
        imgUrl = url;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;
        // With a null view or an empty URL no request is made and null is returned, which
        // onPostExecute reports as a failure.
        if (mImg != null && !TextUtils.isEmpty(imgUrl)) {
            HttpClient client = new DefaultHttpClient();
            try {
                HttpPost post = new HttpPost(imgUrl);
                HttpResponse response = client.execute(post);

                //获取cookie
                Header[] headers = response.getHeaders("Set-Cookie");
                // Both values come from the Set-Cookie headers as parsed by HttpUtil.readHeaders.
                // A null map leaves the earlier values in place.
                HashMap<String, String> cookieHolder = HttpUtil.readHeaders(headers);
                if (cookieHolder != null) {
                    capStyle = cookieHolder.get("capStyle");
                    cryptCode = cookieHolder.get("cryptCode");
                }

                InputStream is = response.getEntity().getContent();
                // decodeStream returns null for data it cannot decode, which also leads to the
                // failure toast.
                bitmap = BitmapFactory.decodeStream(is);
                is.close();

            } catch (IOException e) {
                e.printStackTrace();
                bitmap = null;
            } finally {
                // Runs after both success and IOException, so each call releases its own client's
                // connections.
                client.getConnectionManager().shutdown();
            }
        }
        return bitmap;

    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // A null bitmap shows a toast saying the verification code could not be fetched and asking
        // the user to tap to retry. The view keeps its current image.
        if (result == null) {
            AppToastUtil.showToast("获取验证码失败,点击重新获取");
            Log.d(Task4ImageLoad.class, "获取验证码失败");
        } else {
            mImg.setImageBitmap(result);
        }
    }
}
