/*
 * Joins path parts, joins arrays and collections into text, maps a collection into a new list, and
 * splits text on a literal separator.
 */
package com.fr.stable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public class StableUtils {
    /**
     * Joins path parts with single slashes; backslashes become slashes.
     */
    public static String pathJoin(String... paths) {
        StringBuilder sb = new StringBuilder();
        for (String path : paths) {
            // Null and empty parts are skipped, so pathJoin("a", null, "b") gives "a/b".
            if (path == null || path.length() == 0) {
                continue;
            }
            path = path.replace('\\', '/');
            // Only the joins between parts are fixed to one slash: "a/" and "/b" give "a/b" by
            // dropping one slash, and "a" and "b" give "a/b" by adding one. Doubled slashes inside
            // a part stay.
            if (sb.length() > 0) {
                boolean endSlash = sb.charAt(sb.length() - 1) == '/';
                boolean startSlash = path.startsWith("/");
                if (endSlash && startSlash) {
                    path = path.substring(1);
                } else if (!endSlash && !startSlash) {
                    sb.append('/');
                }
            }
            sb.append(path);
        }
        return sb.toString();
    }

    public static String join(Object[] array, String separator) {
        StringBuilder sb = new StringBuilder();
        // A null array gives empty text, and null elements appear as "null" through
        // StringBuilder.append.
        for (int i = 0; array != null && i < array.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }

    public static String join(Collection<?> collection, String separator) {
        return join(collection == null ? null : collection.toArray(), separator);
    }

    /**
     * The collection must not be null; the result is a new list in iteration order.
     */
    public static <T, R> List<R> map(Collection<T> collection, Function<? super T, R> mapper) {
        List<R> result = new ArrayList<R>();
        for (T t : collection) {
            result.add(mapper.apply(t));
        }
        return result;
    }

    /**
     * Splits on the literal separator, keeping empty parts.
     */
    public static String[] splitString(String str, String separator) {
        if (str == null) {
            return new String[0];
        }
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int index;
        // splitString("a,,b", ",") gives ["a", "", "b"], and "a," gives ["a", ""], because the
        // text after the last separator is always added; null gives no parts.
        while ((index = str.indexOf(separator, start)) >= 0) {
            parts.add(str.substring(start, index));
            start = index + separator.length();
        }
        parts.add(str.substring(start));
        return parts.toArray(new String[0]);
    }
}
