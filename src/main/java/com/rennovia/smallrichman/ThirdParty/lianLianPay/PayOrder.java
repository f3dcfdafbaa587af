package com.rennovia.smallrichman.ThirdParty.lianLianPay;

import java.io.Serializable;

/**
 * 快捷Demo 支付信息.
 *
 */

public class PayOrder implements Serializable {

    /**
     * Fixed at 1 so Java serialization accepts instances written by other builds. Changing it
     * makes previously serialized orders fail to read back.
     */
    public static final long serialVersionUID = 1L;

    /**
     * 签名类型 固定值为RSA
     */
    public static final String SIGN_TYPE_RSA = "RSA";

    /**
     * 签名类型 固定值为MD5
     */
    public static final String SIGN_TYPE_MD5 = "MD5";


    /**
     * 签名方式 FALSE
     */
    public String sign_type;
    /**
     * 签名串 FALSE
     */
    public String sign;
    /**
     * 商品名称 FALSE
     */
    public String name_goods;

    /**
     * 支付总金额 FALSE
     */
    public String money_order;

    /**
     * Like every field here, these are plain public strings. Nothing in this class parses, checks
     * or formats them, including the amount and the date.
     */
    public String info_order;

    public String notify_url;

    public String busi_partner;
    /**
     * 商户的唯一编号 FALSE
     */
    public String oid_partner;

    /**
     * 商户订单号(不可重复提交) FALSE
     */
    public String no_order;

    /**
     * 支付有效时长 FALSE
     */
    public String valid_order;

    /**
     * 订单日期(yyyyMMddHHmmss) FALSE
     */
    public String dt_order;

    /**
     * 风控参数，json格式 true
     */
    public String risk_item;

    /**
     * 持卡人身份信息 true
     */
    public String acct_name;

    /**
     * 身份证号 true
     */
    public String id_no;

    /**
     * 银行卡号 true
     */
    public String card_no;

    /**
     * 用户标识-----新
     */
    public String user_id;



}
