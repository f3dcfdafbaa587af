/*
 * Loan list reply: a retCode, a retMsg and a list of loans. Each loan has a string id and type, a
 * display text for the type, a numeric status, a double amount and an int period count. Gson maps
 * JSON fields by name, so renaming a Java field breaks that mapping.
 */
package com.rennovia.smallrichman.ui.mine.mode;

import java.util.List;

/**
 * 我的贷款列表（CZApi.LOAN_LIST 的返回）
 */
public class MyLoanList {

    private int retCode;
    private String retMsg;
    private List<DataBean> data;

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String loanId;
        private int status;
        private String type;
        private String typeText;
        private double amount;
        private int period;

        public String getLoanId() {
            return loanId;
        }

        public int getStatus() {
            return status;
        }

        /**
         * "1" 为贷款，其他为翻单（见 MyLoanDetailActivity）
         */
        public String getType() {
            return type;
        }

        public String getTypeText() {
            return typeText;
        }

        public double getAmount() {
            return amount;
        }

        public int getPeriod() {
            return period;
        }
    }
}
