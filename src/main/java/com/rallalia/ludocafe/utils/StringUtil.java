/*
 * Tells whether a string is null or has no characters.
 */
package com.rallalia.ludocafe.utils;

public class StringUtil {
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
