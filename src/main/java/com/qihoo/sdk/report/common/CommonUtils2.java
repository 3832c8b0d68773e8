package com.qihoo.sdk.report.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.network.NetworkUploader;
import com.qihoo.sdk.report.objects.LocationInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.TimeZone;

public class CommonUtils2 {

    private static final String POLICY_PREFS = "QH_SDK_ReportPolicy";
    private static final String POLICY_KEY = "local_report_policy";
    /**
     * 1: stored data is sent on the report timer; 0: it waits for the next session report.
     */
    private static final long DEFAULT_REPORT_POLICY = 1;

    public static boolean isLevelEnabled(int configLevel, int flag) {
        return (configLevel & flag) == flag;
    }

    public static String stackTraceOf(Exception exception) {
        StringWriter writer = new StringWriter();
        exception.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static void log(String tag, String msg) {
        if (QHStatAgent.isLoggingEnabled()) {
            Log.d(tag, msg);
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Sends the stored data and the payloads of failed sends, when uploading is allowed or force
     * is set.
     */
    public static void sendPending(Context context, boolean force) {
        if (force || isUploadAllowed(context)) {
            NetworkUploader.upload(context.getApplicationContext());
        }
    }

    /**
     * Uploads need a network, and the app in the foreground unless background upload is enabled.
     */
    public static boolean isUploadAllowed(Context context) {
        return isOnline(context) && (ForegroundMonitor.isForeground()
                || KeyValueStore.get(context, "enableBackgroundUpload", 0L) == 1L);
    }

    /**
     * The name of the screen the context belongs to.
     */
    public static String getSessionId(Context context) {
        return context.getClass().getName();
    }

    public static long getReportPolicy(Context context) {
        return PolicyStore.get(POLICY_PREFS, context, POLICY_KEY, DEFAULT_REPORT_POLICY);
    }

    public static int getReportPolicyMode(Context context) {
        return (int) getReportPolicy(context);
    }

    public static void clearLocalPolicy(Context context) {
        PolicyStore.clear(POLICY_PREFS, context);
    }

    /**
     * The upload interval in seconds for the current network: interval 1 on wifi, 2 on 4G, 3 on
     * 3G, 4 otherwise.
     */
    public static long getUploadInterval(Context context, DataUploadLevel level) {
        String name = getNetworkName(context);
        int index = name.equals("wifi") ? 1 : name.equals("4g") ? 2 : name.equals("3g") ? 3 : 4;
        return ReportPreferences.getInterval(context, index, level);
    }

    /**
     * "wifi", "2g", "3g", "4g", "none", or the type name of another network.
     */
    public static String getNetworkName(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return info.getTypeName().toLowerCase();
        }
        switch (info.getSubtype()) {
            case 1: case 2: case 4: case 7: case 11: case 16:
                return "2g";
            case 13: case 18: case 19: case 20:
                return "4g";
            default:
                return "3g";
        }
    }

    /**
     * The subtype name (e.g. "LTE") of a mobile network, else the type name.
     */
    public static String getNetworkDetail(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? info.getSubtypeName() : info.getTypeName();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getTimeId() {
        return TimeZone.getDefault().getID();
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getCpuInfo() {
        return Build.CPU_ABI;
    }

    public static String hashDeviceId(String deviceId) {
        return md5(deviceId);
    }

    /**
     * A device id that also holds when there is no IMEI: the hash of the IMEI, the Android id and
     * the model.
     */
    public static String getDeviceHash(Context context, String deviceId) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return md5(deviceId + androidId + Build.MODEL);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The carrier of a SIM operator code (MCC and MNC): "CMCC", "CUCC", "CTCC", else the code.
     */
    public static String getOperatorName(String simOperator) {
        if (simOperator == null) {
            return "";
        }
        switch (simOperator) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "CMCC";
            case "46001": case "46006": case "46009":
                return "CUCC";
            case "46003": case "46005": case "46011":
                return "CTCC";
            default:
                return simOperator;
        }
    }

    public static String getChannel(Context context) {
        return QHStatAgent.getChannel(context);
    }

    /**
     * The app key given as meta-data "QH_STAT_APPKEY" in the manifest, null without one.
     */
    public static String getAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("QH_STAT_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The last known position from the network provider (or GPS when useNetwork is false).
     */
    public static LocationInfo getLocation(Context context, boolean useNetwork) {
        LocationInfo locationInfo = new LocationInfo();
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = manager.getLastKnownLocation(useNetwork ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER);
            if (location != null) {
                locationInfo.latitude = location.getLatitude();
                locationInfo.longitude = location.getLongitude();
            }
        } catch (Exception e) {
            log("Location", e.toString());
        }
        return locationInfo;
    }
}
