/*
 * Null-tolerant array checks: null counts as empty, and contains compares through AssistUtils, so
 * a null value matches a null element.
 */
package com.fr.stable;

public class ArrayUtils {
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    /**
     * Scans in order and stops at the first match; a null array gives false.
     */
    public static boolean contains(Object[] array, Object value) {
        if (array != null) {
            for (Object element : array) {
                if (AssistUtils.equals(element, value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
