/*
 * Reads a whole template stream as text in the given charset and prints it to the writer with each
 * ${name} replaced by the map's value for that name.
 */
package com.fr.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills ${name} placeholders of a template with values from a map; a name without a value gives "".
 */
public class TemplateUtils {

    /**
     * \w+ takes letters, digits and underscores only, so a text such as ${a-b} is printed
     * unchanged.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(\\w+)}");

    public static void dealWithTemplate(InputStream in, String charset, PrintWriter writer, Map map) throws IOException {
        String text;
        try {
            text = new String(in.readAllBytes(), charset);
        } finally {
            // The stream is closed even when reading fails, so the caller must not use it
            // afterwards.
            in.close();
        }
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object value = map.get(m.group(1));
            // quoteReplacement makes $ and \ in a value print literally instead of acting as group
            // references.
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        m.appendTail(sb);
        writer.print(sb);
    }
}
