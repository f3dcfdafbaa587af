/*
 * Carries a list of payment records, each with payment and refund status codes, related times, a
 * type text and an amount.
 */
package com.rennovia.smallrichman.ui.mine.mode;

import java.util.List;

public class PaymentBean {
    public int retCode;
    public String retMsg;

    public List<DataBean> data;

    /**
     * Non-static inner class, so each instance is bound to an enclosing PaymentBean.
     */
    public class DataBean {
        public int refundStatus;
        public int status;
        public long refundTime;
        public long paymentTime;
        public String orderId;
        public long createTime;
        public String typeText;
        public double amount;
        public String statusText;
    }
}
