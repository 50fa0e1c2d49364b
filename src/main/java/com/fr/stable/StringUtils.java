/*
 * Empty means null or zero length, while blank also counts strings of only whitespace. equals
 * treats two nulls as equal. subStringByByteLength keeps the longest prefix that fits a byte
 * budget.
 */
package com.fr.stable;

import java.io.UnsupportedEncodingException;

/**
 * String helpers that treat null as empty.
 */
public class StringUtils {
    public static final String EMPTY = "";

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * trim removes only characters up to U+0020, so a string holding only a non-breaking space is
     * not blank.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Cuts the string to at most maxLength bytes in the given charset, never splitting a character.
     */
    public static String subStringByByteLength(String str, String charset, int maxLength) throws UnsupportedEncodingException {
        // If the whole string fits, it is returned as is, without the character loop.
        if (str == null || str.getBytes(charset).length <= maxLength) {
            return str;
        }
        int length = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            // In UTF-8 with a limit of 2, "aé" needs 3 bytes; 'a' adds 1, 'é' brings the total to
            // 3, which is over, so the result is "a".
            String c = str.substring(i, i + 1);
            length += c.getBytes(charset).length;
            if (length > maxLength) {
                break;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
