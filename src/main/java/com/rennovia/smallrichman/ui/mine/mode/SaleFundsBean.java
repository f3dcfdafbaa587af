/*
 * Carries two amounts, a commission amount and a processing amount, in a response envelope.
 */
package com.rennovia.smallrichman.ui.mine.mode;

public class SaleFundsBean {
    public int retCode;
    public String retMsg;

    public DataBean data;

    public static class DataBean {
        public double commissAmount;
        public double processAmount;
    }
}
