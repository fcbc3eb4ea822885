/*
 * matches() must cover the whole string, so "12a" and "" fail.
 */
package com.dk.qingdaobus.tools;

/**
 * 字符串工具
 */
public class MyStringHelper {

    /**
     * @return 字符串非空且全为数字
     */
    public static boolean isDigit(String s) {
        return s != null && s.matches("\\d+");
    }
}
