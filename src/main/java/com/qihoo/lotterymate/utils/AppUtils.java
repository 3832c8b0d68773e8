/*
 * Gathers app-wide helpers that read package and device state through the App context: heap size,
 * version code and name, device ids, asset text, task checks, restart and quit. The two device-id
 * methods store their hash in AppSharedPrefrence, so each value is computed once and read back on
 * later calls. The guide helpers compare a stored flag and version with the installed version
 * code. isShowGuide is the test, and updateGuideState writes the state it compares against.
 */
package com.qihoo.lotterymate.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.api.ChannelUtil;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.sharedPref.AppSharedPrefrence;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;

public class AppUtils {
    /**
     * Last id returned by getDeviceID; it is overwritten from preferences on every call.
     */
    private static String mDevId = null;
    private static String mDevId2 = null;

    @SuppressLint("NewApi")
    public static int getMemorySize() {
        int memoryCacheSize;
        final Context ctx = App.getContext();
        final ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        final int memoryClass = activityManager.getMemoryClass();
        Log.d(AppUtils.class, "getMemoryClass:" + memoryClass);
        // The large class is used only when the manifest sets largeHeap, shown by FLAG_LARGE_HEAP,
        // and only on Honeycomb or later where that API exists.
        if (isOverHoneycomb() && isLargeHeap(ctx)) {
            memoryCacheSize = activityManager.getLargeMemoryClass();
            Log.d(AppUtils.class, "LargeMemoryClass:" + memoryCacheSize);

        } else {
            memoryCacheSize = memoryClass;
        }
        return memoryCacheSize;
    }

    private static boolean isOverHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static boolean isLargeHeap(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
    }

    /**
     * 获取当前客户端使用的渠道号ID
     *
     * @return 当前渠道号的ID
     */
    public static String getChannel() {
        return ChannelUtil.getChannel();
    }

    /**
     * get App versionCode
     *
     * @return
     */
    public static int getVersionCode() {
        // Returned unchanged if the package lookup throws.
        int versionCode = 1;
        PackageManager mPackageManager = App.getContext().getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = mPackageManager.getPackageInfo(App.getContext().getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (NameNotFoundException e) {
            Log.d(AppUtils.class, e.getCause());
        }
        return versionCode;
    }

    /**
     * get App versionName
     *
     * @return
     */
    public static String getVersionName() {
        String verName = "1.0.0";
        PackageManager mPackageManager = App.getContext().getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = mPackageManager.getPackageInfo(App.getContext().getPackageName(), 0);
            verName = packInfo.versionName;
        } catch (NameNotFoundException e) {
            Log.d(AppUtils.class, e.getCause());
        }
        return verName;
    }

    /**
     * 获取唯一设备号
     */
    public static String getDeviceID() {
        // Preferences are read first so the id stays the same across launches.
        mDevId = AppSharedPrefrence.getDeviceID();
        if (mDevId == null || mDevId.length() <= 0) {
            String strImei = CommonUtils.getIMEI();
            String strMac = CommonUtils.getWifiMac();
            StringBuffer strBuf = new StringBuffer();
            // getWifiMac returns an empty string rather than null, so the length check is what
            // catches a missing MAC.
            if (strImei == null || strImei.length() <= 0 || strMac == null || strMac.length() <= 0) {
                // When either part is missing, a random UUID is hashed instead; it stays stable
                // only because it is saved right after.
                strBuf.append(UUID.randomUUID().toString());
            } else {
                strBuf.append(strImei);
                strBuf.append(strMac);
            }
            // For example, IMEI "a" plus MAC "b" hashes the string "ab"; saving the result makes
            // later calls skip this branch.
            mDevId = StringUtil.MD5Encode(strBuf.toString());
            AppSharedPrefrence.setDeviceID(mDevId);
        }

        return mDevId;
    }

    /**
     * 获取唯一设备号2
     * 使用IMEI和AndroidID和硬件序列号计算MD5
     */
    public static String getDeviceM2() {
        mDevId2 = AppSharedPrefrence.getDeviceM2();
        // Uses the same caching scheme as getDeviceID, but hashes IMEI, Android ID and hardware
        // serial together.
        if (!TextUtils.isEmpty(mDevId2)) return mDevId2;

        String strImei = CommonUtils.getIMEI();
        String androidId = CommonUtils.getAndroidId();
        String serialNo = CommonUtils.getDeviceSerial();

        StringBuffer strBuf = new StringBuffer();
        // If any one of the three is empty, a random UUID is hashed instead.
        if (TextUtils.isEmpty(strImei) || TextUtils.isEmpty(androidId) || TextUtils.isEmpty(serialNo)) {
            strBuf.append(UUID.randomUUID().toString());
        } else {
            strBuf.append(strImei);
            strBuf.append(androidId);
            strBuf.append(serialNo);
        }

        mDevId2 = StringUtil.MD5Encode(strBuf.toString());
        AppSharedPrefrence.setDeviceM2(mDevId2);
        return mDevId2;
    }

    /**
     * Reads a whole asset file as UTF-8 text; any exception leaves the result as an empty string.
     */
    public static String getFromAssets(String fileName) {
        String result = "";
        InputStream in = null;
        try {
            in = App.getContext().getResources().getAssets().open(fileName);
            // The buffer is sized from available() and filled by a single read call.
            int lenght = in.available();
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            result = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;

    }

    /**
     * 可以判断已知app是否启动
     *
     * @return boolean
     */
    public static boolean isActivityRunning(Context context, Class<? extends Activity> actClassName) {
        // Returns true only when the class resolves to a component and is the base activity of one
        // of the ten most recent tasks. An activity that sits higher up in a task does not count.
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

    public static void rebootApp() {
        Context context = App.getContext();
        // Starts the package's launcher activity again. CLEAR_TOP with SINGLE_TOP reuses an
        // existing instance and drops the activities above it. NEW_TASK is needed because the
        // start comes from the application context.
        Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /** 发通知退出整个应用 */
    public static void quitAPP() {
        // Only posts a QuitAppEvent on the default EventBus; closing the screens is left to
        // whatever subscribes to it.
        EventBus.getDefault().post(new MyEvent.QuitAppEvent());
    }


    /** 检查包是否存在 */
    public boolean checkPackage(String packageName){
        // Unlike the other helpers, this one needs an AppUtils instance. A null or empty name
        // returns false without a lookup; otherwise NameNotFoundException means the package is
        // absent.
        if (packageName == null || "".equals(packageName)){
            return false;
        }
        try{
            App.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        }catch (NameNotFoundException e){
            return false;
        }
    }

    /**
     * Guide
     * @return
     */
    public static boolean isShowGuide(){
        // Returns true when the stored flag is false or the stored version differs from the
        // installed one. For example, stored 3 and installed 4 gives true whatever the flag is.
        boolean isShowGuide =AppSharedPrefrence.isShowGuide();
        int oldV=AppSharedPrefrence.getVersionLocal();
        int newV=AppUtils.getVersionCode();
        return !isShowGuide||oldV!=newV;
    }

    public static void updateGuideState(){
        int newV=AppUtils.getVersionCode();
        // Writes only when isShowGuide is true: it stores the current version code and sets the
        // flag to false.
        if(isShowGuide()){
            AppSharedPrefrence.saveVersionLocal(newV);
            AppSharedPrefrence.setIsShowGuide(false);
        }
    }
}
