/*
 * Formats amounts and card numbers for display and input fields, using DecimalFormat patterns and
 * substring masking.
 */
package com.rennovia.smallrichman.utils;

import java.text.DecimalFormat;

/**
 * 金额和卡号的显示格式。
 */
public class NumberUtils {

    /** 千分位、两位小数，只用于显示，例如 1500000 → "1,500,000.00"。 */
    public static String numGeshi(double num) {
        return new DecimalFormat("#,##0.00").format(num);
    }

    /**
     * 两位小数、不带千分位，例如 1500000 → "1500000.00"。结果会写进输入框并原样发给后台，
     * 所以必须能被 Double.parseDouble 读回。
     */
    public static String moneyGeshi(double money) {
        return new DecimalFormat("0.00").format(money);
    }

    /** 银行卡号只显示前 4 位和后 4 位，例如 "6222 **** **** 1234"；8 位及以下原样返回。 */
    public static String bankcardFormat(String cardNo) {
        if (cardNo == null || cardNo.length() <= 8) {
            return cardNo;
        }
        // The mask is always three groups whatever the length, so a 12-digit and a 19-digit number
        // look alike apart from their ends.
        return cardNo.substring(0, 4) + " **** **** " + cardNo.substring(cardNo.length() - 4);
    }
}
