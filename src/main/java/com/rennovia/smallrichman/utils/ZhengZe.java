/*
 * Checks phone numbers, passwords and Chinese names with whole-string regular expressions.
 */
package com.rennovia.smallrichman.utils;

import java.util.regex.Pattern;

/**
 * 输入格式校验，true 表示合格。null 视为不合格。
 */
public class ZhengZe {

    /** 11 位手机号，1 开头、第二位 3-9。 */
    public static boolean isPhoneNum(String phone) {
        return matches("^1[3-9]\\d{9}$", phone);
    }

    /** 密码为 6-16 位字母或数字。 */
    public static boolean isLicitPassword(String psw) {
        return matches("^[0-9A-Za-z]{6,16}$", psw);
    }

    /** 姓名为 2-30 个中文字。 */
    public static boolean isPersonName(String name) {
        return matches("^[\\u4e00-\\u9fa5]{2,30}$", name);
    }

    private static boolean matches(String regex, String input) {
        // Pattern.matches must cover the entire input, so "12345678901" fails on its second digit
        // and a name containing a space fails.
        return input != null && Pattern.matches(regex, input);
    }
}
