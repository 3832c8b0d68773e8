/*
 * Builds share targets for ShareDialog: a fixed list of SDK channels from the share_apps table,
 * and a list of system apps found by querying activities for ACTION_SEND with a given MIME type. A
 * resolved app is kept only if its package name contains a white-list entry and neither its
 * package nor activity name contains a black-list entry. Each kept app gets a display name and a
 * flag by matching its activity name against known package strings. An SMS item is appended when
 * no resolved item has the SMS display name. The package manager comes from the context stored in
 * ShareSdk, so ShareSdk.setContext must run first.
 */
package com.qihoo.lottery.sharesdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.qihoo.lottery.sharesdk.R;
import com.qihoo.lottery.sharesdk.api.ShareDialog.ShareItem;
import com.qihoo.lottery.sharesdk.api.ShareDialog.SysShareItem;
import com.qihoo.lottery.sharesdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShareSettings {

    public static final String TAG = "ShareSettings";

    /**
     * Channel identifiers passed to ShareUtils.share to say which grid the tapped item came from.
     */
    public static final int SYSTEM_SHARE = 1;
    public static final int SDK_SHARE = 2;

    /**
     * The APP_FLAG values are distinct powers of two; 0 matches what getShareAppKey returns for an
     * app it does not recognise.
     */
    public static final int APP_FLAG_DISABLE = 0;
    public static final int APP_FLAG_WX = 1;
    public static final int APP_FLAG_WX_TIMELINE = 2;
    public static final int APP_FLAG_SINA_WEIBO = 4;
    public static final int APP_FLAG_QQ = 8;
    public static final int APP_FLAG_QQ_ZONE = 16;
    public static final int APP_FLAG_LINE = 32;
    public static final int APP_FLAG_SMS = 64;
    public static final int APP_FLAG_SMS_MANUL = 128;  //手动添加的短信分享项的标志位

    //share app info: id, sortID, name, logo
    public static int[][] share_apps = {
        {APP_FLAG_WX, 0, R.string.name_weixin, R.drawable.icon_weixin},
        {APP_FLAG_WX_TIMELINE, 1, R.string.name_weixin_timeline, R.drawable.weixin_pengyouquan}
    };

    /**
     * MIME types used as the intent type when querying share activities.
     */
    public static final String SHARE_TYPE_TEXT = "text/plain";
    public static final String SHARE_TYPE_IMAGE = "image/*";

    /**
     * Builds one item per table row in table order, reading columns by index: 0 id, 1 sortID, 2
     * name string resource, 3 drawable resource. Each call returns a new list.
     */
    public static ArrayList<ShareItem> getSdkShareItems() {
        ArrayList<ShareItem> items = new ArrayList<ShareItem>();
        for (int index=0;index<share_apps.length;index++) {
            int[] share_app = share_apps[index];

            ShareItem item = new ShareItem();
            item.setId(share_app[0]);
            item.setSortID(share_app[1]);
            item.setName(Utils.getResString(share_app[2]));
            item.setLogo(Utils.getResDrawable(share_app[3]));
            items.add(item);
        }

        return items;
    }

    /**
     * The SMS check compares display names with the name_mms string. A resolved app that
     * getShareAppName labels as messaging therefore suppresses the manual SMS item, which is
     * otherwise appended last.
     */
    public static ArrayList<SysShareItem> getSysShareItems(String contentType) {

        List<ResolveInfo> shareSysApps = getFilterdShareApps(contentType);
        if (shareSysApps != null) {
            ArrayList<SysShareItem> sysShareItems = createSysSharedItems(getFilterdShareApps(contentType));
            boolean hasSmsItem = false;
            for (SysShareItem sysShareItem : sysShareItems) {
                if (sysShareItem.getName().equals(Utils.getResString(R.string.name_mms))) {
                    hasSmsItem = true;
                    break;
                }
            }
            if (!hasSmsItem) {
                sysShareItems.add(createSmsShareItem());
            }

            return sysShareItems;
        } else {
            return null;
        }
    }
    /**
     * Asks the package manager for activities that handle ACTION_SEND in the default category for
     * this MIME type, with no extra flags.
     */
    private static List<ResolveInfo> getSystemShareAppInfos(Context context, String contentType) {
        List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType(contentType);
        PackageManager manager = context.getPackageManager();
        mApps = manager.queryIntentActivities(intent, 0);
        return mApps;
    }

    /**
     * The white-list loop is outermost, so kept apps are grouped in white-list order, and an app
     * is added once for each white-list entry its package name contains.
     */
    private static List<ResolveInfo> getFilterdShareApps(String contentType) {
        List<ResolveInfo> mApps = getSystemShareAppInfos(ShareSdk.getInstance().getContext(), contentType);
        List<ResolveInfo> mFilteredApps = new ArrayList<ResolveInfo>();
        String[] shareWhiteBill = Utils.getResStringArray(R.array.shared_white_bill);
        for (String whiteItem : shareWhiteBill) {
            for (ResolveInfo info : mApps) {
                if (info.activityInfo.packageName.contains(whiteItem)
                        && !isInBlackBill(info)) {
                    mFilteredApps.add(info);
                }
            }
        }

        // Logs the label, package and activity name of each kept app.
        for (ResolveInfo info : mFilteredApps) {
            Log.d("share settings", "label = " + info.loadLabel(ShareSdk.getInstance().getContext().getPackageManager())
                    + ";packageName = " + info.activityInfo.packageName
                    + ";activityName = " + info.activityInfo.name);
        }
        return mFilteredApps;
    }

    /**
     * Matches by substring against both the package name and the activity name; the first
     * black-list entry found ends the search.
     */
    private static boolean isInBlackBill(ResolveInfo info) {
        boolean isInBlackBill = false;
        String[] shareBlackBill = Utils.getResStringArray(R.array.share_black_bill);
        for (String blackItem : shareBlackBill) {
            if (info.activityInfo.packageName.contains(blackItem)
                    || info.activityInfo.name.contains(blackItem)) {
                isInBlackBill = true;
                break;
            }
        }
        return isInBlackBill;
    }

    /**
     * The manual SMS item carries APP_FLAG_SMS_MANUL rather than APP_FLAG_SMS, and it has no
     * package or class name, which keeps it apart from a resolved messaging app.
     */
    private static SysShareItem createSmsShareItem() {
        SysShareItem smsItem = new SysShareItem();
        smsItem.setLogo(Utils.getResDrawable(R.drawable.icon_sms));
        smsItem.setId(APP_FLAG_SMS_MANUL);
        smsItem.setName(Utils.getResString(R.string.name_mms));
        return smsItem;
    }

    private static SysShareItem createShareItem(ResolveInfo resolveInfo) {
        PackageManager pManager = ShareSdk.getInstance().getContext().getPackageManager();
        SysShareItem item = new SysShareItem();
        item.setLogo(resolveInfo.loadIcon(pManager));
        item.setName(getShareAppName(resolveInfo, pManager));
        item.setId(getShareAppKey(resolveInfo));
        item.setPkgName(resolveInfo.activityInfo.packageName);
        item.setClassName(resolveInfo.activityInfo.name);
        return item;
    }

    /**
     * A null or empty input gives an empty list, never null.
     */
    private static ArrayList<SysShareItem> createSysSharedItems(List<ResolveInfo> apps) {
        ArrayList<SysShareItem> items = new ArrayList<SysShareItem>();
        if (apps != null && !apps.isEmpty()) {
            for (ResolveInfo resolveInfo : apps) {
                items.add(createShareItem(resolveInfo));
            }
        }
        return items;
    }

    /**
     * Checks run in a fixed order and the first substring match wins; the timeline string is
     * tested before the plain one, so an activity name containing both gets the timeline name.
     * Unmatched apps use their own label, and a null info or manager gives "".
     */
    private static String getShareAppName(ResolveInfo info,PackageManager pManager){
        String name = "";
        if(info!=null&&pManager!=null){
            if (info.activityInfo.name.contains(Utils.getResString(R.string.pkgName_line))) {
                name = Utils.getResString(R.string.name_line);
            }
            else if (info.activityInfo.name.contains(Utils.getResString(R.string.pkgName_mms))) {
                name = Utils.getResString(R.string.name_mms);
            }
            else if (info.activityInfo.name.contains(Utils.getResString(R.string.pkgName_mobileqq))) {
                name = Utils.getResString(R.string.name_mobile_qq);
            }
            else if (info.activityInfo.name.contains(Utils.getResString(R.string.pkgName_qzone))) {
                name = Utils.getResString(R.string.name_qzone);
            }
            else if (info.activityInfo.name.contains(Utils.getResString(R.string.pkgName_sinaweibo))) {
                name = Utils.getResString(R.string.name_sina_weibo);
            }
            else if (info.activityInfo.name.contains(Utils.getResString(R.string.pkgName_weixin_timeLine))) {
                name = Utils.getResString(R.string.name_weixin_timeline);
            }
            else if (info.activityInfo.name.contains(Utils.getResString(R.string.pkgName_weixin))) {
                name = Utils.getResString(R.string.name_weixin);
            }else{
                name = info.loadLabel(pManager).toString();
            }
        }

        return name;
    }

    /**
     * Uses the same match order as getShareAppName, so an app's flag and display name stay
     * consistent. If the two chains drift apart, items would show one name while carrying another
     * flag. Unmatched or null info gives 0.
     */
    private static int getShareAppKey(ResolveInfo info) {
        int key = 0;
        if(info != null){
            if (info.activityInfo.name.contains(Utils.getResString(R.string.pkgName_line))) {
                key = APP_FLAG_LINE;
            }
            else if (info.activityInfo.name.contains(Utils.getResString(R.string.pkgName_mms))) {
                key = APP_FLAG_SMS;
            }
            else if (info.activityInfo.name.contains(Utils.getResString(R.string.pkgName_mobileqq))) {
                key = APP_FLAG_QQ;
            }
            else if (info.activityInfo.name.contains(Utils.getResString(R.string.pkgName_qzone))) {
                key = APP_FLAG_QQ_ZONE;
            }
            else if (info.activityInfo.name.contains(Utils.getResString(R.string.pkgName_sinaweibo))) {
                key = APP_FLAG_SINA_WEIBO;
            }
            else if (info.activityInfo.name.contains(Utils.getResString(R.string.pkgName_weixin_timeLine))) {
                key = APP_FLAG_WX_TIMELINE;
            }
            else if (info.activityInfo.name.contains(Utils.getResString(R.string.pkgName_weixin))) {
                key = APP_FLAG_WX;
            }
        }

        return key;
    }

}
