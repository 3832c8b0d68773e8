/*
 * Process-wide entry point that holds the app context and an optional toast callback, plus static
 * helpers that build a share model and open a new ShareDialog for it. setContext has to run before
 * any dialog is shown, because ShareSettings queries the package manager through the stored
 * context; setContext also registers with ShareUtils. The text and URL helpers share nothing when
 * their key input is empty, and the activity URL helper reports an empty URL through the toast
 * callback.
 */
package com.qihoo.lottery.sharesdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qihoo.lottery.sharesdk.R;
import com.qihoo.lottery.sharesdk.model.ShareModel;
import com.qihoo.lottery.sharesdk.model.TextShareModel;
import com.qihoo.lottery.sharesdk.model.UrlShareModel;
import com.qihoo.lottery.sharesdk.utils.Utils;

public class ShareSdk {

    /**
     * Created when the class loads, so getInstance always returns this same object.
     */
    private static final ShareSdk instance = new ShareSdk();

    private Context context;


    private ShowToastCallback callback;

    private ShareSdk(){

    }

    public static synchronized ShareSdk getInstance() {

        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
        ShareUtils.registSharedSDK(context);
    }
    
    public void setShowToastCallback(ShowToastCallback callback) {
        this.callback = callback;
    }
    
    /**
     * Drops the message silently when it is empty or when no callback has been set.
     */
    public void showToast(String log) {
        if (!TextUtils.isEmpty(log) && callback != null) {
            callback.showToast(log);
        }
    }
    
    /**
     * Null or empty text opens no dialog at all.
     */
    public static void shareText(Context context, String text) {
        if (!TextUtils.isEmpty(text)) {
            TextShareModel textShareModel = new TextShareModel();
            textShareModel.setText(text);
            share(context, textShareModel);
        }
    }

    /**
     * An empty URL only produces the invalid-URL toast. Otherwise a null or empty title or
     * description becomes "", and the thumbnail is decoded from the launcher icon resource.
     */
    public static void shareActivityUrl(Context context, String title,
            String url, String desc) {
        if (TextUtils.isEmpty(url)) {
            getInstance().showToast(Utils.getResString(R.string.share_url_invalid));
        } else {
            desc = TextUtils.isEmpty(desc) ? "" : desc;
            title = TextUtils.isEmpty(title) ? "" : title;
            UrlShareModel urlShareModel = new UrlShareModel();
            urlShareModel.setDesc(desc);
            urlShareModel.setUrl(url);
            urlShareModel.setTitle(title);
            urlShareModel.setThumb(BitmapFactory.decodeResource(
                    Utils.getResources(), R.drawable.ic_launcher));
            share(context, urlShareModel);
        }
    }

    public static void shareUrlWithImage(Context context, String title,
            String url, String desc, Bitmap thumb) {
        // Delegates with needRecycle set to true.
        shareUrlWithImage(context, title, url, desc, thumb, true);
    }

    /**
     * A null thumb means nothing is shared and no toast is shown; the URL is not checked in this
     * path.
     */
    public static void shareUrlWithImage(Context context, String title,
            String url, String desc, Bitmap thumb, boolean needRecycle) {
        if (null != thumb) {
            desc = TextUtils.isEmpty(desc) ? "" : desc;
            title = TextUtils.isEmpty(title) ? "" : title;
            UrlShareModel urlShareModel = new UrlShareModel();
            urlShareModel.setDesc(desc);
            urlShareModel.setUrl(url);
            urlShareModel.setTitle(title);
            urlShareModel.setThumb(thumb, needRecycle);
            share(context, urlShareModel);
        }
    }

    /**
     * Each call builds a fresh dialog, so no item lists carry over between shares.
     */
    public static void share(Context context, ShareModel shareModel) {
        new ShareDialog(context).share(shareModel);
    }
    
    public interface ShowToastCallback {
        public void showToast(String log);
    }
}
