package com.rennovia.smallrichman.constant;

/**
 * 共用的键名：SharedPreferences 的键、请求参数名和 Intent extra 的键。
 */
public class CodeMap {
    /** 登录令牌：SP 的键，也是请求参数名。 */
    public static final String accessToken = "accessToken";
    /** 手机号的 SP 键。读取处都用字面量 "uid"，两者必须一致。 */
    public static final String phoneNum = "uid";
    /** 贷款 id：请求参数名和 Intent extra 的键。 */
    public static final String loanId = "loanId";
    /** 用户信息（USER_INFO）的 SP 键。 */
    public static final String userNames = "userNames";
    public static final String idCard = "idCard";
    public static final String bankCardNo = "bankCardNo";
    /**
     * 我的贷款列表在参数 "LoanType" 下发送的值。列表里既有 type 为 "1" 的贷款，也有其他类型（翻单），
     * 所以这里请求全部类型："0"。
     */
    public static final String LoanType = "0";
}
