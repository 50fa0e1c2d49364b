/*
 * Writes HTML responses: the response writer uses the server charset, and a classpath template is
 * filled with values and streamed through that writer.
 */
package com.fr.web.utils;

import com.fr.base.ServerConfig;
import com.fr.base.TemplateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebUtils {

    /**
     * @return the response's writer in the server charset
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        // The charset has to be set before getWriter is called, because the servlet API ignores
        // setCharacterEncoding once the writer has been obtained.
        res.setCharacterEncoding(ServerConfig.getInstance().getServerCharset());
        return res.getWriter();
    }

    /**
     * Writes the classpath template filled with the values out as an HTML page.
     */
    public static void writeOutTemplate(String resource, HttpServletResponse res, Map map) throws IOException {
        // A resource name without a leading '/' is resolved relative to this class's package.
        InputStream in = WebUtils.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IOException("No template " + resource);
        }
        res.setContentType("text/html");
        PrintWriter writer = createPrintWriter(res);
        // The template is read as UTF-8 whatever the server charset is, and the writer then
        // encodes the output in the server charset.
        TemplateUtils.dealWithTemplate(in, "UTF-8", writer, map);
        writer.flush();
        // Closing the writer ends the response body, so nothing more can be written after this
        // method returns.
        writer.close();
    }

    public static Locale getLocale(HttpServletRequest req) {
        return req.getLocale();
    }
}
