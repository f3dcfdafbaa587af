/*
 * Carries a list of loan product order summaries, each with a status code and its text, product
 * name, order id, period and amount.
 */
package com.rennovia.smallrichman.ui.mine.mode;

import java.util.List;

public class LoanProductOrderList {
    public int retCode;
    public String retMsg;
    public List<DataBean> data;

    public static class DataBean {
        public int status;
        public String statusText;
        public String productName;
        public String orderId;
        public int period;
        public double amount;
    }
}
