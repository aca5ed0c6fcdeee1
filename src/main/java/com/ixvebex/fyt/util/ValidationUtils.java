/*
 * Checks input with two precompiled regular expressions; null input gives false, not an exception.
 */
package com.ixvebex.fyt.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ValidationUtils {
    /**
     * Exactly 11 digits, starting with 1 and then 3 to 9: "13800000001" passes, "12345" and
     * "12800000001" fail.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * One or more characters in U+4E00–U+9FA5, so "张三" passes while "abc", mixed text and "" fail.
     */
    private static final Pattern CN_CHARS = Pattern.compile("^[\\u4e00-\\u9fa5]+$");

    /**
     * 大陆手机号
     */
    public static boolean isPhone(String str) {
        return str != null && PHONE.matcher(str).matches();
    }

    /**
     * 只含汉字
     */
    public static boolean isCNChars(String str) {
        return str != null && CN_CHARS.matcher(str).matches();
    }
}
