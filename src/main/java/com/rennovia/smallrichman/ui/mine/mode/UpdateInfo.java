/*
 * Carries version update data: a download URL, a version name and numeric code, an update type
 * string and an introduction text.
 */
package com.rennovia.smallrichman.ui.mine.mode;

/**
 * 描述：版本更新
 */
public class UpdateInfo {

    public int retCode;
    public String retMsg;
    public DataBean data;

    public static class DataBean {
        public String downloadUrl;
        public String versionName;
        public String updateType;
        public String introduction;
        public int versionCode;
    }
}
