/*
 * Carries out a share request that the share dialog has already resolved to a target, either by
 * firing an explicit Android intent at a chosen app component or by sending a message through the
 * WeChat open SDK. share is the entry point: the share type picks the system path or the SDK path,
 * and the concrete ShareModel subclass (text, image or URL) then picks the payload. Every path
 * gets its Context and toast display from the ShareSdk singleton, so that singleton must be set up
 * before any share call. registToWX registers the same app ID with WeChat that shareToWx later
 * sends requests under.
 */
package com.qihoo.lottery.sharesdk.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo.lottery.sharesdk.R;
import com.qihoo.lottery.sharesdk.model.ImageShareModel;
import com.qihoo.lottery.sharesdk.model.ShareModel;
import com.qihoo.lottery.sharesdk.model.TextShareModel;
import com.qihoo.lottery.sharesdk.model.UrlShareModel;
import com.qihoo.lottery.sharesdk.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * 具体分享方法
 */
public class ShareUtils {
    /**
     * WeChat app ID, used both when registering with WeChat and when creating the API object that
     * sends each request, so the two always match.
     */
    public static final String APP_ID_WEIXIN = "WEIXIN_APP_ID_PLACEHOLDER";

    /**
     * A null model or item makes this a silent no-op. Any exception from either path, including
     * the ActivityNotFoundException that startActivity throws when no app handles an intent, is
     * turned into a generic failure toast instead of being thrown to the caller.
     */
    public static void share(int shareType, ShareDialog.ShareItem shareItem, ShareModel model) {
        if (model == null || shareItem == null) {
            return;
        }
        try {
            // 1 为系统分享，其余走 SDK 分享
            if (shareType == ShareSettings.SYSTEM_SHARE) {
                sysShare(shareItem, model);
            } else {
                // For SDK shares the item's id is read as an app flag, not as a component.
                sdkShare(shareItem.getId(), model);
            }
        } catch (Exception e) {
            ShareSdk.getInstance().showToast("分享失败");
        }
    }

    private static void sysShare(ShareDialog.ShareItem shareItem, ShareModel model) {
        if (shareItem == null || model == null)
            return;
        // Only SysShareItem carries a package and class name, so other item types, and model types
        // other than the three handled, are ignored without any message.
        if (shareItem instanceof ShareDialog.SysShareItem) {
            ShareDialog.SysShareItem sysShare = (ShareDialog.SysShareItem) shareItem;
            if (model instanceof TextShareModel) {
                sysShareText(sysShare.getPkgName(), sysShare.getClassName(),
                        sysShare.getId(), ((TextShareModel) model).getText());
            } else if (model instanceof ImageShareModel) {
                sysShareImage(sysShare.getPkgName(), sysShare.getClassName(),
                        sysShare.getId(), model.getDesc(),
                        ((ImageShareModel) model).getBmpPath());
            } else if (model instanceof UrlShareModel) {
                sysShareUrl(sysShare.getPkgName(), sysShare.getClassName(),
                        sysShare.getId(), ((UrlShareModel) model).getUrl(), model.getDesc(),
                        ((UrlShareModel) model).getThumb());
            }
        }
    }

    private static void sdkShare(int appFlag, ShareModel model) {
        if (model == null) {
            return;
        }
        // Only the two WeChat flags are handled here; any other flag returns without sharing or
        // showing a toast.
        switch (appFlag) {
            case ShareSettings.APP_FLAG_WX: // 微信好友
                shareToWx(model, false);
                break;
            case ShareSettings.APP_FLAG_WX_TIMELINE: // 微信朋友圈
                shareToWx(model, true);
                break;
            default:
                break;
        }
    }

