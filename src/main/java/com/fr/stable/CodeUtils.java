/*
 * Escapes strings. encodeString does table-driven replacement, and htmlEncode uses it for the five
 * HTML special characters; cjkEncode writes non-ASCII characters and brackets as bracketed hex
 * codes.
 */
package com.fr.stable;

import java.nio.charset.StandardCharsets;

public class CodeUtils {
    /**
     * Replaces each replaces[1][i] with replaces[0][i].
     */
    public static String encodeString(String str, String[][] replaces) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        outer:
        for (int i = 0; i < str.length(); ) {
            // At each position the first matching search string in table order wins, and replaced
            // text is not scanned again, so "&lt;" becomes "&amp;lt;" only once.
            for (int j = 0; j < replaces[1].length; j++) {
                if (str.startsWith(replaces[1][j], i)) {
                    sb.append(replaces[0][j]);
                    i += replaces[1][j].length();
                    continue outer;
                }
            }
            sb.append(str.charAt(i++));
        }
        return sb.toString();
    }

    public static String htmlEncode(String str) {
        return encodeString(str, new String[][]{{"&amp;", "&lt;", "&gt;", "&quot;", "&#39;"}, {"&", "<", ">", "\"", "'"}});
    }

    /**
     * Writes each non-ASCII character as [hex code] so that it survives any charset.
     */
    public static String cjkEncode(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            // Brackets are coded as well, so a literal bracket cannot be read as the start or end
            // of a code. 'é' (0xe9) gives "[e9]" and '[' gives "[5b]". Each char is taken as one
            // UTF-16 unit.
            if (c > 127 || c == '[' || c == ']') {
                sb.append('[').append(Integer.toString(c, 16)).append(']');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
