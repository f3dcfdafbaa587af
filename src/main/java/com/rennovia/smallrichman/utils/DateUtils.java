/*
 * Formats millisecond timestamps in the device's default time zone and locale. The string variants
 * pass through anything that does not parse as a long.
 */
package com.rennovia.smallrichman.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 把毫秒时间戳格式化为日期文字。
 */
public class DateUtils {

    /** 例如 "2017-03-08 14:30"。 */
    public static String dateFormat(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    /** 毫秒数的字符串 → 日期，例如 "2017-03-08"。 */
    public static String dateFormat2(String time) {
        return format(time, "yyyy-MM-dd");
    }

    /** 毫秒数的字符串 → 日期和时间，例如 "2017-03-08 14:30:05"。 */
    public static String dateFormat3(String time) {
        return format(time, "yyyy-MM-dd HH:mm:ss");
    }

    // 不是毫秒数的字符串（例如空串或已格式化的日期）原样返回。
    private static String format(String time, String pattern) {
        try {
            // Example: "1488954605000" is parsed and formatted, while "2017-03-08" throws
            // NumberFormatException and is returned unchanged.
            return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(time.trim())));
        } catch (NumberFormatException e) {
            return time;
        }
    }
}
