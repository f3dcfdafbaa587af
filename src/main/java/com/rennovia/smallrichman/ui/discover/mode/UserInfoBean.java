/*
 * Holds a user-info response: retCode, retMsg and one DataBean with phone, ID-card and bank-card
 * values, their int auth statuses and a long registerTime.
 */
package com.rennovia.smallrichman.ui.discover.mode;

public class UserInfoBean {
    public int retCode;
    public DataBean data;
    public String retMsg;

    public static class DataBean {
        public String mobilePhone;
        public String idCardNo;
        public int idNoAuthStatus;
        public String bankCardNo;
        public String userName;
        public int bankAuthStatus;
        public long registerTime;
    }
}
