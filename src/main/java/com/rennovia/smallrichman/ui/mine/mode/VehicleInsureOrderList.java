/*
 * Carries a list of vehicle insurance order summaries, each with status, creation time, plate
 * number, amount, and insurance type with its display text.
 */
package com.rennovia.smallrichman.ui.mine.mode;

import java.util.List;

/**
 * 描述：车险订单列表
 */
public class VehicleInsureOrderList {

    public int retCode;
    public String retMsg;
    public List<DataBean> data;
    public  static class DataBean {
        public int status;
        public long createTime;
        public String orderId;
        public String statusText;
        public String plateNo;
        public double amount;
        public String insureType;
        public String insureTypeText;
    }
}
