/*
 * Holds a loan product list response: a result code, a message, and entries with id, name and
 * image URL, whose image LoanAdapter shows.
 */
package com.rennovia.smallrichman.ui.loan.mode;

import java.util.List;

public class LoanProductBean {
    public int retCode;
    public String retMsg;
    public List<DataBean> data;

    public static class DataBean {
        public String productId;
        public String productName;
        public String imageUrl;
    }
}
