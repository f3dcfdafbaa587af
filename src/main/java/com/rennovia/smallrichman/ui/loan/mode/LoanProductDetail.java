/*
 * Holds the response for one loan product's detail, which LoanDetailActivity reads with Gson,
 * treating retCode 1 as success and 1006 as a call to log in. Its data supplies the header texts,
 * the three tab bodies and the icon, and its periods and amount bounds go to the calculation
 * overlay and the commit screen.
 */
package com.rennovia.smallrichman.ui.loan.mode;

import java.util.List;

public class LoanProductDetail {
    public int retCode;
    public String retMsg;
    public DataBean data;

    public static class DataBean {
        public String productId;
        public String productName;
        public String quotaScope;// 额度范围
        public String periodScope;// 期限范围
        public int minPeriod;
        public int maxPeriod;
        public double minAmount;// 最低金额
        public double maxAmount;
        public String repaymentType;// 还款方式
        public String repaymentTypeText;
        public double minAnnual;// 最小费率
        public double maxAnnual;
        public String annualScope;// 费率范围
        public String productIconUrl;
        public String subTitle;// 子标题
        public String requirement;// 申请条件
        public String material;// 材料
        public String describe;// 说明
        public List<Period> periods;
    }
}
