package com.fr.base;

import java.math.BigDecimal;

public class Utils {
    /**
     * Reads an integer, a long or a decimal number; text that is not a number gives null.
     */
    public static Number string2Number(String str) {
        if (str == null) {
            return null;
        }
        str = str.trim();
        try {
            long value = Long.parseLong(str);
            return value == (int) value ? (Number) Integer.valueOf((int) value) : Long.valueOf(value);
        } catch (NumberFormatException e) {
            try {
                return new BigDecimal(str).doubleValue();
            } catch (NumberFormatException ex) {
                return null;
            }
        }
    }
}
