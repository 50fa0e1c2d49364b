/*
 * Keeps key/value pairs in insertion order and renders them as JSON text: null, numbers, booleans
 * and nested objects are written as they are, and every other value is quoted and escaped through
 * its toString. Putting an existing key again replaces its value but keeps its first position.
 */
package com.fr.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object whose toString is its JSON text.
 */
public class JSONObject {
    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    public static JSONObject create() {
        return new JSONObject();
    }

    public JSONObject put(String key, Object value) {
        map.put(key, value);
        return this;
    }

    public Object get(String key) {
        return map.get(key);
    }

    public String getString(String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // A length above 1 means at least one pair already follows the opening brace, so a
            // comma separates it from this one.
            if (sb.length() > 1) {
                sb.append(',');
            }
            quote(entry.getKey(), sb);
            sb.append(':');
            Object value = entry.getValue();
            // A null value prints as the bare word null through StringBuilder.append.
            if (value == null || value instanceof Number || value instanceof Boolean || value instanceof JSONObject) {
                sb.append(value);
            } else {
                quote(value.toString(), sb);
            }
        }
        return sb.append('}').toString();
    }

    private static void quote(String text, StringBuilder sb) {
        sb.append('"');
        for (char c : text.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
