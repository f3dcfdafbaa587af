/*
 * Carries one order's full detail in a retCode/retMsg envelope, including identity and contact
 * fields, coded values paired with display text, amounts, period and times.
 */
package com.rennovia.smallrichman.ui.mine.mode;

public class OrderDetailBean {
    public int retCode;
    public String retMsg;
    public DataBean data;

    public static class DataBean {
        public String married;
        public String marriedText;
        /**
         * Declared as Object rather than long, unlike the other time fields, so callers must check
         * its runtime type before using it as a time.
         */
        public Object tradeTime;
        public String idCardNo;
        public String orderId;
        public String duty;
        public double realAmount;
        public String mobilePhone;
        public int orderStatus;
        public long processTime;
        public String dutyText;
        public String corpName;
        public long createTime;
        public String orderStatusText;
        public String userName;
        public int period;
        public double expectAmount;
    }
}
