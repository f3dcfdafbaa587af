// Plain stand-in of the Umeng share SDK's PlatformConfig for this build (the SDK can't be had): keeps the keys.
package com.umeng.socialize;

public class PlatformConfig {
    private static String weixinId, weixinSecret, sinaKey, sinaSecret, qqId, qqKey;

    public static void setWeixin(String appId, String appSecret) {
        weixinId = appId;
        weixinSecret = appSecret;
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        sinaKey = appKey;
        sinaSecret = appSecret;
    }

    public static void setQQZone(String appId, String appKey) {
        qqId = appId;
        qqKey = appKey;
    }
}
