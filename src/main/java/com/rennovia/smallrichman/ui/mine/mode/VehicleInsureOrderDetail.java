/*
 * Carries one vehicle insurance order's details: owner and vehicle identifiers, travel tax and
 * total amount, status, a payment URL, and the compulsory and commercial policy blocks.
 */
package com.rennovia.smallrichman.ui.mine.mode;

/**
 * 描述：车险订单详情
 */

public class VehicleInsureOrderDetail {
    public int retCode;
    public String retMsg;
    public DataBean data;
    public  static class DataBean {
        public String orderId;
        public String engineNo;
        public String idNo;
        public double travelTax;
        public String mobilePhone;
        public String chassisNo;
        public String modelType;
        public long createTime;
        public String statusText;
        public String payUrl;
        public int status;
        public String plateNo;
        public double amount;
        public String userId;
        public String userName;
        /**
         * Both policy blocks use the same InsureData type, so code handling one can handle the
         * other.
         */
        public InsureData complusory;
        public InsureData commercial;
    }
}
