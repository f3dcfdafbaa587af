/*
 * Plain holder for a configuration response: a numeric return code, a message and a data block of
 * page URLs, disclaimer texts and a service phone. The discover activities each read single fields
 * from DataBean, such as vehicleAppraisalUrl, creditUrl, financePlatformUrl and
 * vehicleIllegalDisclaimer.
 */
package com.rennovia.smallrichman.ui.carInsurance.mode;

public class ConfigBean {

    public int retCode;
    public String retMsg;
    public DataBean data;

    /**
     * Data block of the response; every String field stays null until something fills it, which is
     * why readers check with TextUtils.isEmpty or a null test.
     */
    public static class DataBean {

        public String appShareUrl;
        public String vehicleAppraisalUrl;
        public String vehicleIllegalDisclaimer;
        public String creditUrl;
        public String vehicleAppraisalDisclaimer;

        public String washIndexUrl;//洗车指数

        public String fuelCardUrl;
        public String fuelCardDisclaimer;


        public String financePlatformUrl;
        public String financePlatformDisclaimer;

        public String bankLimitUrl;

        public String servicePhone;
        public String introduceUrl;
        public String saleIntroduce;
        public String registerAgreementUrl;//注册会员条款
        public String saleRegisterAgreementUrl;//注册销售条款

        public String driveServiceUrl;
        public String driveServiceDisclaimer;
        public String vehicleInsureDisclaimer;

    }
}
