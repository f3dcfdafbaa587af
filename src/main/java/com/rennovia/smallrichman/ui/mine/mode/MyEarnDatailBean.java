/*
 * Carries one commission record's detail in a retCode/retMsg envelope: the order and user name,
 * commission amount and status with its text, the company name, times as long values, and the loan
 * amount and period.
 */
package com.rennovia.smallrichman.ui.mine.mode;

public class MyEarnDatailBean {
    public int retCode;
    public String retMsg;
    public DataBean data;

    public static class DataBean {
        public String orderId;
        public String userName;
        public double commissAmount;
        public long createTime;
        public long paymentTime;
        public int orderCommissStatus;
        public String corpName;
        public long tradeTime;
        public int period;
        public String orderCommissStatusText;
        public double loanAmount;
    }
}
