/*
 * Answers app and device questions for other code: whether a network is connected, the manifest
 * version, a meta-data value, and which page to open when a page needs a login. Both version
 * getters share one helper that turns a missing package into null. The login check reads the
 * access token saved through SPUtils.
 */
package com.rennovia.smallrichman.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.ui.login.LoginActivity;

/**
 * 应用信息、网络状态和需要登录的跳转。
 */
public class AppUtils {

    /** 有已连接的网络时为 true。 */
    public static boolean isNetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network, so the method
        // returns false instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 清单里的 versionCode；取不到时为 0。 */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** 清单里的 versionName；取不到时为 null。 */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    /** 读取 application 下 meta-data 的值（如 "UMENG_CHANNEL"）；没有时为 null。 */
    public static String getChannelName(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Values are read with get, not getString, so numeric meta-data such as 5 comes back
            // as "5" through String.valueOf.
            if (ai.metaData != null && ai.metaData.get(key) != null) {
                return String.valueOf(ai.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** 已保存登录令牌时打开 cls，否则打开登录页。 */
    public static void startActivityWithToken(Context context, Class<?> cls) {
        // The cast holds because the default is a String, so SPUtils reads the key with getString;
        // with no saved token the result is "".
        String token = (String) SPUtils.get(context, CodeMap.accessToken, "");
        if (TextUtils.isEmpty(token)) {
            context.startActivity(new Intent(context, LoginActivity.class));
        } else {
            context.startActivity(new Intent(context, cls));
        }
    }

    /**
     * Returns null instead of throwing when the package is not found, so callers only need a null
     * check.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
