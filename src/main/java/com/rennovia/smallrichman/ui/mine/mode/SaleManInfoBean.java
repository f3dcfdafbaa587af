/*
 * Carries a salesperson's profile in a retCode/retMsg envelope: name, ID card number,
 * organization, province and city, and bank card details down to the branch and the bank's
 * province and city.
 */
package com.rennovia.smallrichman.ui.mine.mode;

public class SaleManInfoBean {

    public int retCode;
    public String retMsg;
    public DataBean data;

    public static class DataBean {
        public String bankProvince;
        public String organizationName;
        public String idCardNo;
        public String userName;
        public String bankCity;
        public String cardNo;
        public String bankName;
        public String city;
        public String province;
        public String branchBankName;
    }
}
