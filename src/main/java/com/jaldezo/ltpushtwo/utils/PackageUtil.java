/*
 * Static helpers over PackageManager and system services. They read the application label, build a
 * device token from that label and a device identifier, and read manifest meta-data of an activity
 * or of the application with a caller-supplied default. getAppToken depends on getApplicationName
 * for its prefix.
 */
package com.jaldezo.ltpushtwo.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PackageUtil {

    private static final String TAG = "LTAliPushServices";

    /**
     * Get application name
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo appInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) packageManager.getApplicationLabel(appInfo);
    }

    /**
     * Get "AppToken": up to 7 characters of the app name, "/", then the IMEI, MAC address or Android id
     */
    public static String getAppToken(Context con) {
        //Get Uniquely Identified Imei
        String deviceId = null;
        TelephonyManager phoneMgr = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Reading the IMEI needs phone-state permission; without it the SecurityException is
            // logged and the MAC address is tried next.
            deviceId = phoneMgr.getDeviceId();
        } catch (SecurityException e) {
            Log.w(TAG, "phone IMEI unavailable", e);
        }
        if (deviceId == null || deviceId.length() <= 0) {
            WifiManager wifiMgr = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            deviceId = wifiInfo.getMacAddress();
            // Colons are removed, so a MAC such as aa:bb:cc:dd:ee:ff becomes aabbccddeeff before
            // it is compared and used.
            if (deviceId != null) deviceId = deviceId.replace(":", "");
            // A match with this fixed value is discarded like a missing MAC, so the Android id is
            // tried next.
            if ("020000000000".equals(deviceId)) deviceId = null;
        }
        if (deviceId == null || deviceId.length() <= 0)
            deviceId = Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When every source fails, the method logs and returns an empty string, never null.
        if (deviceId == null || deviceId.length() <= 0) Log.e(TAG, "phone IMEI Failed to initialize");
        else {
            String appToken = null;
            String product = getApplicationName(con);
            // Example: a label "MyPushApplication" is cut to "MyPushA", giving "MyPushA/" followed
            // by the identifier; a label of seven characters or fewer is used whole.
            if (product.length() >= 8) appToken = product.substring(0, 7);
            else appToken = product;
            appToken += "/";
            // trim removes surrounding whitespace from the identifier, whichever source it came
            // from.
            appToken += deviceId.trim();
            return appToken;
        }
        return "";
    }

    //Get the specified META-DATA of the current activity
    public static String getMetaDataFromActivity(Activity activity, String metaKey, String defInfo) {
        PackageManager packageManager = activity.getPackageManager();
        ComponentName componentName = activity.getComponentName();
        try {
            ActivityInfo activityInfo =
                    packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            Bundle bundle = activityInfo.metaData;
            if (bundle != null && bundle.containsKey(metaKey)) return bundle.getString(metaKey);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
        }
        // The default is returned when the key is absent, the activity has no meta-data, or the
        // lookup fails.
        return defInfo;
    }

    //Get the specified META-DATA of the application
    public static String getMetaDataFromApplication(Context context, String metaKey, String defInfo) {
        Context ctx = context.getApplicationContext();
        PackageManager packageManager = ctx.getPackageManager();
        String pkgName = ctx.getPackageName();
        try {
            ApplicationInfo appInfo =
                    packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null && bundle.containsKey(metaKey))
                return String.valueOf(bundle.get(metaKey));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
        }
        // A missing key, a missing bundle or a failed lookup all give the caller's default;
        // initLTPush passes "" here.
        return defInfo;
    }

}
