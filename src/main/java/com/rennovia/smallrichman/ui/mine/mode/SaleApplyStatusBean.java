/*
 * Carries an application's status as an int code plus its display text.
 */
package com.rennovia.smallrichman.ui.mine.mode;

public class SaleApplyStatusBean {

    public int retCode;
    public String retMsg;
    public DataBean data;

    public static class DataBean {
        public int status;
        public String statusText;
    }
}
