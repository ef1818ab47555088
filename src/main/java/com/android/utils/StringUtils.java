/*
 * Every helper first goes through trim, which turns null into empty text, so callers need no null
 * checks before testing or parsing.
 */
package com.android.utils;

/**
 * 字符串工具：全部null安全，数字转换失败时返回0
 */
public class StringUtils {

    /**
     * null, "" and text of only blanks count as empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    public static boolean notEquals(String str1, String str2) {
        return !equals(str1, str2);
    }

    public static boolean contains(String str, String searchStr) {
        return str != null && searchStr != null && str.contains(searchStr);
    }

    public static String trim(String str) {
        return str == null ? "" : str.trim();
    }

    public static boolean toBoolean(String str) {
        // Case-insensitive after trimming, so " TRUE " gives true; any other text, or null, gives
        // false.
        return "true".equalsIgnoreCase(trim(str));
    }

    /**
     * "12" and "12.0" give 12.
     */
    public static int toInt(String str) {
        // The cast truncates toward zero: "12.7" gives 12 and "-3.9" gives -3, and text that does
        // not parse gives 0.
        return (int) toDouble(str);
    }

    public static long toLong(String str) {
        try {
            return Long.parseLong(trim(str));
        } catch (NumberFormatException e) {
            return (long) toDouble(str);
        }
    }

    public static double toDouble(String str) {
        try {
            return Double.parseDouble(trim(str));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 右补全角空格到len个字符（Html.fromHtml不合并全角空格），长的不截断
     */
    public static String rightPadding(String str, int len) {
        // Trims first, so outer blanks do not count toward len; "ab" with len 4 gains two U+3000
        // characters.
        StringBuilder sb = new StringBuilder(trim(str));
        while (sb.length() < len) {
            sb.append('\u3000');
        }
        return sb.toString();
    }

    /**
     * "yyyy-MM-dd HH:mm"（草稿恢复时日期和时间间是两个空格）转成 "yyyyMMdd"
     */
    public static String getDatePart(String dateTime) {
        // Strips every non-digit, so separators and any number of spaces between the parts make no
        // difference; the first eight digits are the date.
        String digits = trim(dateTime).replaceAll("\\D", "");
        return digits.length() < 8 ? "" : digits.substring(0, 8);
    }

    /**
     * "yyyy-MM-dd HH:mm" 转成六位 "HHmmss"
     */
    public static String getTimePart(String dateTime) {
        String digits = trim(dateTime).replaceAll("\\D", "");
        // Twelve digits yyyyMMddHHmm give the tail HHmm plus "00", so HHmm00; fourteen digits give
        // HHmmss00, cut to HHmmss; fewer than twelve give empty text.
        return digits.length() < 12 ? "" : (digits.substring(8) + "00").substring(0, 6);
    }
}
