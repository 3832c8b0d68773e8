/*
 * Acts as a bridge object whose runOnAndroidJavaScript method a web page calls with a JSON string.
 * The call is rejected unless mUrl passes WebViewUtil.isMyWebSite or the debug switch is on.
 * Otherwise actionCode chooses the action: an APK download through a view intent, opening a url,
 * sharing a link with an optional image, or a page jump through JumpAppPageApi with params from
 * code_params. The callback name and the refresh flag of the latest message go into static fields
 * that all instances share, and getCallBack and isRefreshPage read them later. setUrl keeps mUrl
 * in step with the page being shown.
 */
package com.qihoo.lotterymate.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qihoo.lottery.sharesdk.api.ShareSdk;
import com.qihoo.lotterymate.activity.BrowserActivity;
import com.qihoo.lotterymate.server.utils.JsonUtils;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.WebViewUtil;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RunJavaScript
{
    private static final String KEY_LOGIN_REFRESH_FLAG = "refresh";
    private static final String KEY_IMG_URL = "imgUrl";

    /**
     * SUCCESS and FAILED are the values returned to the page; the jump branch returns 1 or 0,
     * which match them.
     */
    public static final int SUCCESS = 1;
    public static final int FAILED = 0;

    public static final String KEY_RESULT_CODE      = "resultCode";
    public static final String KEY_MSG              = "resultMsg";
    public static final String KEY_CODE_PARAMS      = "code_params";
    public static final String KEY_CALLBACK         = "callback";
    public static final String KEY_ACTION_CODE      = "actionCode";
    public static final String KEY_FORWARD_URL      = "url";
    public static final String KEY_TITLE            = "title";
    public static final String KEY_URL              = "download_url";

    public static final String KEY_DESCRIPTION      = "description";
    public static final String KEY_RECHARGE_MONEY   = "money";


    /**
     * Volatile because WebView runs bridge calls on its own background thread, which must see the
     * latest url set by setUrl.
     */
    private volatile String mUrl;
    private Context mContext;
    private static String mCallBack = "";
    /**
     * Static and starting true, so isRefreshPage reports true until a first message has been
     * parsed.
     */
    private static boolean mRefreshFlag = true;
    /**
     * The resultCode a page sends to mean success, which is separate from the SUCCESS value this
     * class returns.
     */
    public static final int CODE_SUCCESS = 0;

    public RunJavaScript(Context context, String url)
    {
        mContext = context;
        mUrl = url;
    }

    /**
     * The page now in the web view; the origin check below tests this url.
     */
    public void setUrl(String url)
    {
        mUrl = url;
    }

    @JavascriptInterface
    public int runOnAndroidJavaScript(String text)
    {
        if (DebugSwitch.IS_DEBUG)
        {
            Log.d(this.getClass(), text);
        }

        //是否是我们的网址
        if(!WebViewUtil.isMyWebSite(mUrl) && !DebugSwitch.IS_DEBUG)
        {
            // Rejection happens before any parsing, so a refused message leaves the static
            // callback and refresh flag untouched.
            return FAILED;
        }

        try
        {
            // Malformed text throws JSONException, which is caught below; the call then returns
            // SUCCESS and does nothing else.
            JSONObject jsonObject = new JSONObject(text);
            int resultCode = JsonUtils.getJsonInt(jsonObject, KEY_RESULT_CODE);
            String msg = JsonUtils.getJsonString(jsonObject, KEY_MSG);
            int actionCode = JsonUtils.getJsonInt(jsonObject, KEY_ACTION_CODE);
            String paramStr = JsonUtils.getJsonString(jsonObject, KEY_CODE_PARAMS);
            // This is set before resultCode is checked, so even a failed message replaces the
            // stored callback.
            mCallBack = JsonUtils.getJsonString(jsonObject, KEY_CALLBACK);
            // A refresh value of 0 makes isRefreshPage true; any other value makes it false.
            mRefreshFlag = JsonUtils.getJsonInt(jsonObject, KEY_LOGIN_REFRESH_FLAG) == 0;

            // A non-zero resultCode only shows msg as a toast; no action runs and the call returns
            // SUCCESS.
            if (resultCode != CODE_SUCCESS)
            {
                AppToastUtil.showToast(msg);
            }
            else
            {
                //下载APK文件
                if (actionCode == JumpAppPageApi.CODE_GO_TO_DOWNLOAD)
                {
                    String url = JsonUtils.getJsonString(jsonObject, KEY_URL);
                    downloadFile(url);
                }
                //需要跳转打开网页
                else if (actionCode == JumpAppPageApi.CODE_GO_TO_BROSWER)
                {
                    String url = JsonUtils.getJsonString(jsonObject, KEY_FORWARD_URL);
                    String title = JsonUtils.getJsonString(jsonObject, KEY_TITLE);
                    // Urls containing "jump=browser" go to the external launcher; if the url also
                    // contains "login=0" the third argument is false, so
                    // "...?jump=browser&login=0" passes false and "...?jump=browser" passes true.
                    if (url.contains("jump=browser"))
                    {
                        boolean isNoEncryptRefresh = url.contains("login=0");
                        BrowserActivity.launchByExternalBrowser(mContext, url, !isNoEncryptRefresh);
                    }
                    else
                    {
                        // Any other url opens through BrowserActivity.launch with the
                        // page-supplied title.
                        BrowserActivity.launch(mContext, url, title);
                    }
                }
                else if (actionCode == JumpAppPageApi.CODE_SHARE_URL)
                {
                    final String shareUrl = JsonUtils.getJsonString(jsonObject, KEY_FORWARD_URL);
                    final String desc = JsonUtils.getJsonString(jsonObject, KEY_DESCRIPTION);
                    final String title = JsonUtils.getJsonString(jsonObject, KEY_TITLE);
                    final String imgUrl = JsonUtils.getJsonString(jsonObject, KEY_IMG_URL);

                    //如果为空,用默认图标
                    if(TextUtils.isEmpty(imgUrl))
                    {
                        ShareSdk.shareActivityUrl(mContext, title, shareUrl, desc);
                    }
                    else
                    {
                        //加载图片
                        ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener()
                        {
                            @Override
                            public void onLoadingStarted(String s, View view)
                            {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason)
                            {
                                ShareSdk.shareActivityUrl(mContext, title, shareUrl, desc);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap)
                            {
                                ShareSdk.shareUrlWithImage(mContext, title, shareUrl, desc, bitmap, false);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view)
                            {

                            }
                        });
                    }
                }
                else
                {
                    // A failed parse returns null and is replaced by an empty bundle, so the jump
                    // still runs with only the url entry.
                    Bundle b = parseCodeParams(paramStr);
                    if (b == null)
                    {
                        b = new Bundle();
                    }

                    //填充跳转类型参数
                    b.putString(KEY_FORWARD_URL, JsonUtils.getJsonString(jsonObject, KEY_FORWARD_URL));
                    // The only branch whose return value reports whether the action succeeded:
                    // true maps to 1 and false to 0.
                    return JumpAppPageApi.jumpToPageByCode(actionCode, mContext, b) ? 1 : 0;
                }
            }
        }
        catch (JSONException e)
        {
            Log.d(this.getClass(), e);
        }

        // Every other path ends here, including a caught parse error, so SUCCESS does not mean the
        // action succeeded.
        return SUCCESS;
    }

    public static String getCallBack()
    {
        return mCallBack;
    }

    public static boolean isRefreshPage()
    {
        return mRefreshFlag;
    }

    private void downloadFile(String url)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        catch (Exception e)
        {
            // Failures such as a null url or no app able to handle the uri are logged and dropped,
            // and the caller is not told.
            Log.d(this.getClass(), e);
        }
    }

    /**
     * Splits "key=value#key=value" text into Bundle strings, trimming each side: "id=12# tab = 3"
     * gives id "12" and tab "3". Only the first '=' splits a piece, so "a=b=c" gives a "b=c", and
     * a repeated key keeps its last value. A piece without '=' makes substring(0, -1) throw, which
     * nulls the whole result; empty text fails the same way, because it splits into one empty
     * piece, and so does null text.
     */
    public static Bundle parseCodeParams(String paramStr)
    {
        Bundle b;
        try
        {
            String[] params = paramStr.split("#");
            b = new Bundle();

            for (String param : params)
            {
                int equalPos = param.indexOf('=');
                String key = param.substring(0, equalPos).trim();
                String value = param.substring(equalPos + 1).trim();
                b.putString(key, value);
            }
        }
        catch (Exception e)
        {
            b = null;
        }

        return b;
    }
}
