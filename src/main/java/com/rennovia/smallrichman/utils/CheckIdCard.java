/*
 * Validates mainland ID numbers. A 15-digit number passes when its six birth digits, prefixed with
 * "19", form a real past date. An 18-digit one also needs its last character to match the weighted
 * checksum of the first 17 digits.
 */
package com.rennovia.smallrichman.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号校验：18 位（出生日期和末位校验码），以及老的 15 位（出生日期）。
 */
public class CheckIdCard {
    private static final int[] WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODE = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isIDCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Upper-casing lets a lowercase x check digit match 'X'.
        idCard = idCard.trim().toUpperCase();
        if (idCard.matches("^\\d{15}$")) {
            return isBirthday("19" + idCard.substring(6, 12));
        }
        if (!idCard.matches("^\\d{17}[0-9X]$") || !isBirthday(idCard.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHT[i];
        }
        // Example: a weighted sum of 189 gives 189 % 11 = 2, so the last character must be
        // CHECK_CODE[2], which is 'X'.
        return CHECK_CODE[sum % 11] == idCard.charAt(17);
    }

    // yyyyMMdd 是真实日期，且不晚于今天。
    private static boolean isBirthday(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            Date birthday = format.parse(date);
            // Strict parsing rejects dates like 20170230, and the string comparison rejects years
            // before 1900.
            return !birthday.after(new Date()) && date.compareTo("1900") >= 0;
        } catch (ParseException e) {
            return false;
        }
    }
}
