/*
 * Static helpers built on the App context: camera and gallery intents for activities or support
 * fragments, resource and inflater lookups, keyboard control, colored spans, intents built from
 * class names, device identifiers, screen size and package checks. Most methods need no Context
 * from the caller because they call App.getContext() themselves. AppUtils builds its device ids
 * from getIMEI, getWifiMac, getAndroidId and getDeviceSerial, so a null or empty result here
 * decides whether a random UUID is used there.
 */
package com.qihoo.lotterymate.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.server.utils.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class CommonUtils {

    public static Context getAppInstance() {
        return App.getContext();
    }

    public static void callSysPhoto(Activity activity, String photoPath, String photoName, int requestCode) {
        //文件名
        if (activity == null) return;
        // Nothing is started unless external storage is mounted, so the caller then receives no
        // result for its request code.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("orientation", 0);
                // With a path, the directory is created if needed and the camera is told to write
                // full-size output to path/photoName. Without a path, the camera returns only a
                // small bitmap in the result data.
                if (!TextUtils.isEmpty(photoPath)) { //文件路径
                    File file = new File(photoPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File file1 = new File(photoPath, photoName);
                    Uri uri = Uri.fromFile(file1);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }

                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                // Failures, such as no camera app being present, are logged and swallowed.
                Log.d("callSysPhoto", e.getCause());
            }
        }
    }

    /**
     * Same as the Activity version, but the result is delivered to the fragment's
     * onActivityResult.
     */
    public static void callSysPhoto(Fragment fragment, String photoPath, String photoName, int requestCode) {
        //文件名
        if (fragment == null) return;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("orientation", 0);
                if (!TextUtils.isEmpty(photoPath)) { //文件路径
                    File file = new File(photoPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File file1 = new File(photoPath, photoName);
                    Uri uri = Uri.fromFile(file1);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }

                fragment.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                Log.d("callSysPhoto", e.getCause());
            }
        }
    }

    public static void callLocalGalley(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void callLocalGalley(Fragment fragment, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, requestCode);
    }

    private static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static boolean isLargeHeap(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return App.getContext().getResources().getDisplayMetrics();
    }

    public static Resources getResources() {
        return App.getContext().getResources();
    }


    /**
     * formatArgs fill the placeholders of the string resource, as String.format would.
     */
    public static String getResString(int resStringId, Object... formatArgs) {
        return App.getContext().getResources().getString(resStringId, formatArgs);
    }

    public static LayoutInflater getLayoutInflater() {
        return (LayoutInflater) App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static int getResColor(int colorId) {
        return App.getContext().getResources().getColor(colorId);
    }

    /**
     * 隐藏输入框
     *
     * @param view
     */
    public static void hideInputMethod(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);// 隐藏键盘
        }
    }

    /**
     * 打开输入框
     *
     * @param view
     */
    public static void showInputMethod(View view) {
        if (view != null) {
            // Focus is requested first because the input method only shows for a focused view.
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);// 显示键盘
        }
    }

    public static Drawable getResDrawable(int id) {
        return App.getContext().getResources().getDrawable(id);
    }

    public static int getColor(int resID) {
        return App.getContext().getResources().getColor(resID);
    }

    public static Resources getAppResource() {
        return App.getContext().getResources();
    }

    /**
     * 设置EditText的内容
     */
    public static void setEditText(EditText edt, String str) {
        if (str != null && edt != null) {
            edt.setText(str);
            // Moves the cursor to the end of the new text.
            edt.setSelection(edt.length());
        }
    }

    /**
     * 设置某一字体颜色
     *
     * @param source 需要改变颜色的字符串
     * @param color  需要变为的颜色值
     * @return SpannableString
     */
    public static SpannableString setSubStrColor(String source, int color) {
        // Colors the whole string; a null source gives null.
        return source == null ? null : setSubStrColor(source, 0, source.length(), color);
    }

    /**
     * 把字符串构造成对应的Intent
     *
     * @param activityClassName
     * @return
     */
    public static Intent getIntentByName(String activityClassName, Context context) {
        Intent intent = null;
        try {
            // An empty name or null context returns null, and an unknown class name is caught and
            // also returns null.
            if (!TextUtils.isEmpty(activityClassName) && context != null) {
                Class<?> clazz = Class.forName(activityClassName);
                intent = new Intent(context, clazz);
                // SINGLE_TOP reuses the activity if it is already at the top of the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } catch (Exception e) {
            Log.d(CommonUtils.class, e);
        }
        return intent;
    }

    /**
     * 设置某一字符串某一段的颜色
     *
     * @param source
     * @param start
     * @param end
     * @param color
     * @return SpannableString
     */
    public static SpannableString setSubStrColor(String source, final int start, final int end, int color) {
        if (source == null) return null;
        SpannableString sq = new SpannableString(source);
        // Bounds are clamped. For "abcdef", start -2 becomes 0, and end 10 or -1 becomes 6, so all
        // six characters are colored.
        int correctStart = start > 0 ? start : 0,
                correctEnd = (end <= source.length()) && (end >= 0) ? end : source.length();

        // INCLUSIVE_EXCLUSIVE means text inserted at the span's start takes the color, but text
        // inserted at its end does not.
        sq.setSpan(new ForegroundColorSpan(color), correctStart, correctEnd,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return sq;
    }

    /**
     * 可以判断已知app是否启动
     *
     * @return boolean
     */
    public static boolean isActivityRunning(Context context, Class<? extends Activity> actClassName) {
        // Same check as AppUtils.isActivityRunning: the activity must resolve and be the base
        // activity of one of the ten most recent tasks.
        Intent intent = new Intent(context, actClassName);
        ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
        boolean bIsExist = false;
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            Log.d("TAG", "---startAndExit---taskInfoList.size:" + taskInfoList.size());
            for (RunningTaskInfo taskInfo : taskInfoList) {
                Log.d("TAG", "---startAndExit---taskInfo:" + taskInfo.baseActivity);
                if (taskInfo.baseActivity.equals(cmpName))
                    // 说明它已经启动了
                {
                    bIsExist = true;
                    // 找到任务栈了
                    break;
                }
            }
        }
        return bIsExist;
    }


    public static String getIMEI() {
        TelephonyManager tm = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Stays null when there is no telephony service, no device id, or the call throws, for
        // example because a permission is missing.
        String imei = null;
        try {
            if (tm != null && tm.getDeviceId() != null) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    public static String getWifiMac() {
        // Starts empty, so a missing MAC yields "" rather than null.
        String mac = "";
        try {
            WifiManager wifi = (WifiManager) App.getContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // Both the info and its address are checked, so neither null reaches the caller.
            if (info != null && info.getMacAddress() != null) {
                mac = info.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(CommonUtils.class, "mac:" + mac);
        return mac;
    }

    /**
     * 获取当前设备的序列号
     */
    public static String getDeviceSerial() {
        String serial = null;
        try {
            // SystemProperties is a hidden class, so it is reached by reflection. Its get method
            // is static, so the receiver passed to invoke is ignored.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // Reads the "ro.serialno" property; any reflection failure leaves the result null.
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * 获取ANDROID_ID
     */
    public static String getAndroidId() {
        // Reads the ANDROID_ID setting through the app's content resolver.
        return Settings.System.getString(CommonUtils.getAppInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    //判断json字符串是否为空
    public static boolean isJsonStringEmpty(String respStr) {
        // Treats null, "", "{}" and "[]" as empty; spaced forms such as "{ }" do not match.
        if (null == respStr || "".equals(respStr) || "{}".equals(respStr) || "[]".equals(respStr)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置界面入场动画效果
     *
     * @param view
     */
    public static void setupLayoutAnimation(final View view) {
        // All four deltas are zero, so the view stays in place for the 700 ms the animation runs.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, 0);
        animate.setDuration(700);//动画持续时间
        view.setAnimation(animate);
        animate.start();
    }

    public static int getScreenWidth() {
        DisplayMetrics dm = App.getContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Returns the shorter side whatever the orientation: 1920x1080 in landscape gives 1080.
        if (width > height) {
            return height;
        }
        return width;
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = App.getContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Returns the longer side whatever the orientation: 1080x1920 in portrait gives 1920.
        if (width > height) {
            return width;
        }
        return height;
    }

    public static final boolean isApkInstalled(Context ctx, String pkgName) {
        try {
            // NameNotFoundException is the not-installed signal. GET_UNINSTALLED_PACKAGES also
            // finds packages that were removed but kept their data.
            ctx.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
