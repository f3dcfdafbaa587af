/*
 * Carries a list of commission entries per order, each with commission and loan amounts, payment
 * and trade times as long values, and a status code with its text.
 */
package com.rennovia.smallrichman.ui.mine.mode;

import java.util.List;

public class MyOrderCommitBean {
    public int retCode;
    public String retMsg;
    public List<DataBean> data;

    public static class DataBean {
        public double commissAmount;
        public String orderId;
        public double loanAmount;
        public long paymentTime;
        public String userName;
        public long tradeTime;
        public int status;
        public String statusText;
    }
}
