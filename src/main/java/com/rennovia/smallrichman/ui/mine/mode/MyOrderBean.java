/*
 * Carries a list of order summaries, each giving the user name, order id, status code with its
 * display text, and loan amount.
 */
package com.rennovia.smallrichman.ui.mine.mode;

import java.util.List;

public class MyOrderBean {
    public int retCode;
    public String retMsg;
    public List<DataBean> data;

    public static class DataBean {
        public String userName;
        public String orderId;
        public int orderStatus;
        public String orderStatusText;
        public double loanAmount;
    }
}