    private static void shareToWx(ShareModel model, boolean isTimeLine) {
        // Checks that the WeChat package is installed before anything is built, so the user gets
        // an install hint rather than a failed send.
        if (!checkPackage("com.tencent.mm")) {
            ShareSdk.getInstance().showToast("请先安装微信客户端");
            return;
        }
        // Stays null when the model has no usable payload, which the null check further down turns
        // into a failure toast.
        WXMediaMessage.IMediaObject mediaOjbect = null;
        WXMediaMessage sendMsg = new WXMediaMessage();
        String type = "";
        if (model instanceof TextShareModel) {
            type = "text";
            String msg = ((TextShareModel) model).getText();
            mediaOjbect = new WXTextObject(msg);
        } else if (model instanceof ImageShareModel) {
            type = "image";
            ImageShareModel imgShareModel = (ImageShareModel) model;
            if (imgShareModel.getBmp() != null) {
                mediaOjbect = new WXImageObject(imgShareModel.getBmp());
                // WeChat limits the size of thumbnail data, so the image is shrunk before it is
                // encoded, while the full bitmap goes into the media object unchanged.
                Bitmap thumbBmp = resizeBitmap(imgShareModel.getBmp());
                sendMsg.thumbData = Utils.bmpToByteArray(thumbBmp, true);
            }
        } else if (model instanceof UrlShareModel) {
            type = "webpage";
            UrlShareModel urlShareModel = (UrlShareModel) model;
            mediaOjbect = new WXWebpageObject();
            ((WXWebpageObject) mediaOjbect).webpageUrl = urlShareModel.getUrl();
            // On the timeline the description is used as the title; in a one-to-one chat the
            // model's own title is used. The description is set in both cases further down.
            sendMsg.title = isTimeLine ? urlShareModel.getDesc()
                    : urlShareModel.getTitle();
            if (urlShareModel.getThumb() != null) {
                sendMsg.thumbData = Utils.bmpToByteArray(
                        resizeBitmap(urlShareModel.getThumb()), true);
                // The caller's thumbnail is recycled only after its bytes have been produced, and
                // only when the model asks for it.
                if (urlShareModel.isNeedRecycle()) {
                    urlShareModel.getThumb().recycle();
                }
            } else {
                // With no thumbnail supplied, the launcher icon is decoded and shrunk in its
                // place, so a webpage message always carries a thumbnail.
                sendMsg.thumbData = Utils.bmpToByteArray(resizeBitmap(BitmapFactory.decodeResource(Utils.getResources(), R.drawable.ic_launcher)),true);
            }
        }

        // Reached for an image model without a bitmap, or for a model type not matched above.
        if (mediaOjbect == null) {
            ShareSdk.getInstance().showToast("分享失败");
            return;
        }
        sendMsg.description = model.getDesc();
        sendMsg.mediaObject = mediaOjbect;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is the type followed by the current milliseconds, for example
        // "webpage" plus the clock digits, which tells apart requests sent at different moments.
        req.transaction = buildTransaction(type);
        req.message = sendMsg;
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        IWXAPI api = WXAPIFactory.createWXAPI(ShareSdk.getInstance()
                .getContext(), APP_ID_WEIXIN);
        // sendReq returning true only means the request was handed to WeChat, not that the user
        // finished sharing.
        if (!api.sendReq(req)) {
            ShareSdk.getInstance().showToast(
                    isTimeLine ? "朋友圈分享失败" : "微信分享失败");
        }
    }

    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Creates the API with signature checking turned on and registers the app ID with WeChat.
     */
    public static void registToWX(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID_WEIXIN, true);
        api.registerApp(APP_ID_WEIXIN);
    }

    public static void registSharedSDK(Context context) {
        registToWX(context);
    }

    /**
     * 调用系统短信发送文本
     *
     * @param text
     */
    public static void sendSmsText(String text) {
        // A null text becomes an empty body, so the extra is never null.
        if (TextUtils.isEmpty(text))
            text = "";
        // A "smsto:" URI with no number opens the messaging app's composer with the recipient left
        // blank.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", text);
        // The shared Context may not be an Activity, so a new task flag is needed for
        // startActivity to succeed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ShareSdk.getInstance().getContext().startActivity(intent);
    }

    /**
     * 调用系统短信发送图片
     *
     * @param path
     * @param desc
     */
    public static void sendSmsImage(String path, String desc) {
        if (TextUtils.isEmpty(desc))
            desc = "";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri streamUri = Uri.parse(path);
        intent.putExtra(Intent.EXTRA_STREAM, streamUri.getScheme() == null
                ? Uri.fromFile(new File(path)) : streamUri);
        intent.putExtra("subject", "示例足彩-图片分享");
        intent.putExtra("sms_body", desc);
        intent.putExtra(Intent.EXTRA_TEXT, desc);
        intent.setType("image/*");
        // Restricts the intent to that one messaging package. If it is absent, startActivity
        // throws, which the callers catch to fall back to plain text.
        intent.setPackage("com.android.mms");
        ShareSdk.getInstance().getContext().startActivity(intent);
    }

    /**
     * 调用系统分享发送文本
     *
     * @param pkgName
     * @param text
     */
    private static void sysShareText(String pkgName, String className,
                                     int appFlag, String text) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        // The manual SMS flag skips the stored component and goes through the SMS composer
        // instead.
        if (appFlag == ShareSettings.APP_FLAG_SMS_MANUL) {
            sendSmsText(text);// 特殊处理短信
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setComponent(new ComponentName(pkgName, className));
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The SMS body is also set so that messaging apps that read it rather than EXTRA_TEXT
            // still show the text.
            intent.putExtra("sms_body", text);
            ShareSdk.getInstance().getContext().startActivity(intent);
        }
    }

    /**
     * 调用系统分享发送图片
     *
     * @param pkgName
     * @param imgPath
     */
    private static void sysShareImage(String pkgName, String className,
                                      int appFlag, String desc, String imgPath) {
        // An empty path only produces a toast; no intent is sent.
        if (TextUtils.isEmpty(imgPath)) {
            ShareSdk.getInstance().showToast("图片路径为空");
        } else {
            if (appFlag == ShareSettings.APP_FLAG_SMS_MANUL) {
                // 特殊处理短信
                try {
                    // If the image SMS cannot be started, the description is still sent as a
                    // text-only SMS.
                    sendSmsImage(imgPath, desc);
                } catch (Exception e) {
                    sendSmsText(desc);
                }
            } else {
                File f = new File(imgPath);
                // The file must exist as a regular file before a file Uri is handed to another
                // app; otherwise the user is told the image is missing.
                if (null != f && f.exists() && f.isFile()) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setComponent(new ComponentName(pkgName, className));
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "分享图片");
                    intent.putExtra(Intent.EXTRA_TEXT, desc);
                    intent.putExtra("sms_body", desc);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ShareSdk.getInstance().getContext().startActivity(intent);
                } else {
                    ShareSdk.getInstance().showToast("图片资源不存在");
                }
            }
        }
    }

    /**
     * 调用系统分享URL
     *
     * @param pkgName
     * @param url
     */
    private static void sysShareUrl(String pkgName, String className,
                                    int appFlag, String url, String desc, Bitmap bmp) {
        // A thumbnail bitmap is required even for targets that are later sent only text, because
        // the saved file gates the whole branch.
        if (bmp == null) {
            ShareSdk.getInstance().showToast("图片路径为空");
        } else {
            // A fixed file name on external storage is used, so each URL share overwrites the
            // previous temporary image.
            String imgPath = Environment.getExternalStorageDirectory()
                    + "/share_image_temp.png";
            boolean isSaveOk = Utils.saveBitmapLocalTemp(imgPath, bmp);
            if (!isSaveOk) {
                ShareSdk.getInstance().showToast("分享图片路径错误");
            } else {
                if (TextUtils.isEmpty(url)) {
                    url = "http://lottery.example";
                }
                // Text for this target is the description, a space and the URL, tried first with
                // the image and then as plain text.
                if (appFlag == ShareSettings.APP_FLAG_SMS_MANUL) {
                    // 特殊处理短信
                    try {
                        sendSmsImage(imgPath, desc + " " + url); // 优先发送图片和文本
                    } catch (Exception e) {
                        sendSmsText(desc + " " + url);
                    }
                } else {
                    File f = new File(imgPath);
                    if (null != f && f.exists() && f.isFile()) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setComponent(new ComponentName(pkgName, className));
                        // 这两个目标只发送文本
                        if (appFlag == ShareSettings.APP_FLAG_QQ
                                || appFlag == ShareSettings.APP_FLAG_LINE) {

                            // These two targets get the text without EXTRA_STREAM, even though the
                            // image was saved.
                            intent.setType("text/plain");
                        } else {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                            intent.setType("image/*");

                        }
                        intent.putExtra(Intent.EXTRA_SUBJECT, "分享图片");

                        // The same combined string goes into text, title and SMS body so that
                        // whichever extra the receiving app reads carries the link.
                        intent.putExtra(Intent.EXTRA_TEXT, desc + " " + url);
                        intent.putExtra(Intent.EXTRA_TITLE, desc + " " + url);
                        intent.putExtra("sms_body", desc + " " + url);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ShareSdk.getInstance().getContext().startActivity(intent);
                    } else {
                        ShareSdk.getInstance().showToast("图片资源不存在");
                    }
                }
            }
        }
    }

    /**
     * Returns a bitmap whose reported byte count is at most about 32 KB, or the original one when
     * it is already smaller.
     */
    private static Bitmap resizeBitmap(Bitmap bmp) {
        if (bmp == null)
            return null;
        int maxSize = 1024 * 32;
        int size = Utils.getBitmapByteCount(bmp);
        if (size >= maxSize) {
            // The side lengths are scaled by the square root of the size ratio, so the area, and
            // with it the byte count, shrinks by the full ratio. For example, with a reported
            // 131072 bytes, per = sqrt(32768 / 131072) = 0.5, and a 256x128 bitmap becomes 128x64,
            // about a quarter of the bytes.
            double per = Math.sqrt(maxSize * 1.0 / size);
            Bitmap ret = Bitmap.createScaledBitmap(bmp,
                    (int) (bmp.getWidth() * per),
                    (int) (bmp.getHeight() * per), false);
            return ret;
        }
        // The caller may get back the very bitmap it passed in, not a copy.
        return bmp;
    }

    /**
     * 通过包名判断是否安装了
     *
     * @param packageName
     */
    public static boolean checkPackage(String packageName) {
        // Null or empty names count as not installed without asking the package manager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            ShareSdk.getInstance()
                    .getContext()
                    .getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            // Reaching this point means the package manager found the package; a missing one
            // surfaces as NameNotFoundException, which maps to false.
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
