// Stand-in for the runtime class StringUtil.
package com.contivo.util;

public class StringUtil {
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
