/*
 * Password checks done by regex. Both need a non-null string, and an empty string fails both.
 */
package com.bradevik.shop.utils;

import java.util.regex.Pattern;

public class PwUtils {
    //只能包含字母和数字
    public static boolean isLettersAndDigitsOnly(String pw) {
        return Pattern.matches("[A-Za-z0-9]+", pw);
    }

    //同时包含字母和数字
    public static boolean isContainAll(String pw) {
        return Pattern.matches(".*[A-Za-z].*", pw) && Pattern.matches(".*[0-9].*", pw);
    }
}
