package com.qihoo360.accounts.base.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Stand-in for the 360 account SDK's device helper (com.qihoo360.accounts.base.utils): the device
 * id sent as "mid", here the MD5 of the device's ANDROID_ID.
 */
public class DeviceUtils {

    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return MD5Util.getMD5code(TextUtils.isEmpty(androidId) ? context.getPackageName() : androidId);
    }
}
