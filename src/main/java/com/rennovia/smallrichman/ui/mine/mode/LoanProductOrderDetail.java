/*
 * Carries one loan product order's details inside a retCode/retMsg envelope, with times stored as
 * long values and status given both as an int code and as display text.
 */
package com.rennovia.smallrichman.ui.mine.mode;

/**
 * 描述：贷款产品订单详情
 */
public class LoanProductOrderDetail {

    public int retCode;
    public String retMsg;
    public DataBean data;

    public static class DataBean {
        public long createTime;
        public String productName;
        public String orderId;
        public long processTime;
        public double loanAmount;
        public double expectAmount;
        public int status;
        public String statusText;
        public long tradeTime;
        public int period;
    }
}
