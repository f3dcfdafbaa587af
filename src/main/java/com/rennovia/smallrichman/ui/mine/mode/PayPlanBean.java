/*
 * Repayment plan reply: a retCode and one DataBean per instalment. Each DataBean carries the
 * period number, the amount as a double, the due time as a long, a status code and its display
 * text.
 */
package com.rennovia.smallrichman.ui.mine.mode;

import java.util.List;

/**
 * 还款计划（CZApi.PAYPLAN_LIST 的返回）
 */
public class PayPlanBean {

    private int retCode;
    private List<DataBean> data;

    public int getRetCode() {
        return retCode;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int period;
        private double repaymentAmount;
        private long repaymentTime;
        /**
         * 2 显示提示图标，6 为当前期
         */
        private int status;
        private String statusText;

        public int getPeriod() {
            return period;
        }

        public double getRepaymentAmount() {
            return repaymentAmount;
        }

        public long getRepaymentTime() {
            return repaymentTime;
        }

        public int getStatus() {
            return status;
        }

        public String getStatusText() {
            return statusText;
        }
    }
}
